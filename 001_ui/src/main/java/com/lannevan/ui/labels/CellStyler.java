/*
 * Styles a viewer cell only when its element is an instance of the type given at construction. The
 * subclass hooks for details, hint and afterDecorate run in that order, and then one underline
 * range is set or cleared. Cells holding other elements are left untouched.
 */
package com.lannevan.ui.labels;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.custom.StyleRange;

public abstract class CellStyler<T> {
	private final Class<T> elementType;

	protected CellStyler(Class<T> elementType) {
		this.elementType = elementType;
	}

	public void decorate(ViewerCell cell) {
		if (!isElementType(cell.getElement()))
			return;
		T element = castElement(cell);

		applyDetails(cell, element);
		applyHint(cell, element);
		afterDecorate(cell, element);

		// The underline spans the cell text as it stands after the hooks ran, so text set in
		// applyDetails decides its length. Passing null clears ranges left from an earlier
		// decoration.
		if (needsUnderline(element)) {
			cell.setStyleRanges(new StyleRange[] {
					createUnderline(cell.getText()) });
		} else {
			cell.setStyleRanges(null);
		}
	}

	private StyleRange createUnderline(String text) {
		StyleRange style = new StyleRange();
		style.start = 0;
		style.length = text.length();
		style.underline = true;
		style.underlineStyle = 0;
		return style;
	}

	private boolean isElementType(Object element) {
		return this.elementType.isInstance(element);
	}

	private T castElement(ViewerCell cell) {
		return this.elementType.cast(cell.getElement());
	}

	protected abstract void applyDetails(ViewerCell cell,
			T element);

	protected abstract void applyHint(ViewerCell cell,
			T element);

	public void afterDecorate(ViewerCell cell, T element) {
	}

	protected abstract boolean needsUnderline(T element);
}
