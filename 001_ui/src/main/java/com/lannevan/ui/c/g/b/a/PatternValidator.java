/*
 * Checks the entry-delimiter pattern stored in the page's binding model rather than the text
 * argument it is given. It clears the previous message, leaves it cleared while the page has no
 * model yet, and reports the first stored message for a blank pattern. normalize returns its input
 * unchanged.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.StringNormalizer;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

class PatternValidator implements StringNormalizer {
	final LineSplitPage page;
	/**
	 * Two messages built once by the static block through decode.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[2];
		decoded[0] = decode("");
		decoded[1] = decode("");
		strings = decoded;
	}

	// Reverses the XOR masking of the stored literals
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 70;
				break;
			case 1:
				mask = 70;
				break;
			case 2:
				mask = 56;
				break;
			case 3:
				mask = 102;
				break;
			default:
				mask = 72;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		}
		return new String(chars).intern();
	}

	PatternValidator(LineSplitPage page) {
		this.page = page;
	}

	@Override
	public void validate(String text, ValidationResult validationResult, boolean flag) {
		validationResult.clearMessage();
		try {
			// The model is null until createContent has run.
			if (page.lineStrategy == null)
				return;
			String regex = page.lineStrategy.getPattern();
			if (StringUtils.isBlank(regex))
				validationResult.normalize(strings[0]);
			else if (!regex.contains(""))
				Pattern.compile(regex);
			else
				validationResult.normalize(strings[1]);
		} catch (PatternSyntaxException e) {
			validationResult.normalize(e.getLocalizedMessage());
		}
	}

	@Override
	public String normalize(String src) {
		return src;
	}
}
