/*
 * Table viewer of the data paths of the profile selected in the profiles model, with eight
 * label-provided columns and editing support on the first. It registers a listener on the model's
 * selection and resets its input on each change. The listener is removed when the table is
 * disposed. getSelectedPaths, getPaths and getSources return the same list, and refreshItem and
 * ensureItemData do the same work. selectPaths reloads the table and reselects rows by UUID.
 */
package com.lannevan.ui.profiles.table;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.c.SourcesContextMenu;
import com.lannevan.ui.datasource.cell.DataPathColumnLabelProvider;
import com.lannevan.ui.datasource.cell.PathProblemsTooltipProvider;
import com.lannevan.ui.datasource.cell.TableCellIconTooltipHandler;
import com.lannevan.ui.profiles.ImportListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table of the data paths (sources) of the profile selected in the profiles model.
 */
public class SourcesTableViewer extends TableViewer implements ProfileColumns {

	/** Whether the table edits a saved profile or a temporary one (which shows no profile column). */
	public enum Style {
		/**
		 * TEMPORARY_PROFILE hides the Profile column.
		 */
		PERMANENT_PROFILE, TEMPORARY_PROFILE
	}

	/**
	 * The constructor loop indexes HEADERS and WIDTHS by each column constant from COLUMN_0 to
	 * COLUMN_7, so both arrays must hold eight entries in column order.
	 */
	private static final String[] HEADERS = { "", "Profile", "Source", "Path", "Encoding", "Entry delimiter",
			"Date format", "Column delimiter" };

	private static final int[] WIDTHS = { 26, 120, 120, 280, 70, 110, 120, 110 };

	private final ProfilesModel profiles;

	/**
	 * Kept in a field so that the same instance can be removed when the table is disposed.
	 */
	private final IValueChangeListener selectionListener = event -> showSelectedProfile();

	public SourcesTableViewer(final Composite parent, final ProfilesModel profiles, final ImportListener listener,
			final Style style) {
		super(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		this.profiles = profiles;
		getTable().setHeaderVisible(true);
		getTable().setLinesVisible(true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(getTable());

		// Counts from COLUMN_0 to COLUMN_7 inclusive, so the columns are created in constant order
		// and their indices match the label providers' column numbers.
		for (int column = COLUMN_0; column <= COLUMN_7; column++) {
			final TableViewerColumn viewerColumn = new TableViewerColumn(this, SWT.LEFT);
			viewerColumn.getColumn().setText(HEADERS[column]);
			viewerColumn.getColumn().setWidth(WIDTHS[column]);
			viewerColumn.setLabelProvider(new DataPathColumnLabelProvider(profiles, column));
			if (column == COLUMN_0) {
				// Only the first column gets editing support.
				viewerColumn.setEditingSupport(new CheckboxEnabledEditingSupport(this, profiles, listener));
			}
			if (column == COLUMN_1 && style == Style.TEMPORARY_PROFILE) {
				// Zero width without resizing hides the column from the user. The column still
				// exists, so the indices of later columns stay the same.
				viewerColumn.getColumn().setWidth(0);
				viewerColumn.getColumn().setResizable(false);
			}
		}
		setContentProvider(new ProfilePathsProvider());
		new DataPathComparator(this, COLUMN_3, true, COLUMN_2, true, new DataPathColumnLabelProvider(profiles, COLUMN_3));
		new TableCellIconTooltipHandler(getTable()).registerHandler(COLUMN_3, new PathProblemsTooltipProvider());
		getTable().setMenu(new SourcesContextMenu(this, profiles, listener).getMenu());

		profiles.getListeners().addSelectionListener(selectionListener);
		// Unregistering on dispose stops the model from calling into a disposed viewer.
		getTable().addDisposeListener(event -> profiles.getListeners().removeSelectionListener(selectionListener));
		// Fills the table with the profile that is already selected.
		showSelectedProfile();
	}

	private void showSelectedProfile() {
		// Guards against setting input on a disposed table, which SWT would reject.
		if (!getTable().isDisposed()) {
			setInput(profiles.getSelectedProfile());
		}
	}

	public TableViewer getViewer() {
		return this;
	}

	public Table getTableControl() {
		return getTable();
	}

	public int getSelectionCount() {
		return getTable().getSelectionCount();
	}

	/** The selected data paths, in table order. */
	public List<DataPath> getSelectedPaths() {
		final List<DataPath> paths = new ArrayList<>();
		// The cast holds because ProfilePathsProvider puts only the profile's data paths into the
		// table.
		for (final Object element : ((IStructuredSelection) getSelection()).toList()) {
			paths.add((DataPath) element);
		}
		return paths;
	}

	public List<DataPath> getPaths() {
		return getSelectedPaths();
	}

	public List<DataPath> getSources() {
		return getSelectedPaths();
	}

	/** Redraws the row from the path it shows. */
	public void refreshItem(final TableItem item) {
		if (item.getData() != null) {
			// Passing null properties makes the viewer update every column of that element.
			update(item.getData(), null);
		}
	}

	public void ensureItemData(final TableItem item) {
		refreshItem(item);
	}

	/** Shows no paths. */
	public void clear() {
		setInput(null);
	}

	/** Reloads the paths of the selected profile and selects the given ones. */
	public void selectPaths(final List<DataPath> paths) {
		// The table is reloaded first so that its items show the current paths. Matching by UUID
		// then finds a row even when the given DataPath is another object for the same path.
		showSelectedProfile();
		final List<Object> selected = new ArrayList<>();
		for (final TableItem item : getTable().getItems()) {
			for (final DataPath path : paths) {
				if (item.getData() instanceof DataPath && ((DataPath) item.getData()).getUuid().equals(path.getUuid())) {
					selected.add(item.getData());
				}
			}
		}
		// The second argument scrolls the selection into view. Given paths without a row are
		// dropped silently.
		setSelection(new StructuredSelection(selected), true);
	}

	/** The data paths of the profile given as input. */
	private static final class ProfilePathsProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(final Object input) {
			// Null or any non-profile input gives an empty table, which is how clear() shows
			// nothing.
			return input instanceof DataProfile ? ((DataProfile) input).getDataPaths().toArray() : new Object[0];
		}
	}
}
