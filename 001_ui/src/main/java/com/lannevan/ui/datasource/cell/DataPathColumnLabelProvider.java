/*
 * Supplies text, icons and foreground colour for one column of a data-path table; the column index
 * is fixed per instance. update passes each cell to the inner styler, which gets text from
 * getColumnText, picks an icon from the path's autofind result and greys out disabled paths before
 * the superclass paints. Indexes 0 to 7 map to enabled state, profile name, data source
 * description, full path, encoding, entry delimiter, date format and column delimiter.
 */
package com.lannevan.ui.datasource.cell;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.PathCellStyler;
import com.lannevan.ui.profiles.table.ProfileColumns;
import com.lannevan.ui.splitformat.SplitStrategyDescriber;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class DataPathColumnLabelProvider extends StyledCellLabelProvider implements ProfileColumns {

	private static final String headerLabel = decode("");

	/**
	 * Fixed texts read by index in getColumnText: 4 and 1 for the enabled and disabled states, and
	 * 0, 2 and 3 as fallbacks when a path has no split strategy.
	 */
	private static final String[] labels = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};

	/**
	 * Used only to look up the profile-name column.
	 */
	private final ProfilesModel profiles;
	/**
	 * The column this instance renders; it selects both the text in getColumnText and the icon in
	 * applyHint.
	 */
	private final int column;
	/**
	 * A single styler per provider, reused for every cell.
	 */
	private final DataPathCellUpdate cellUpdate = new DataPathCellUpdate();

	public DataPathColumnLabelProvider(ProfilesModel profiles, int column) {
		this.profiles = profiles;
		this.column = column;
	}

	/*
	 * Reverses the repeating five-value XOR applied to the stored strings.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 111;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void update(ViewerCell cell) {
		// Decoration runs first, so the text, image and foreground are already set on the cell
		// when super.update runs.
		cellUpdate.decorate(cell);
		super.update(cell);
	}

	/**
	 * Elements that are not DataPath, and any index outside 0 to 7, yield an empty string; index 1
	 * returns null when no profile owns the path.
	 */
	public String getColumnText(Object element, int index) {
		if (!(element instanceof DataPath))
			return "";

		DataPath path = (DataPath)element;
		if (index == 0) {
			return path.isEnabled() ? labels[4] : labels[1];
		} else if (index == 1) {
			DataProfile profile = profiles.getProfileForPath(path);
			return (profile == null) ? null : profile.getName();
		} else if (index == 2) {
			return path.getDataSourceDescription();
		} else if (index == 3) {
			return path.toString();
		} else if (index == 4) {
			return path.getEncoding();
		} else if (index == 5) {
			// Each column that depends on the strategy falls back to a fixed label when the
			// strategy is null, so the describer is never given null.
			if (path.getStrategy() == null) {
				return labels[0];
			}
			return SplitStrategyDescriber.describeEntryDelimiter(path.getStrategy(), true);
		} else if (index == 6) {
			if (path.getStrategy() == null) {
				return labels[2];
			}
			return SplitStrategyDescriber.describeDateFormat(path.getStrategy());
		} else if (index == 7) {
			if (path.getStrategy() == null) {
				return labels[3];
			}
			return SplitStrategyDescriber.describeColumnDelimiter(path.getStrategy());
		}
		return "";
	}

	/**
	 * Overrides PathCellStyler hooks using the outer provider's column and getColumnText.
	 */
	private class DataPathCellUpdate extends PathCellStyler {

		@Override
		protected void applyDetails(ViewerCell cell, FileSystemPath path) {
			// Column 0 gets no text from here; its icon from applyHint shows the enabled state
			// instead.
			if (column != 0)
				cell.setText(formatPath(path));
		}

		@Override
		protected String formatPath(FileSystemPath path) {
			// The FileSystemPath is passed on as-is, so getColumnText returns "" unless it is also
			// a DataPath.
			return getColumnText(path, column);
		}

		@Override
		protected void applyHint(ViewerCell cell, FileSystemPath path) {
			boolean verbose = BaseTooltipProvider.verbose;
			
			AutofindResult result = path.getAutofindResult();
			Image icon = null;
			
			// Column 0 shows enabled or disabled; columns 3, 4 and 6 show a problem icon for path
			// problems, an encoding mismatch and a date-format mismatch; column 5 warns about the
			// entry delimiter. Any other case leaves null, which clears the image.
			if (column == 0) {
				icon = path.isEnabled() ? ImageConstants.ENABLED : ImageConstants.DISABLED;
			} else if (column == 3) {
				if (result.hasPathsProblems())
					icon = ImageConstants.PROBLEM;
			} else if (column == 4) {
				if (result.isEncodingMismatch())
					icon = ImageConstants.PROBLEM;
			} else if (column == 5) {
				if (result.isEntryDelimiterTooLong() || result.isStrategyEntryDelimiterMismatch())
					icon = ImageConstants.WARNING;
			} else if (column == 6) {
				if (result.isStrategyDateFormatMismatch())
					icon = ImageConstants.PROBLEM;
			}
			
			// On Linux the Linux image replaces whatever icon was chosen, in every column.
			if (SystemUtils.IS_OS_LINUX)
				icon = ImageConstants.LINUX;
			// While equalityToggle is set, the shared verbose flag flips on every call, so its
			// value alternates as cells are redrawn.
			if (AbstractItemModel.equalityToggle) {
				verbose = !verbose;
				BaseTooltipProvider.verbose = verbose;
			}
			
			cell.setImage(icon);
		}

		@Override
		public void afterDecorate(ViewerCell cell, FileSystemPath path) {
			// Disabled paths are drawn in palette colour 16; null restores the table's default
			// foreground.
			Color foreground = path.isEnabled() ? null : ColorPalette.getColor(16);
			cell.setForeground(foreground);
		}
	}
}
