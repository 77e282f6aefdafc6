/*
 * Binds a text field to host-name validation, like the combo variant but with the required check
 * first: blank input in a required field gets messages[1] before any normalization. Otherwise the
 * input is normalized with HostNameUtils, a valid host clears the message, and non-empty invalid
 * input gets messages[0] followed by the normalized text. The required flag is applied last
 * through setRequired, which refreshes.
 */
package com.lannevan.ui.b.n.a;

import com.lannevan.ui.hosts.naming.HostNameUtils;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * A text control requesting a host name, including validation.
 */
public class ValidatableHostText extends ValidatableText {

	public ValidatableHostText(Composite parent, boolean isRequired) {
		super(parent);

		setValidator(new StringNormalizer() {
			private static final String[] messages;

			// the messages are stored XOR-encoded and decoded once on class load
			static {
				String[] encoded = { "", "" };
				messages = new String[encoded.length];
				for (int index = 0; index < encoded.length; index++) {
					char[] chars = encoded[index].toCharArray();
					for (int i = 0; i < chars.length; i++) {
						int key;
						switch (i % 5) {
						case 0:
							key = 78;
							break;
						case 1:
							key = 60;
							break;
						case 2:
							key = 30;
							break;
						case 3:
							key = 123;
							break;
						default:
							key = 55;
							break;
						}
						chars[i] = (char) (chars[i] ^ key);
					}
					messages[index] = new String(chars).intern();
				}
			}

			@Override
			public void validate(String input, ValidationResult validationResult, boolean isRequired) {
				// isBlank is applied to the raw input, so text made only of whitespace counts as
				// empty without being normalized first.
				if (isRequired && StringUtils.isBlank(input)) {
					validationResult.normalize(messages[1]);
					return;
				}

				String trimmedInput = HostNameUtils.normalize(input);
				if (HostNameUtils.isValid(trimmedInput)) {
					validationResult.clearMessage();
					if (!ValidatableBase.guard) return;
				}

				// Empty normalized input in an optional field sets no message here.
				if (!"".equals(trimmedInput)) {
					StringBuilder sb = new StringBuilder(messages[0]);
					sb.append(trimmedInput);
					validationResult.normalize(sb.toString());
					return;
				}

			}

			@Override
			public String normalize(String input) {
				return HostNameUtils.normalize(input);
			}
		});

		setRequired(isRequired);
	}
}
