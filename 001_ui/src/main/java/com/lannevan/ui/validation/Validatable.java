package com.lannevan.ui.validation;

public interface Validatable {


	/**
	 * Gets the validation result for use in modifying or 
	 * observing in the UI.
	 * 
	 * @return
	 */
	public ValidationResult getValidationResult();
	
}
