/*
 * Unchecked exception that carries only a message and is constructible only within its package.
 */
package com.lannevan.ui.application.jvm;

class JvmArgumentException extends RuntimeException {

	private static final long serialVersionUID = 7902771342125473957L;

	JvmArgumentException(String message) {
		super(message);
	}
}
