package com.lannevan.ui.timeframe;

/**
 * Adds a normalize step to Binding2 for String values.
 */
public interface StringNormalizer extends Binding2<String> {

	String normalize(String value);
}
