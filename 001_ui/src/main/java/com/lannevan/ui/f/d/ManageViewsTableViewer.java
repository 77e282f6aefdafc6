/*
 * Shows the model's observable name list in a single-column, multi-select table with a visible
 * header. An ObservableListContentProvider binds the rows to that list, so each refresh of the
 * model shows up without calls from this class. A resize listener stretches the one column across
 * the table's width. Helper methods report the selection to the enclosing component.
 */
package com.lannevan.ui.f.d;

import com.lannevan.ui.table.AbstractTableView;
import com.lannevan.ui.f.c.ManageViewsModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class ManageViewsTableViewer extends AbstractTableView {

    /**
     * Set by the static block below and used as the column header.
     */
    private static final String columnTitle;

    static {
        // XOR-decodes the stored text
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        columnTitle = new String(chars).intern();
    }

    private final ModelHolder modelHolder = null;

    private final ManageViewsModel model;

    private TableViewerColumn nameColumn;

    /** Keeps the name column as wide as the table, less the vertical scroll bar. */
    private final ControlListener resizer = new ControlAdapter() {
        @Override
        public void controlResized(final ControlEvent e) {
            // Example: a client area 400 pixels wide with a visible 17-pixel bar gives 383. A
            // hidden or absent bar counts as 0, and the result is never below 0.
            final Rectangle area = getTable2().getClientArea();
            final ScrollBar bar = getTable2().getVerticalBar();
            final Point barSize = bar != null && bar.isVisible() ? bar.getSize() : new Point(0, 0);
            nameColumn.getColumn().setWidth(Math.max(area.width - barSize.x, 0));
        }
    };

    public ManageViewsTableViewer(final Composite parent, final ManageViewsModel model) {
        super(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        // Eclipse's Assert throws AssertionFailedException for a null model before any state is
        // set.
        Assert.isNotNull(model);
        this.model = model;
        getTable2().setHeaderVisible(true);
        // The column is created before the resizer is attached, since the resizer writes to
        // nameColumn.
        initColumns();
        loadData();
        getTable2().addControlListener(resizer);
        packColumns();
    }

    @Override
    protected void initColumns() {
        // 200 pixels is only the starting width; the resizer replaces it on the first resize.
        nameColumn = createColumn(columnTitle, 200);
    }

    @Override
    protected void loadData() {
        // The content provider is set before the input, because the viewer needs it to read the
        // input.
        getViewer().setContentProvider(new ObservableListContentProvider());
        getViewer().setInput(model.getObservableList());
    }

    public int getSelectionCount() {
        return getSelectionCount2();
    }

    /** The names of the selected views. */
    public List<String> getSelectedNames() {
        // Each element is cast to String, which holds because the input list holds names. A
        // selection that is not structured yields an empty list; otherwise the order follows the
        // selection.
        final List<String> names = new ArrayList<>();
        final ISelection selection = getViewer().getSelection();
        if (selection instanceof IStructuredSelection) {
            for (final Object name : ((IStructuredSelection) selection).toList()) {
                names.add((String) name);
            }
        }
        return names;
    }

    public void releaseResources() {
        // Skipped once the table is disposed, because calls on a disposed SWT widget throw
        // SWTException. Clearing the selection notifies any selection listeners still attached.
        if (!getTable2().isDisposed()) {
            getTable2().removeControlListener(resizer);
            getViewer().setSelection(StructuredSelection.EMPTY);
        }
    }
}
