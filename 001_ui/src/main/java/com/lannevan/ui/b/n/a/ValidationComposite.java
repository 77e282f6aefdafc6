/*
 * An SWT composite that also serves as a validation source. It owns a ValidatableCollection and
 * forwards every add and remove call to it, so controls built inside it can register their results
 * while callers read a single ValidationResult. The constructor styles the composite through the
 * given control factory. It then lays the composite out as a one-column grid that fills the
 * parent's width but not its height.
 */
package com.lannevan.ui.b.n.a;

import com.lannevan.ui.colors.ControlFactory;
import com.lannevan.ui.timeframe.Binding2;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.validation.ValidationResult;

import java.util.Observable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ValidationComposite extends Composite implements Validatable {

    /**
     * Backs getValidationResult and all the add and remove methods; created in the constructor, so
     * it is never null once the composite exists.
     */
    private final ValidatableCollection validatable;
    private final ControlFactory toolkit;

    public ValidationComposite(final Composite parent, final ControlFactory toolkit) {
        super(parent, SWT.NONE);

        this.validatable = new ValidatableCollection();

        this.toolkit = toolkit;
        this.toolkit.styleComposite(this);

        setLayout(new GridLayout());
        // The layout data assumes the parent uses a GridLayout: it takes extra horizontal space
        // but no extra vertical space.
        setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    }// ValidationComposite()

    public ControlFactory getToolkit() {
        return toolkit;
    }// getToolkit()

    @Override
    public ValidationResult getValidationResult() {
        // ValidationDialog observes this result object, so changes here drive its message and OK
        // button.
        return this.validatable.getValidationResult();
    }// getValidationResult()

    public <T extends Observable> void addObservable(final T obj, final Binding2<T> binding) {
        this.validatable.addObservable(obj, binding);
    }// addObservable()

    public void addValidatable(final Validatable validatable) {
        this.validatable.addValidatable(validatable);
    }// addValidatable()

    public void addResult(final ValidationResult validatable) {
        this.validatable.addResult(validatable);
    }// addResult()

    public void removeValidatable(final Validatable validatable) {
        this.validatable.removeValidatable(validatable);
    }// removeValidatable()

    public void removeResult(final ValidationResult observable) {
        this.validatable.removeResult(observable);
    }// removeResult()
}// class ValidationComposite
