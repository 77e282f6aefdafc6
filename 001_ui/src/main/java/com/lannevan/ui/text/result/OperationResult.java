package com.lannevan.ui.text.result;

/**
 * This result class wraps a result and states whether the operation succeeded
 * or failed.
 */
public class OperationResult {

	private final boolean succeeded;
	private final Object value;

	/**
	 * Creates a new result.
	 *
	 * @param succeeded State of operation's success
	 * @param value     The value.
	 */
	private OperationResult(final boolean succeeded, final Object value) {

		this.succeeded = succeeded;
		this.value = value;

	}

	/**
	 * Creates a succeeded result without any value.
	 *
	 * @return Succeeded Operation result.
	 */
	public static OperationResult success() {

		return new OperationResult(true, null);

	}

	/**
	 * Create a succeeded result with the given value.
	 *
	 * @param value The value to return.
	 *
	 * @return Succeeded Operation result.
	 */
	public static OperationResult success(final Object value) {

		return new OperationResult(true, value);

	}

	/**
	 * Creates a failed operation result.
	 *
	 * @return A failed operation result.
	 */
	public static OperationResult failure() {

		return new OperationResult(false, null);

	}

	/**
	 * Returns the operation's result value.
	 *
	 * @return The result value.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Returns the state of this operation.
	 *
	 * @return {@code true} if this operation succeeded, {@code false} otherwise.
	 */
	public boolean isSucceeded() {

		return succeeded;

	}

	/**
	 * Returns the state of this operation.
	 *
	 * @return {@code true} if this operation failed, {@code false} otherwise.
	 */
	public boolean isFailed() {

		return !succeeded;

	}

}
