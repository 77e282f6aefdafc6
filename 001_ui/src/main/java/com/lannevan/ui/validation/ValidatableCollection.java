/*
 * Groups several validation results under one CompositeValidationResult without validating
 * anything itself. Callers add child results directly, through Validatables, or by pairing any
 * Observable with a Binding2 validator. Observers of getValidationResult see the combined state.
 */
package com.lannevan.ui.validation;

import com.lannevan.ui.timeframe.Binding2;

import java.util.Observable;
import java.util.Observer;

/**
 * Outer Validatable that can be made up of multiple components
 * and does not validate anything itself
 *
 */
public class ValidatableCollection implements Validatable {

	
	private final CompositeValidationResult result;

	@Override
	public ValidationResult getValidationResult() {
		return this.result;
	}

	public ValidatableCollection() {
		this.result = new CompositeValidationResult();
	}
	
	public void addValidatable(Validatable validatable) {
		this.addResult(validatable.getValidationResult());
	}

	public void removeValidatable(Validatable validatable) {
		this.removeResult(validatable.getValidationResult());
	}

	public void addResult(ValidationResult result) {
		this.result.addResult(result);
	}

	public void removeResult(ValidationResult result) {
		this.result.removeResult(result);
	}
	
	/**
	 * Creates a fresh result and re-runs validator.validate on it whenever the observable
	 * notifies. It also validates once right away, so the result is filled before it is added to
	 * the composite.
	 */
	public <T extends Observable> void addObservable(T observable, Binding2<T> validator) {

		final ValidationResult validationResult = new ValidationResult();
		
		observable.addObserver(new Observer() {
			
			@Override
			public void update(Observable arg0, Object arg1) {
				validator.validate(observable, validationResult, false);
			}
		});
		
		validator.validate(observable, validationResult, false);
		this.addResult(validationResult);
	}

	
}
