/*
 * Drives a button's enabled state from an observed ValidationResult. setValidationState, or
 * setValidatable with that Validatable's result, moves the one shared Observer onto the new result
 * and recomputes at once. Each later notification from that result recomputes again. setRequired
 * only stores the flag, which is used from the next recompute.
 */
package com.lannevan.ui.b.n.a;

import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidationResult;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A specialization of the ValidatableButton that uses the validation state to
 * enable itself.
 */
public class AutomaticEnablingButton extends ValidatableButton {

	private ValidationResult validationState;
	private boolean required = false;

	private final Observer stateObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			updateEnabled();
		}
	};

	public AutomaticEnablingButton(Button b) {
		super(b);
	}
	public AutomaticEnablingButton(Composite parent) {
		super(parent);
	}

	/**
	 * The argument must not be null, since addObserver is called on it.
	 */
	public void setValidationState(ValidationResult validationState) {
		if (this.validationState != null) {
			this.validationState.deleteObserver(stateObserver);
		}

		this.validationState = validationState;

		this.validationState.addObserver(stateObserver);
		updateEnabled();
	}

	public void setValidatable(Validatable v) {
		setValidationState(v.getValidationResult());
	}

	public void setRequired(boolean r) {
		required = r;
	}
	public boolean isRequired() {
		return required;
	}

	private void updateEnabled() {
		// With the flag off, only isReady decides; with it on, the result must also report
		// required, so a ready but not required result leaves the button disabled.
		boolean enabled = !isRequired() || validationState.isRequired();
		getControl().setEnabled(enabled && validationState.isReady());
	}
}
