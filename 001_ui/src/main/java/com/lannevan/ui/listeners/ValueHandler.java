package com.lannevan.ui.listeners;

/**
 * A functional interface representing a change event.
 * 
 * @param <V> the value type.
 */
@FunctionalInterface
public interface ValueHandler <V> {
	
	/**
	 * Called when a value change occurs.
	 * 
	 * @param value the new value.
	 */
	void handleEvent(V value);
	
}
