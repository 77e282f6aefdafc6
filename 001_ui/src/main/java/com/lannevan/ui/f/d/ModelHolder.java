package com.lannevan.ui.f.d;

/**
 * Holder of the views model of {@link ManageViewsTableViewer}.
 */
class ModelHolder {
}
