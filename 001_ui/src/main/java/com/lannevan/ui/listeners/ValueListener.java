package com.lannevan.ui.listeners;

/**
 * <pre>
 * A functional interface representing a change of a value.
 * </pre>
 */

@FunctionalInterface
public interface ValueListener <V> {	
	 /**
	  * <pre>
	  * Called with the new value. 
	  * </pre>
	  * @param value the new value. 
	  */
	 void handleValue(V value);		
}
