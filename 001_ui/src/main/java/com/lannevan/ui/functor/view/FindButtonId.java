/*
 * Ids of the scroll, sort and find buttons, typed as ViewChangeListener.
 */
package com.lannevan.ui.functor.view;

public enum FindButtonId implements ViewChangeListener {
	BTN_ID_SCROLL_FILTER_MODE, BTN_ID_SCROLL_SEARCH_STRING, BTN_ID_SCROLL_COLUMN_SORT, BTN_ID_FIND_PREV, BTN_ID_FIND_NEXT
}
