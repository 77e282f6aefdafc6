/*
 * An SWT Event that carries an ActionType kind and an optional data payload.
 */
package com.lannevan.ui.text.result;

import org.eclipse.swt.widgets.Event;

public class ActionEvent extends Event {

	private ActionType kind;
	/**
	 * This private field hides the public data field inherited from Event, so getData and setData
	 * never touch Event.data.
	 */
	private Object data;

	public ActionEvent(final ActionType kind) {
		this.kind = kind;
	}

	public ActionEvent(final ActionType kind, final Object data) {
		this.kind = kind;
		this.data = data;
	}

	public ActionType getKind() {

		return kind;

	}

	public Object getData() {

		return data;

	}

	public void setData(final Object data) {

		this.data = data;

	}
}
