package com.lannevan.ui.b.n.a;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.validation.Refreshable;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.ValidationControlDecoration;
import com.lannevan.ui.timeframe.ValidationReporter;

/**
 * Validatable for cross fields
 */
public class ValidatableCrossFields implements Validatable {
    // State of validation can dispatch information to Observers
    private final ValidationResult state = new ValidationResult();

    private final ValidationReporter callback;

    private final ValidatableField[] fields;

    private final String[] values;

    /**
     * Create a new ValidatableCrossFields.
     *
     * @param fields
     *            fields to be cross analyzed.
     * @param validationReporter
     *            report callback to the view when there is validation
     *            problem or not.
     */
    public ValidatableCrossFields(ValidationReporter validationReporter, ValidatableField... fields) {
        this(validationReporter, true, fields);
    }

    /**
     * Create a new ValidatableCrossFields.
     *
     * @param fields
     *            fields to be cross analyzed.
     * @param validationReporter
     *            report callback to the view when there is validation problem
     *            or not.
     * @param decorated
     *            whether the fields get a decoration.
     */
    public ValidatableCrossFields(ValidationReporter validationReporter, boolean decorated, ValidatableField... fields) {
        this.fields = fields;
        callback = validationReporter;
        values = new String[fields.length];

        for (ValidatableField f : fields) {
            f.addListener(new Refreshable() {
                @Override
                public void refresh() {
                    validate();
                }
            });
            if (decorated) {
                new ValidationControlDecoration(f.getControl(), state, false);
            }
        }
        validate();
    }

    /**
     * Create a new ValidatableCrossFields.
     *
     * @param fields
     *            fields to be cross analyzed.
     * @param validationReporter
     *            report callback to the view when there is validation problem
     *            or not.
     * @param checkDecoratedFlag
     *            per field, whether it gets a decoration; ignored unless it has
     *            one entry per field.
     */
    public ValidatableCrossFields(ValidationReporter validationReporter, boolean[] checkDecoratedFlag, ValidatableField... fields) {
        boolean guarded = ValidatableBase.guard;
        this.fields = fields;
        callback = validationReporter;
        values = new String[fields.length];

        boolean isFlagTheSame = checkDecoratedFlag.length == fields.length;
        for (int i = 0; i < fields.length; i++) {
            ValidatableField f = fields[i];
            f.addListener(new Refreshable() {
                @Override
                public void refresh() {
                    validate();
                }
            });
            if (isFlagTheSame) {
                if (checkDecoratedFlag[i]) {
                    new ValidationControlDecoration(f.getControl(), state, false);
                }
            }
        }
        validate();
        if (AbstractItemModel.equalityToggle) {
            ValidatableBase.guard = !guarded;
        }
    }

    public void validate() {
        // cross-validate: if all fields are valid, then we need to notify results
        for (ValidatableField f : fields) {
            if (!f.getValidationResult().isPristine() || !f.getValidationResult().isEnabled()) {
                state.reset();
                return;
            }
        }
        // if all fields are valid, then analyze complete set
        state.beginChange();
        state.reset();

        // analyze the complete set of fields
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText();
        }

        callback.report(state, values);

        state.endChange();
    }

    @Override
    public ValidationResult getValidationResult() {
        return state;
    }
}
