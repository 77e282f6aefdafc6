package com.lannevan.ui.functor.view;

/**
 * Options of a table viewer: its lifecycle and the find previous/next actions. The result container drives it
 * through the {@link ViewLifecycle} names.
 */
public interface ViewerOptions extends ViewLifecycle {

	void onShow();

	void onHide();

	void onRefresh();

	/** Finds the previous row that matches the filter. */
	void traceEnabledAction();

	/** Finds the next row that matches the filter. */
	void traceDisabledAction();

	@Override
	default void refresh() {
		onRefresh();
	}

	@Override
	default void reset() {
		onHide();
	}

	@Override
	default void activate() {
		onShow();
	}

	@Override
	default void deactivate() {
		traceEnabledAction();
	}

	@Override
	default void release() {
		traceDisabledAction();
	}
}
