package com.lannevan.ui.notification.sink;

import com.lannevan.ui.debug.ItemModel;

/**
 * A tab whose running job reports status messages (see
 * {@link com.lannevan.ui.status2.StatusController#report}); the tab's message bar shows them while
 * {@link #isDisposed()} is false.
 */
public interface MessageSink extends ItemModel {
}
