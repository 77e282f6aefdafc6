package com.lannevan.ui.listeners;

import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * <pre>
 * Base class with helpers that notify listeners.
 * 
 * Each protected method runs its notifications inside Display.syncExec on the default display.
 * </pre>
 */
public abstract class ListenerNotifier {

	public static int updateCount;

	/**
	 * <pre>
	 * Calls <code>handleValue</code> on each listener inside Display.syncExec.
	 * </pre>
	 * @param notifyBooleans the listeners to notify. 
	 * @param b the value passed to each listener. 
	 */
	protected void notifyBooleans (List <ValueListener <Boolean>> notifyBooleans, Boolean b) {
		
		Display display = Display.getDefault();
		display.syncExec(() -> {
			notifyBooleans.forEach(engageBooleans_ -> {
				engageBooleans_.handleValue(b);
			});
		});
		return;
		
	}
	
	/**
	 * <pre>
	 * Calls <code>handleValue</code> on each listener inside Display.syncExec.
	 * </pre>
	 * @param notifyStrings the listeners to notify. 
	 * @param s the value passed to each listener.
	 */
	protected void notifyStrings (List <ValueListener <String>> notifyStrings, String s) {
		
		Display display = Display.getDefault();
		display.syncExec(() -> {
			notifyStrings.forEach(engageStrings_ -> {				
				engageStrings_.handleValue(s);
			});
		});
		return;
		
	}

	/**
	 * <pre>
	 * Calls <code>handleValue</code> on each listener inside Display.syncExec.
	 * </pre>
	 * @param notifyDates the listeners to notify. 
	 * @param d the value passed to each listener.
	 */
	protected void notifyDates (List <ValueListener <Date>> notifyDates, Date d) {
		
		Display display = Display.getDefault();
		display.syncExec(() -> {
			notifyDates.forEach(engageDates_ -> {								
				engageDates_.handleValue(d);
			});
		});
		return;
		
	}
	
	/**
	 * <pre>
	 * Calls <code>fire</code> on each listener inside Display.syncExec.
	 * </pre>
	 * @param engageVoids the listeners to notify. 
	 */
	protected void notifyVoid (List <VoidListener> engageVoids) {
		
		Display display = Display.getDefault();
		display.syncExec(() -> {
			engageVoids.forEach(v -> {
				v.fire();
			});
		});
		return;
		
	}
	
}
