/*
 * Supplies labels, icons and row colours for a results table whose rows are SplitEntry objects,
 * and describes its columns through the shared ColumnWidths list. Column indices are shifted by
 * UIUtils.getColumnOffset, matching the optional leading blank column in ColumnWidths. Row colour
 * combines the level's background colour, when colouring by level is on, with selection and mark
 * state taken from the DataSet filter state. The column registry decides whether the level icon
 * sits in the name column or the description column.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.events.LogLevelTypeImageRegistry;
import com.lannevan.ui.shared.util.ColorUtils;
import com.lannevan.ui.shared.util.TextFormatter;
import com.lannevan.ui.shared.util.TextUtils;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.table.contextmenu.ColumnDescriptor;
import com.lannevan.ui.table.contextmenu.ContextMenuHost;
import com.lannevan.ui.table.contextmenu.TableLabelProvider;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.filter.FilterState;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ResultLabelProvider extends StyledCellLabelProvider implements ITableLabelProvider, TableLabelProvider {

	private static final int MAX_TEXT_LENGTH = 250;

	public static final String NAME_KEY        = decode("");
	
	public static final String TYPE_KEY        = decode("");
	public static final String ID_KEY          = decode("");
	public static final String TIME_KEY        = decode("");
	public static final String SOURCE_KEY      = decode("");
	
	/**
	 * With an offset of 1, the indices run from COL_ENTRY_ID = 1 to COL_TIMESTAMP = 5. With an
	 * offset of 0, they run from 0 to 4.
	 */
	public static final int COL_ENTRY_ID       =  0 + UIUtils.getColumnOffset();
	public static final int COL_NAME           =  1 + UIUtils.getColumnOffset();
	public static final int COL_DESCRIPTION    =  2 + UIUtils.getColumnOffset();
	public static final int COL_SOURCE         =  3 + UIUtils.getColumnOffset();
	public static final int COL_TIMESTAMP      =  4 + UIUtils.getColumnOffset();
	
	/**
	 * Equals COL_DESCRIPTION, so the column count reported below is 2 with offset 0 and 3 with
	 * offset 1.
	 */
	private static final int DEFAULT_HEIGHT    =  COL_DESCRIPTION;

	private final LogLevelTypeImageRegistry  levels;
	/**
	 * Looked up from the registry once, when the provider is constructed, and cast to the
	 * controller type.
	 */
	private final UserPreferencesController  preferences = (UserPreferencesController) ApplicationRegistry.get(UserPreferencesController.class);
	private final TabItemSearchModel searchModel;
	private final DataSet 		viewModel;
	private final ContextMenuHost columnRegistry;

	private static final String[] KEYS = { decode(""), decode(""), decode(""), decode(""), decode(""),
										   decode(""), decode(""), decode(""), decode(""), decode("") };
	
	public ResultLabelProvider(final TabItemSearchModel searchModel, final DataSet viewModel, final ContextMenuHost columnRegistry) {
		this.searchModel = searchModel;
		this.viewModel = viewModel;
		this.columnRegistry = columnRegistry;
		this.levels = LogLevelTypeImageRegistry.getInstance();
	}
	
	@Override
	public boolean isLabelProperty(final Object element, final String property) {
		return false;
	}

	@Override
	public void removeListener(final ILabelProviderListener listener) {
	}
	
	@Override
	public Image getColumnImage(final Object element, final int columnIndex) {
		// The level icon sits in the name column if visible, else in the description column
		final int logColumnIndex = columnRegistry.isColumnVisible(COL_NAME) ? COL_NAME : COL_DESCRIPTION;
		if (columnIndex == logColumnIndex) {
			// The element is cast unchecked, so a non-SplitEntry row reaching the icon column
			// throws ClassCastException.
			final String levelId = ((SplitEntry) element).getLevel().getImageKey();
			return levels.get(levelId);
		}
		return null;
	}

	
	@Override
	public Color getRowColor( final TableRow row, final boolean selected ) {
		final FilterState filterState = viewModel.getFilterState();
		final boolean filtered = filterState.isFiltered();
		Color rowColor = null;
		final SplitEntry splitEntry = row.getEntry();
		// The level colour is only the starting value and may be replaced below. When colouring by
		// level is off, it starts as null.
		if ( searchModel.getOptions().isColorByLevel() ) {
			rowColor = ColorUtils.parse(splitEntry.getLevel().getStyle().getBgColor());
		}
		
		// Selection and marks only matter while filtering is active. For example, an active,
		// unfiltered, marked and unselected row gets MARKED. An active and filtered row gets
		// SELECTED or keeps its level colour.
		if ( filterState.isActive() ) {
			if (selected) {
				rowColor = ColorUtils.SELECTED;
			} else if (!filtered) {
				// Marked rows are highlighted only while no filter is applied
				if (row.isMarked()) {
					rowColor = ColorUtils.MARKED;
				}
			}
		}
		return rowColor;
	}
	
	@Override
	public String getColumnText(final Object element, final int columnIndex) {
		// Each index maps to one SplitEntry field, and the description is cut to MAX_TEXT_LENGTH
		// characters.
		if (element instanceof SplitEntry) {
			final SplitEntry entry = (SplitEntry) element;
			if (columnIndex == COL_ENTRY_ID) {
				return TextFormatter.format(preferences, entry);
			} else if (columnIndex == COL_NAME) {
				return entry.getLevel().getName();
			} else if (columnIndex == COL_DESCRIPTION) {
				return TextUtils.truncate(entry.getDescription(), MAX_TEXT_LENGTH);
			} else if (columnIndex == COL_SOURCE) {
				return entry.getSource().getName();
			} else if (columnIndex == COL_TIMESTAMP) {
				return entry.getSource().getDescription();
			}
		}
		// Returned both for non-SplitEntry elements and for a SplitEntry with an index outside the
		// five known columns.
		return element.getClass().getName();

	}

	
	@Override
	public Image getImage(final Object element) {
		return null;
	}

	@Override
	public String getText(final Object element) {
		if (element instanceof SplitEntry) {
			return ((SplitEntry) element).getDescription();
		}
		return element.getClass().getName();
	}

	@Override
	public List<ColumnDescriptor> getColumns() {
		return ColumnWidths.COLUMNS;
	}

	@Override
	public List<ColumnDescriptor> getHiddenColumns() {
		// Keeps the descriptors with positive width, so the zero-width leading column is left out.
		return ColumnWidths.COLUMNS.stream().filter(column -> column.getWidth() > 0).collect(Collectors.toList());
	}
	
	
	@Override
	public int getColumnCount() {
		// Returns DEFAULT_HEIGHT rather than the size of getColumns.
		return DEFAULT_HEIGHT;
	}
	
	
	@Override
	public String formatValue(final String oldKey) {
		// Five fixed key pairs are checked in turn, and the first match wins. A null or unknown
		// key matches none of them and gives null.
		if (KEYS[9].equals(oldKey)) {
			return KEYS[5];
		}
		if (KEYS[6].equals(oldKey)) {
			return KEYS[0];
		}
		if (KEYS[1].equals(oldKey)) {
			return KEYS[2];
		}
		if (KEYS[3].equals(oldKey)) {
			return KEYS[7];
		}
		if (KEYS[8].equals(oldKey)) {
			return KEYS[4];
		}
		return null;
	}
	
	// Strings are stored XOR-masked with a five-character key
	private static String decode(final String value) {
		// Uses its own five position keys, so strings masked for ColumnWidths.decode do not decode
		// correctly here.
		final char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			final int key;
			switch (index % 5) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 13;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}



}
