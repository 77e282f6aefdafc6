/*
 * Defines the table's default column layout and keeps each column's width in the Eclipse instance
 * preferences, under a node named after DataModelViewerComponent. defaultColumns builds the
 * descriptor list once at class load. The two restoreColumnWidths overloads, one for SWT tables
 * and one for Swing tables, apply saved widths and then attach listeners. Those listeners write
 * any later non-zero width back under the column's header text. widthFor reads the same keys and
 * falls back to the descriptor defaults, so all paths share one preference node and one naming
 * scheme.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.table.contextmenu.ColumnDescriptor;
import com.lannevan.ui.table.contextmenu.TableLabelProvider;
import com.lannevan.ui.table.editor.JResultTable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.osgi.service.prefs.BackingStoreException;

public class ColumnWidths {

	/**
	 * NAMES must stay declared above COLUMNS, because defaultColumns reads it during static
	 * initialisation. EMPTY and ZERO can sit lower only because they are compile-time constants
	 * and are inlined.
	 */
	private static final String[]	NAMES = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	public static final List<ColumnDescriptor> COLUMNS = defaultColumns();

	private ColumnWidths() {
		// Class constants only
	}

	/**
	 * With a column offset of 1, an untitled zero-width column is put first, so the five titled
	 * columns land at positions 1 to 5 instead of 0 to 4. The list is wrapped unmodifiable because
	 * it is shared through COLUMNS.
	 */
	private static List<ColumnDescriptor> defaultColumns() {
		final List<ColumnDescriptor> columns = new ArrayList<>();
		if (UIUtils.getColumnOffset() == 1) {
			columns.add(new ColumnDescriptor(EMPTY, ZERO, SWT.LEFT));
		}
		columns.add(new ColumnDescriptor(NAMES[4],	120, SWT.LEFT));
		columns.add(new ColumnDescriptor(NAMES[5],	 80, SWT.LEFT));
		columns.add(new ColumnDescriptor(NAMES[2],	300, SWT.LEFT));
		columns.add(new ColumnDescriptor(NAMES[1],	100, SWT.LEFT));
		columns.add(new ColumnDescriptor(NAMES[3],	160, SWT.LEFT));
		return Collections.unmodifiableList( columns );
	}

	/**
	 * Returns a new mutable list on each call, dropping only the descriptors whose name is exactly
	 * the empty string.
	 */
	public static List<ColumnDescriptor> visibleColumns() {
		return ColumnWidths.COLUMNS.stream().filter(ColumnWidths::hasTitle).collect(Collectors.toList());
	}
	
	private static final String EMPTY = "";
	private static final int ZERO = 0;


	private static boolean hasTitle(final ColumnDescriptor column) {
		// StringUtils.equals is null-safe, so a descriptor with a null name counts as titled and
		// is kept.
		if (StringUtils.equals(ColumnWidths.EMPTY, column.getName())) {
			return false;
		}
		return true;
	}

	/**
	 * Each column's stored width is looked up by its header text, with the current width as the
	 * default, so an unsaved column keeps its size.
	 */
	public static void restoreColumnWidths(final Table table) {
		final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode( DataModelViewerComponent.class.getName() );
		for (final TableColumn tableColumn: table.getColumns()) {
			tableColumn.setWidth(prefs.getInt( tableColumn.getText(),  tableColumn.getWidth()));
			// The listener is added after setWidth, so applying the restored width does not
			// immediately write it back.
			tableColumn.addListener(SWT.Resize, ColumnWidths::saveColumnWidth);
	    }

	}

	private static void saveColumnWidth(final Event event) {
		final TableColumn tableColumn = (TableColumn) event.widget;
		final int curWidth = tableColumn.getWidth();
		// A width of zero is never stored, so a collapsed or hidden column keeps its last saved
		// width.
		if (curWidth != ZERO) {
			final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode( DataModelViewerComponent.class.getName() );
			prefs.putInt( tableColumn.getText(), curWidth );
			try {
				// flush writes the value through to the backing store. A BackingStoreException is
				// swallowed, which leaves the value only in memory for this session.
				prefs.flush();
				prefs.sync();
			} catch (final BackingStoreException e) {
				//NOP
			}
		}
	}

	public static void restoreColumnWidths(final JResultTable table) {
		final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode( DataModelViewerComponent.class.getName() );
		for (final javax.swing.table.TableColumn tableColumn: table.allColumns()) {
			final String key = tableColumn.getHeaderValue().toString();
			int curWidth = prefs.getInt( key,  tableColumn.getWidth());
			tableColumn.setPreferredWidth(curWidth);
			tableColumn.setWidth(curWidth);
			// A Swing TableColumn fires property changes for more than width, so any of them
			// triggers a save of the current width.
			tableColumn.addPropertyChangeListener(event -> saveColumnWidth(event));
		}
	}

	private static void saveColumnWidth(final PropertyChangeEvent event) {
		final javax.swing.table.TableColumn tableColumn = (javax.swing.table.TableColumn) event.getSource();
		final int curWidth = tableColumn.getWidth();
		if (curWidth != ZERO) {
			final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode( DataModelViewerComponent.class.getName() );
			prefs.putInt( tableColumn.getHeaderValue().toString(), curWidth );
			try {
				prefs.flush();
				prefs.sync();
			} catch (final BackingStoreException e) {
				//NOP
			}
		}
	}

	/**
	 * A stored value of -1 stands for "not saved". For example, with no entry for a column, the
	 * width comes from the matching descriptor in labels, such as 300. A stored -1 would be
	 * treated the same way.
	 */
	public static int widthFor(final String name, final TableLabelProvider labels) {
		final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode( DataModelViewerComponent.class.getName() );
		int curWidth = prefs.getInt( name, -1 );
		if (curWidth == -1) {
			curWidth = findDefaultWidth(name, labels);
		}
		return curWidth;
	}

	private static int findDefaultWidth(final String name, final TableLabelProvider labels) {
		for (final ColumnDescriptor column: labels.getColumns()) {
			if (name.equals( column.getName() )) {
				return column.getWidth();
			}
		}
		// Reached when no descriptor in labels has this name. A null name fails earlier, on
		// name.equals.
		throw new IllegalArgumentException(NAMES[0] + name);
	}
	
	// Strings are stored XOR-masked with a five-character key
	private static String decode(final String value) {
		// The key is picked by position modulo 5, so characters 0, 5, 10 and so on share one key.
		// Applying the same XOR twice returns the input, and the result is interned.
		final char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			final int key;
			switch (index % 5) {
				case 0:
					key = 108;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 99;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}	

	
	
}
