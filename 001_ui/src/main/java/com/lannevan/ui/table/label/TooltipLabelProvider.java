/*
 * Supplies cell text and native tooltips for table rows that must be HistoryEntryModel instances,
 * otherwise the casts throw ClassCastException. update chooses text by column index: 0 formatted
 * last-run date, 1 type, 2 profile name, 3 name, 4 group filter. getToolTipText joins four
 * prefixed lines from the same entry, and the remaining overrides fix the tooltip's shift, delay
 * and display time.
 */
package com.lannevan.ui.table.label;

import com.lannevan.ui.labels.DateFormatter;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.i.b.HistoryEntryModel;

import java.util.Date;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;

public class TooltipLabelProvider extends ColumnLabelProvider {

	public static boolean flipped;

	/**
	 * Prefixes for the tooltip lines; the name uses index 3 and the group filter index 2, so array
	 * order differs from line order.
	 */
	private static final String[] labels = { decode(""), decode(""), decode(""), decode("") };

	/** Restores a string constant stored in masked form. */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 37;
				break;
			case 1:
				mask = 55;
				break;
			case 2:
				mask = 45;
				break;
			case 3:
				mask = 70;
				break;
			default:
				mask = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	@Override
	public boolean useNativeToolTip(Object element) {
		return true;
	}

	@Override
	public String getToolTipText(Object element) {
		boolean saved = flipped;
		HistoryEntryModel h = (HistoryEntryModel) element;
		StringBuilder tt = new StringBuilder();
		// Each line is prefix, value and newline; the last line ends without one.
		tt.append(new StringBuilder(labels[0]).append(h.getLastRun()).append("\n").toString());
		tt.append(new StringBuilder(labels[1]).append(h.getProfileName()).append("\n")
				.toString());
		tt.append(new StringBuilder(labels[3]).append(h.getName())
				.append("\n").toString());
		tt.append(new StringBuilder(labels[2]).append(h.getGroupFilter()).toString());
		String s = tt.toString();
		if (saved) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
		return s;
	}

	@Override
	public int getToolTipStyle(Object element) {
		return 16777216;
	}

	@Override
	public Point getToolTipShift(Object object) {
		return new Point(5, 5);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		// Both times are in milliseconds: the tooltip appears after 100 and stays for 5000.
		return 100;
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		return 5000;
	}

	@Override
	public void update(ViewerCell cell) {
		boolean saved = flipped;
		String s = "";
		HistoryEntryModel h = (HistoryEntryModel) cell.getElement();
		// An index outside 0 to 4 leaves s empty, so the cell shows blank text.
		if (cell.getColumnIndex() == 0) {
			Date d = h.getLastRun();
			s = DateFormatter.Formats.format(d);
		}
		if (cell.getColumnIndex() == 1) {
			s = h.getType();
		}
		if (cell.getColumnIndex() == 2) {
			s = h.getProfileName();
		}
		if (cell.getColumnIndex() == 3) {
			s = h.getName();
		}
		if (cell.getColumnIndex() == 4) {
			s = h.getGroupFilter().toString();
		}
		cell.setText(s);
		if (AbstractItemModel.equalityToggle) {
			flipped = !saved;
		}
	}
}
