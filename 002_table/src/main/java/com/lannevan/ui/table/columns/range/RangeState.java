package com.lannevan.ui.table.columns.range;

/** Range values of a {@link RangeSlider} kept while the user drags it. */
class RangeState {

	final int minimum;
	final int maximum;
	final int selectionStart;
	final int selectionWidth;
	final int gap;
	final int secondWidth;

	RangeState(int minimum, int maximum, int selectionStart, int selectionWidth, int gap, int secondWidth) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.selectionStart = selectionStart;
		this.selectionWidth = selectionWidth;
		this.gap = gap;
		this.secondWidth = secondWidth;
	}
}
