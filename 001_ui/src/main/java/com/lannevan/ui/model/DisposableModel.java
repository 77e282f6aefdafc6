package com.lannevan.ui.model;

/**
 * <pre>
 * An interface for visibility to semantically construe that a model is disposable.
 * </pre>
 *
 */
public interface DisposableModel {
	
	/**
	 * <pre>
	 * Destroy a model.
	 * </pre>
	 */
	void disposeModel();
	
	/**
	 * <pre>
	 * Determine whether the model has been disposed. 
	 * </pre>
	 * @return If the model has been disposed.
	 */
	boolean isDisposed();
	
	/**
	 * <pre>
	 * Determine whether a model is set to disposable.
	 * </pre>
	 * @return If the Model has been set to disposable status.
	 */
	boolean isDisposable();
	
	/**
	 * <pre>
	 * Determine whether a model is to be set to disposable.
	 * </pre>
	 * @param s whether or not to set the flag.
	 */
	void setDisposable(boolean s);
}
