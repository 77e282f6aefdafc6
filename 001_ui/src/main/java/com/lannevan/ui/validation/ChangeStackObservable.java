/*
 * An Observable that batches notifications: beginChange pushes a marker onto a stack, endChange
 * pops it, and both notifyObservers overloads do nothing while the stack is non-empty. When the
 * outermost endChange pops the last entry, observers are notified once if setChanged was called in
 * between. Calls must pair, and endChange before any beginChange throws IllegalStateException.
 */
package com.lannevan.ui.validation;

import java.util.Observable;
import java.util.Stack;

public class ChangeStackObservable extends Observable {
	
	private Stack<StackTraceElement> callStack = null;
	public static boolean suspended = false;

	public void beginChange() {
		this.ensureStack();
		this.callStack.push(Thread.currentThread().getStackTrace()[0]);
	}

	public boolean isChanging() {
		return this.callStack != null && this.callStack.size() > 0;
	}
	
	public void endChange() {		
		if (this.callStack == null) {
			throw new IllegalStateException(stackEmptyMessage);
		}

		this.callStack.pop();
		if (this.isChanging()) {
			return;
		}
		else if (!this.hasChanged()) {
			return;
		}
		else {
			this.notifyObservers();
		}
	}

	/**
	 * Clears the changed flag first, so the closing endChange sends no notification.
	 */
	public void endChangeSilently() {
		this.clearChanged();
		this.endChange();
	}

	// Can only notify if not changing
	@Override
	public void notifyObservers(Object arg) {
		if (!this.isChanging()) {
			super.notifyObservers(arg);
		}
	}

	@Override
	public void notifyObservers() {
		if (!this.isChanging()) {
			super.notifyObservers();
		}
	}
	
	public void fireChange() {		
		this.setChanged();
		this.notifyObservers();
	}

	private void ensureStack() {
		if (this.callStack == null) {
			this.callStack = new Stack<StackTraceElement>();
		}
	}
	
	private static final String stackEmptyMessage = "";

}
