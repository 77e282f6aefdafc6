package com.lannevan.ui.listeners;

/**
 * A functional interface representing a handler of changes to a pair of values.
 * 
 * @param <V> the value type.
 */
@FunctionalInterface
public interface PairListener <V> {
	
	/**
	 * Called when a pair of values change.
	 * 
	 * @param value1 the first value.
	 * @param value2 the second value.
	 */
	void handlePair(V value1, V value2);
	
}
