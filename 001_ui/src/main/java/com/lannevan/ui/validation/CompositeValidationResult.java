package com.lannevan.ui.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Combines the results of several children into one result.
 * The child that changed last is merged first, then the children
 * in order while this result is still pristine.
 *
 */
public class CompositeValidationResult extends ValidationResult {
	
	public void addResult(ValidationResult result) {
		this.children.add(result);
		result.addObserver(this.childObserver);
		
		this.mergeFrom(result);
	}
	
	public void removeResult(ValidationResult result) {
		this.children.remove(result);
		result.deleteObserver(this.childObserver);		
		this.activeChild = null;
		this.update2();
	}
	
	private final List<ValidationResult> children = new ArrayList<ValidationResult>();
	private ValidationResult activeChild;
	private final Observer childObserver = new Observer() {
		
		@Override
		public void update(Observable o, Object arg) {
			
			if (o instanceof ValidationResult) {
				activeChild = (ValidationResult)o;
				if (ChangeStackObservable.suspended) {
					activeChild = null;
				}
			}
			else {
				activeChild = null;
			}
			
			update2();
		}
	};
	
	
	public void update2() {
		
		boolean suspended = ChangeStackObservable.suspended; 
		
		this.beginChange();
			this.reset();
			
			if (this.activeChild != null) {
				this.mergeFrom(this.activeChild);
			}						
			
			Iterator<ValidationResult> i = this.children.iterator();
			// while suspended the first child is taken without checking hasNext
			boolean first = suspended;
			while (first || i.hasNext()) {
				first = false;
				ValidationResult child = i.next();
				if (isPristine() || suspended) {
					mergeFrom(child);
				}
				else {
					break;
				}
			}
		this.endChange();
	}

	/**
	 * Merges the content of the child into this result
	 * @param child
	 */
	private void mergeFrom(ValidationResult child) {
		if (!child.isEnabled() && this.isEnabled()) {
			this.setEnabled(false);
			this.setWarning(defaultMessage);
		}
		
		if (!child.getError().isEmpty() && this.getError().isEmpty()) {
			this.setError(child.getError());
		}
		
		if (!child.isPristine() && this.isPristine()) {
			this.normalize(child.getMessage());
		}
		
		if (child.isRequired() && !this.isRequired()) {
			this.setRequired(true);
		}
	}
	
	public void clearResults() {
		
		boolean suspended = ChangeStackObservable.suspended; 
		
		Iterator<ValidationResult> i = this.children.iterator();
		// while suspended the first child is taken without checking hasNext
		boolean first = suspended;
		while (first || i.hasNext()) {
			first = false;
			ValidationResult result = i.next(); 
			result.deleteObserver(this.childObserver);
			i.remove();
		}
		
		this.update2();		
	}
	private static final String defaultMessage = "";
}
