package com.lannevan.ui.b.n.a;

import com.lannevan.ui.validation.Refreshable;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.Binding2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;

/**
 * This class is a fancy extension of a simple validation of a Control. It has
 * an internal {@link ValidationResult} which is initialized and modified with
 * every {@see refresh()} invocation. Furthermore, it reports all changes to
 * {@see Refreshable} by calling {@see notifyListeners()} within refresh.
 * Invoking {@see refresh} is up to the instance of the class; in general,
 * subclasses should hook up {@see refresh} to appropriate events.
 *
 */
public abstract class ValidatableBase<E> implements Validatable {

	public abstract E getValue();

	public abstract Control getControl();

	public abstract boolean isChanged();

	/**
	 * The validator is typed to the value type, so that implementations
	 * cannot be misled to use a validator for parameters of differing type.
	 */
	private Binding2<E> validator;

	private final ValidationResult state = new ValidationResult();

	/**
	 * We hold here a list of listeners who are interested in the fact that the
	 * internal validation state has been updated.
	 */
	private final List<Refreshable> listeners = new ArrayList<Refreshable>();

	public void setValidator(Binding2<E> validator) {
		this.validator = validator;
		refresh();
	}
	public Binding2<E> getValidator() {
		return validator;
	}

	@Override
	public ValidationResult getValidationResult() {
		return state;
	}

	public void refresh() {
		state.beginChange();
		state.reset();

		if (validator != null) {
		    validator.validate(getValue(), state, false);
		}
		state.setRequired(isChanged());

		state.endChange();

		notifyListeners();
	}

	public void addListener(Refreshable l) {
		listeners.add(l);
	}
	public void removeListener(Refreshable l) {
		listeners.remove(l);
	}

	protected void notifyListeners() {
		for (Refreshable r : listeners) {
			r.refresh();
		}
	}

	//global flag consulted by several validation paths
	public static boolean guard = false;
}
