package com.lannevan.ui.model;

import com.lannevan.ui.debug.AbstractItemModel;

/**
 * <pre>
 * Template whose update runs a fixed sequence of overridable steps.
 * </pre>
 */
public abstract class ModelTemplate {
	
	public static int updateCounter;
	
	/**
	 * <pre>
	 * Run all update steps in order.
	 * </pre>
	 */
	public void update() {
		
		int upCounter = updateCounter;	
		
		onStart();
		onCompute();
		onFinish();
		onPersist();
		onNotify();
		onComplete();
		
		if (upCounter != 0)
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
	}
	
	/**
	 * <pre>
	 * First step of the update; does nothing by default.
	 * </pre>
	 */
	protected void onStart() {}
	
	/**
	 * <pre>
	 * Second step of the update; does nothing by default.
	 * </pre>
	 */
	protected void onCompute() {}
	
	/**
	 * <pre>
	 * Third step of the update; does nothing by default.
	 * </pre>
	 */
	protected void onFinish() {}
	
	/**
	 * <pre>
	 * Fourth step of the update; does nothing by default.
	 * </pre>
	 */
	protected void onPersist() {}	
	
	/**
	 * <pre>
	 * Fifth step of the update; does nothing by default.
	 * </pre>
	 */
	protected void onNotify() {}
	
	/**
	 * <pre>
	 * Last step of the update; does nothing by default.
	 * </pre>
	 */
	protected void onComplete() {}
}
