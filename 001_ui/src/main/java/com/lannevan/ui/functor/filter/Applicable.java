package com.lannevan.ui.functor.filter;

/**
 * Interface for filter models that tell whether they can be applied
 */
public interface Applicable {

	/**
	 * @return true if filter can be applied
	 */
	boolean isApplicable();
}
