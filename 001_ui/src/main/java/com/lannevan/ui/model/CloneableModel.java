package com.lannevan.ui.model;

/**
 * <pre>
 * An interface for visibility to semantically construe that a model is cloneable.
 * </pre>
 *
 */
public interface CloneableModel {
	
	/**
	 * <pre>
	 * Create a clone of this model.
	 * </pre>
	 * @return A model.
	 */
	CloneableModel cloneModel();		
}
