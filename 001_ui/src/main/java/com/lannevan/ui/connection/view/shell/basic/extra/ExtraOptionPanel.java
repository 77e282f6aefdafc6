/*
 * Builds and manages a validated combo for the host's encoding. create must run first: it makes
 * the combo with a normalizer that trims the value and a validator that rejects blank or
 * unsupported charset names, and fills it with the names from Charset.availableCharsets.
 * applySource later fills the field through the data binding given to setBinding or, without one,
 * straight from the data source, and records the result as the field's initial value.
 */
package com.lannevan.ui.connection.view.shell.basic.extra;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.b.n.a.ValidatableCombo;
import com.lannevan.ui.timeframe.StringNormalizer;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidationResult;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.Binding;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * The extra option of the basic shell connection form: the encoding of the host's terminal and of the text its
 * commands print, chosen from the charsets of this Java or typed.
 */
public class ExtraOptionPanel {

	private ValidatableCombo encodingCombo;
	private Binding binding;

	public Combo create(Composite parent) {
		encodingCombo = new ValidatableCombo(parent, new StringNormalizer() {
			@Override
			public void validate(String value, ValidationResult result, boolean required) {
				result.clearMessage();
				if (StringUtils.isBlank(value)) {
					result.setError("Choose the encoding of the host");
				} else if (!isSupported(value.trim())) {
					result.setError("Unknown encoding: " + value.trim());
				}
			}

			@Override
			public String normalize(String value) {
				return StringUtils.trimToEmpty(value);
			}
		});
		encodingCombo.setItems(Charset.availableCharsets().keySet().toArray(new String[0]));
		encodingCombo.setVisibleItemCount(15);
		return encodingCombo.getControl();
	}

	/**
	 * Charset.isSupported throws IllegalCharsetNameException, a kind of IllegalArgumentException,
	 * for malformed names such as one containing a space; such a name counts as unsupported
	 * instead of escaping from validate.
	 */
	static boolean isSupported(String name) {
		try {
			return Charset.isSupported(name);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public Combo getControl() {
		return encodingCombo.getControl();
	}

	public Validatable getValidatable() {
		return encodingCombo;
	}

	public void setSpan(int span) {
		// The control must already carry GridData, because it is copied and only the column span
		// is changed.
		GridDataFactory.createFrom((GridData) getControl().getLayoutData()).span(span, 1)
				.applyTo(getControl());
	}

	public void setBinding(Binding binding) {
		this.binding = binding;
	}

	/** Shows the encoding of the given host, as the value the field starts from. */
	public void applySource(ShellDataSource dataSource) {
		// Does nothing before create has run or after the combo is disposed.
		if (encodingCombo == null || getControl().isDisposed()) {
			return;
		}
		if (binding != null) {
			// With a binding the model value is pushed into the combo, and the data source
			// argument is not read.
			binding.updateModelToTarget();
		} else {
			getControl().setText(StringUtils.defaultString(dataSource.getTerminalEncoding()));
		}
		// Whatever text is shown now becomes the initial value before the validation state is
		// refreshed.
		encodingCombo.setInitialValue(getControl().getText());
		encodingCombo.refresh();
	}
}
