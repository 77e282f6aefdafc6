/*
 * Provides static factories for data binding between text and integers. parseStrategy turns text
 * into an Integer through the given format after rejecting empty text. formatStrategy turns an
 * Integer back into text. createRangeValidator builds an IntegerRangeValidator on an integer-only
 * format for the default locale.
 */
package com.lannevan.ui.k.c;

import com.ibm.icu.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.NumberToStringConverter;
import org.eclipse.core.databinding.conversion.StringToNumberConverter;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IntegerToStringStrategyFactory {

	public static UpdateValueStrategy parseStrategy(NumberFormat format) {

		UpdateValueStrategy parser = new UpdateValueStrategy();
		// The false flag selects the Integer wrapper type rather than primitive int.
		parser.setConverter(StringToNumberConverter.toInteger(format, false));
		// This validator runs before conversion. Empty or null text gives a cancel status, which
		// stops the update, so the model keeps its previous value.
		parser.setAfterGetValidator(nonEmptyValidator());
		return parser;
	}

	public static UpdateValueStrategy formatStrategy(NumberFormat format) {
		UpdateValueStrategy formatter = new UpdateValueStrategy();
		formatter.setConverter(NumberToStringConverter.fromInteger(format, false));
		return formatter;
	}

	public static IntegerRangeValidator createRangeValidator() {
		NumberFormat format = NumberFormat.getIntegerInstance();
		// Integer-only parsing makes the validator's full-consumption check reject decimal input.
		format.setParseIntegerOnly(true);
		IntegerRangeValidator rangeValidator = new IntegerRangeValidator(format);
		return rangeValidator;
	}

	private static IValidator nonEmptyValidator() {
		return new IValidator() {
			@Override
			public IStatus validate(Object value) {
				String textValue = (String) value;
				return (StringUtils.isNotEmpty(textValue)) ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}
		};
	}

}
