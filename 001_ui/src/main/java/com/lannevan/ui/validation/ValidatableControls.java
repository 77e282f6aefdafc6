/*
 * Static factory that turns SWT Text and Combo controls into validating fields or into
 * editable-control adapters. createField and adapt dispatch on the control's runtime type to the
 * typed factory methods. Any other control type is rejected with an IllegalArgumentException that
 * names its class. The typed methods only construct the matching wrapper.
 */
package com.lannevan.ui.validation;

import com.lannevan.ui.text.adapter.ComboAdapter;
import com.lannevan.ui.text.adapter.EditableControl;
import com.lannevan.ui.text.adapter.TextAdapter;
import com.lannevan.ui.b.n.a.ValidatableCombo;
import com.lannevan.ui.b.n.a.ValidatableField;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public final class ValidatableControls {

	/**
	 * The class holds only static factories and is never instantiated.
	 */
	private ValidatableControls() { }
	
	/**
	 * The Text check comes first. A null control fails both instanceof tests and reaches the else
	 * branch, where control.getClass() throws NullPointerException.
	 */
	public static ValidatableField createField(StringNormalizer normalizer, Control control) {
		if (control instanceof Text) {
			return createTextField(normalizer, (Text) control);
		}
		else if (control instanceof Combo) {
			return createComboField(normalizer, (Combo) control);
		}
		else {
			throw new IllegalArgumentException(errorMessages[1] + control.getClass());
		}
	}
	
	public static ValidatableCombo createComboField(
			StringNormalizer normalizer, Combo combo) {
		return new ValidatableCombo(combo, normalizer);
	}

	public static ValidatableText createTextField(
			StringNormalizer normalizer, Text text) {
		return new ValidatableText(text, normalizer);
	}
	

	public static EditableControl adapt(Control control) {
		if (control instanceof Text) {
			return adaptText((Text) control);
		}
		else if (control instanceof Combo) {
			return adaptCombo((Combo) control);
		}
		else {
			throw new IllegalArgumentException(errorMessages[0] + control.getClass());
		}		
	}

	public static TextAdapter adaptText(Text text) {
		return new TextAdapter(text);
	}

	public static ComboAdapter adaptCombo(Combo combo) {
		return new ComboAdapter(combo);
	}
	


	private static final String[] errorMessages = {"", ""};
}
