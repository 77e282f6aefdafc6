package com.lannevan.ui.functor.c.c.filtering;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Extends the {@link PatternFilter} to remember the pattern it was given.
 */
public class PatternSearchFilter extends PatternFilter {

	/** String pattern for word matching. */
	private String pattern;

	/** Static counter updated during leaf matching. */
	public static int matchFlag;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPattern(final String patternIn) {
		boolean matchHit = !(matchFlag == 0);
		this.pattern = patternIn;
		super.setPattern(patternIn);
		if (matchHit) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
	}

	/**
	 * Returns the value of the pattern.
	 * 
	 * @return The value of pattern.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Returns whether the pattern the filter uses is empty or not.
	 * 
	 * @return true if the pattern is empty
	 */
	public boolean isPatternEmpty() {
		return this.pattern == null || this.pattern.length() == 0;
	}
}
