/*
 * Converts Integer values to their decimal String form for data binding, through one shared
 * instance because the constructor is private.
 */
package com.lannevan.ui.shell.connection;

import org.eclipse.core.databinding.conversion.Converter;

public class IntegerToStringConverter extends Converter {

	public static final IntegerToStringConverter INSTANCE = new IntegerToStringConverter(Integer.class, String.class);

	private IntegerToStringConverter(Object fromType, Object toType) {
		super(fromType, toType);
	}

	/**
	 * A null input throws NullPointerException, and a non-Integer input throws ClassCastException.
	 */
	@Override
	public Object convert(Object fromObject) {
		return ((Integer) fromObject).toString();
	}

}
