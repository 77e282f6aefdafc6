/*
 * Column label provider for result rows. The text is the entry's own text, and the background
 * shows log-level and search highlighting when the model is a PreferenceResultModel. The log-level
 * color is used when the model enables level highlighting, and a search match then replaces it
 * unless suppressHighlight is set and a level color was already chosen. If neither color applies,
 * the inherited default background is used.
 */
package com.lannevan.ui.functor.view.result.table.label;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.EntryMatcher;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.ResultModel;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

public class ResultLabelProvider extends ColumnLabelProvider {

	/**
	 * When true, a row that already has a log-level color keeps it even if the row matches the
	 * search text.
	 */
	private final boolean suppressHighlight;
	private final ResultModel model;
	
	public static boolean guardActive;
	
	/**
	 * Returned by getText for any element that is not a ResultEntry.
	 */
	private static final String defaultText = decode("");
	
	/**
	 * Convenience constructor that lets search highlighting override level colors.
	 */
	public ResultLabelProvider(final ResultModel model) {
		this(false, model);
	}

	public ResultLabelProvider(final boolean suppressHighlight, final ResultModel model) {
	    final boolean active = guardActive;
		this.suppressHighlight = suppressHighlight;
		this.model = model;
		if (AbstractItemModel.equalityToggle) {
			guardActive = !active;
		}
	}

	@Override
	public String getText(final Object element) {
		if (element instanceof ResultEntry) {
			return ((ResultEntry)element).getText();
		} else {
		    return defaultText;
		}
	}
	
	@Override
	public Color getBackground(final Object element) {
	    final boolean active = guardActive;
		Color bgColor = null;
		if ((element instanceof ResultEntry) && (model instanceof PreferenceResultModel)) {
			final ResultEntry entry = (ResultEntry) element;
			final PreferenceResultModel listingModel = (PreferenceResultModel) model;
			if (listingModel.getHighlightLogLevels()) {
				bgColor = highlightColor(entry);
			}
			// The search match is checked even when level highlighting is off; with
			// suppressHighlight false, a match always replaces the level color.
			if (!(bgColor != null && suppressHighlight) &&
					EntryMatcher.matches(entry, listingModel.getSettings().getText())) {
				bgColor = ColorPalette.searchHighlight;
			}
		}
		bgColor = bgColor == null ? super.getBackground(element) : bgColor;
		if (active) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
		return bgColor;
	}
	
	/**
	 * Converts the background color of the entry's log level into an SWT Color through the
	 * palette.
	 */
	private Color highlightColor(final ResultEntry entry) {
		final Color backColor = ColorPalette.toColor(entry.getLogLevel().getColors().getBgColor());						
		return backColor;
	}

	// Reverses the XOR encoding of a string constant.
	private static String decode(final String value) {
		final char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 38;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 19;
				break;
			default:
				key = 58;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
