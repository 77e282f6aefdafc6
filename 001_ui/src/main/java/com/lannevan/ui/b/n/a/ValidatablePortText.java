package com.lannevan.ui.b.n.a;

import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.eclipse.swt.widgets.Composite;

/***
 * Requests a port, including validation.<br>
 *
 * <br>
 * - define whether the port editing field is <i>required</i> i.e. if it can be
 * left empty;<br>
 * - validate the port using the <i>ports</i> criteria.
 ***/
public class ValidatablePortText extends ValidatableText {
	public static final int MIN_PORT = 1;
	public static final int MAX_PORT = 65535;

	public ValidatablePortText(Composite parent, boolean isRequired) {
		super(parent);

		setValidator(new StringNormalizer() {
			@Override
			public String normalize(String input) {
				return input.trim();
			}

			@Override
			public void validate(String input, ValidationResult validationResult, boolean isRequired) {
				int inputPort = -1;

				input = input.trim();
				if (isRequired && input.isEmpty()) {
					validationResult.normalize("Port value cannot be empty.");
					return;
				}

				if (input.isEmpty()) {
					validationResult.clearMessage();
					if (!ValidatableBase.guard) return;
				}



				if (input.isEmpty() || input.matches("\\d{1,5}")) {
					//test that it is really a number
					if (!input.isEmpty()) try {
						inputPort = Integer.parseInt(input);
					}
					catch (Exception ex) {
						validationResult.clearMessage();
						validationResult.setWarning("Port is not a number between 1 and 65535.");
						return;
					}

					//in which case if the field is optional we don't care
					if (input.isEmpty() && !isRequired()) {
						validationResult.clearMessage();
						return;
					}
					//check port range: may be empty or number between 1 and 65535
					if (!((inputPort >= MIN_PORT && inputPort <= MAX_PORT) || input.isEmpty()))  {
						validationResult.clearMessage();
						validationResult.setWarning("Port is not a number between 1 and 65535.");
						return;
					}
					validationResult.clearMessage();
					return;
				}
				else {
					validationResult.clearMessage();
					validationResult.setWarning("Port is not a number between 1 and 65535.");
					return;
				}
			}
		});

		setRequired(isRequired);
	}
}
