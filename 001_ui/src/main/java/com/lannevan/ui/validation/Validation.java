/*
 * Base for validations whose ValidationResult is derived from other Validatables; each
 * notification from a child result calls onChildrenChanged. revalidate resets the result and
 * recomputes inside beginChange/endChange, so observers get at most one notification.
 */
package com.lannevan.ui.validation;

import java.util.Observable;
import java.util.Observer;

public abstract class Validation implements Validatable {

	
	protected abstract void onChildrenChanged();

	private final ValidationResult result;
	@Override
	public ValidationResult getValidationResult() {
		return this.result;
	}
	
	
	public Validation(Validatable...validatables) {
		
		this.result = new ValidationResult();

		boolean suspended = ChangeStackObservable.suspended; 
		
		// while suspended the first entry is taken without checking the length
		boolean first = suspended;
		for (int i = 0, l = validatables.length; 
				first || i < l; ++i) {
			first = false;
			validatables[i].getValidationResult().addObserver(new Observer() {
				
				@Override
				public void update(Observable o, Object arg) {
					onChildrenChanged();
				}
			});
		}
		
		// This runs inside the superclass constructor, so subclass fields are still unassigned
		// when onChildrenChanged first executes.
		onChildrenChanged();
	}
	
	
	public void revalidate() {
		this.result.beginChange();
			this.result.reset();
			onChildrenChanged();
		this.result.endChange();
	}
	
}
