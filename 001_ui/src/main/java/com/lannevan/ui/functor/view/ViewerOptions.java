package com.lannevan.ui.functor.view;

public interface ViewerOptions {

	void onShow();

	void onHide();

	void onRefresh();

}
