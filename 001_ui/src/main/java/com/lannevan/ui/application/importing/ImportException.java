package com.lannevan.ui.application.importing;

/**
 * Thrown when an exception occurs during the importing process
 * 
 * 
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 */
	public ImportException(final String message) {
		super(message);
	}

}
