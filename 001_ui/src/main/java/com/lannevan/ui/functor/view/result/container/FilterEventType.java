/*
 * Names the kinds of filter, loading and result-list change of a result container.
 */
package com.lannevan.ui.functor.view.result.container;

public enum FilterEventType {
	FILTER_CHANGED, FILTER_MODE_CHANGED, HIGHLIGHT_LOG_LEVEL_CHANGED, LOADING_CHANGED, RESULT_ENTRIES_LIST_CHANGED
}
