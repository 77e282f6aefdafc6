/*
 * Binds a combo to host-name validation by replacing the default validator with one that checks
 * input normalized through HostNameUtils, then applying the required flag, whose setter reruns
 * validation. A valid host clears the message. Non-empty invalid input gets a message ending with
 * the normalized text. Empty input gets a message only when the field is required.
 */
package com.lannevan.ui.b.n.a;

import com.lannevan.ui.hosts.naming.HostNameUtils;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Combo;

/**
 * A combo requesting a host name, including validation.
 */
public class ValidatableHostCombo extends ValidatableCombo {

	public ValidatableHostCombo(Combo c, boolean isRequired) {
		super(c);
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
							key = 33;
							break;
						case 1:
							key = 90;
							break;
						case 2:
							key = 17;
							break;
						case 3:
							key = 74;
							break;
						default:
							key = 71;
							break;
						}
						chars[i] = (char) (chars[i] ^ key);
					}
					messages[index] = new String(chars).intern();
				}
			}


			@Override
			public void validate(String input, ValidationResult validationResult, boolean isRequired) {
                String trimmedInput = HostNameUtils.normalize(input);
			    if (HostNameUtils.isValid(trimmedInput)) {
					validationResult.clearMessage();
					return;
				}

                if (!"".equals(trimmedInput)) {
                    // The message is messages[1] followed by the normalized input, not the raw
                    // text the user typed.
                    StringBuilder sb = new StringBuilder(messages[1]);
                    sb.append(trimmedInput);
                    validationResult.normalize(sb.toString());
                    return;
                }

                // Only empty normalized text reaches this point; when the field is optional, no
                // branch matches and the result is left as it was.
                if (isRequired && StringUtils.isBlank(trimmedInput)) {
                    validationResult.normalize(messages[0]);
                    return;
                }
			}

			@Override
			public String normalize(String input) {
			    return HostNameUtils.normalize(input);
			}
		});

		// Stores the flag, updates the decoration and refreshes with the host validator already in
		// place.
		setRequired(isRequired);
	}

}
