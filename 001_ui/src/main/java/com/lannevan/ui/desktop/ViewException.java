/*
 * Checked exception for failures while handling views. Both constructors pass the message, and the
 * optional cause, straight to Exception.
 */
package com.lannevan.ui.desktop;

/**
 * An exception thrown while handling views.
 *
 */
public class ViewException  extends Exception {
    public static int count = 0;

	private static final long serialVersionUID = -4207688491292893162L;

	public ViewException(String message, Throwable cause) {
		super(message, cause);

	}
	public ViewException(String message) {
		super(message);

	}
}
