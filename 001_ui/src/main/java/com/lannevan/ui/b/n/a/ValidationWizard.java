/*
 * A JFace wizard base whose Finish button follows a ValidatableCollection. canFinish is true
 * exactly when the collection's result is ready, with page completeness playing no part. The add
 * and remove methods forward to the collection. ValidationWizardDialog observes the same result to
 * refresh its buttons and message.
 */
package com.lannevan.ui.b.n.a;

import com.lannevan.ui.timeframe.Binding2;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.validation.ValidationResult;

import java.util.Observable;

import org.eclipse.jface.wizard.Wizard;

public abstract class ValidationWizard extends Wizard implements Validatable {

    private final ValidatableCollection validatable;

    public ValidationWizard() {
        super();
        // Built in the constructor, so the result exists before ValidationWizardDialog's
        // constructor subscribes to it.
        this.validatable = new ValidatableCollection();
    }// ValidationWizard()

    @Override
    public ValidationResult getValidationResult() {
        return this.validatable.getValidationResult();
    }// getValidationResult()

    @Override
    public boolean canFinish() {
        // Replaces Wizard's default check of every page's completeness.
        return this.validatable.getValidationResult().isReady();
    }// canFinish()

    public void addValidatable(final Validatable validatable) {
        this.validatable.addValidatable(validatable);
    }// addValidatable()

    public void addResult(final ValidationResult observable) {
        this.validatable.addResult(observable);
    }// addResult()

    public <T extends Observable> void addObservable(final T obj, final Binding2<T> binding) {
        this.validatable.addObservable(obj, binding);
    }// addObservable()

    public void removeValidatable(final Validatable validatable) {
        this.validatable.removeValidatable(validatable);
    }// removeValidatable()

    public void removeResult(final ValidationResult observable) {
        this.validatable.removeResult(observable);
    }// removeResult()
}// class ValidationWizard
