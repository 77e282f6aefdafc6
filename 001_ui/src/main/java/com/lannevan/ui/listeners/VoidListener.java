package com.lannevan.ui.listeners;

/**
 * <pre>
 * A functional interface representing a change event without a value.
 * </pre>
 */
@FunctionalInterface
public interface VoidListener {
	
	/**
	 * <pre>
	 * Called when the event fires.
	 * </pre>
	 */
	void fire();
		
}
