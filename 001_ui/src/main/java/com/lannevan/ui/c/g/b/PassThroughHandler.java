/*
 * A string normalizer that never records anything in the validation result and returns each input
 * string unchanged.
 */
package com.lannevan.ui.c.g.b;

import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.StringNormalizer;

public class PassThroughHandler implements StringNormalizer {
	@Override
	public void validate(String blah, ValidationResult result, boolean blahblah) {
		// do nothing
	}

	@Override
	public String normalize(String src) {
		return src;
	}
}
