/*
 * Hosts a Swing result table inside an SWT composite and keeps it in step with both the data set
 * and the data source's selected entry. attach embeds the Swing content and builds the table over
 * a ResultTableModel. Only after that does it wire the selection listeners, the observer, column
 * widths and the menu, because each of these needs the table to exist. Selection moves both ways:
 * table selection changes are pushed to the data source, data source changes come back through
 * selectEntry, and the selectionAdjusting flag stops the echo. Swing event handlers pass SWT work
 * to the SWT Display through syncExec or asyncExec.
 */
package com.lannevan.ui.table.a.d.b;

import com.lannevan.core.api.feedback.FeedbackKind;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.common.embed.HostedComposite;
import com.lannevan.ui.events.Platform;
import com.lannevan.ui.common.observer.EntryObserver;
import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.table.columns.ColumnWidths;
import com.lannevan.ui.table.actions.RemoveSelectedAction;
import com.lannevan.ui.table.contextmenu.ColumnDescriptor;
import com.lannevan.ui.table.contextmenu.ResizeTracker;
import com.lannevan.ui.table.contextmenu.SelectColumnsMenu;
import com.lannevan.ui.table.contextmenu.TableContextMenu;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.editor.JResultTable;
import com.lannevan.ui.table.editor.ResultCellRenderer;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * An SWT-managed Swing table viewer that displays the results in tabular form.
 */
@SuppressWarnings( "serial" )
public class SwingTableViewer extends TableContextMenu implements HostedComposite {

        /**
         * Switched off while a column is shown or hidden and switched back on afterwards, so that
         * changing widths in code is kept apart from resizing done by the user.
         */
        private final ResizeTracker columnGuard = new ResizeTracker();
        private ResultTableModel tableModel;
        private JResultTable table;
        private EntryObserver<ResultEntry> entryListener;
        /**
         * True only while onSelectionChanged is pushing the table's selection to the data source,
         * so the observer callback it triggers does not reselect rows in the table.
         */
        private boolean selectionAdjusting;
        private JScrollPane scrollPane;

        private static final String feedbackMessage;

        static {
                // the message text is stored XOR-encoded
                final char[] chars = "".toCharArray();
                // Each character is XORed with a key that repeats every five positions, chosen by
                // the index modulo 5, so index 5 uses the same key as index 0.
                for ( int i = 0; i < chars.length; i++ ) {
                        final int key;
                        switch ( i % 5 ) {
                                case 0:
                                        key = 20;
                                        break;
                                case 1:
                                        key = 100;
                                        break;
                                case 2:
                                        key = 93;
                                        break;
                                case 3:
                                        key = 118;
                                        break;
                                default:
                                        key = 64;
                                        break;
                        }
                        chars[ i ] = (char) ( chars[ i ] ^ key );
                }
                feedbackMessage = new String( chars ).intern();
        }

        @Override
        public void attach( final Composite parent ) {
                // The embedded composite is made from this viewer's own Swing content, which
                // includes the scroll pane that the table is added to below.
                final Composite composite = Platform.embedSwing( parent, parent.getDisplay(), this );
                // Spans two grid columns and grabs space in both directions, so the table fills
                // the rest of the parent's grid layout.
                GridDataFactory.fillDefaults().span( 2, 1 ).grab( true, true ).applyTo( composite );

                setControl( composite );

                // initialise table
                initTable();
                scrollPane.getViewport().add( table );
                // The initial selection scrolls into view. Later updates that come through the
                // observer do not scroll.
                selectEntry( this.getDataSource().getSelectedEntry(), true );

                installSelectionListeners();
                subscribeEntryChanges();

                ColumnWidths.restoreColumnWidths( table );
                buildMenu();
        }

        public JComponent createScrollPane() {
                scrollPane = new JScrollPane();
                scrollPane.getViewport().setBackground( Color.WHITE );
                return scrollPane;
        }

        private void initTable() {
                /*
                 * The heart of our solution here lies in the delegation of the work required to translate from DataSet to TableModel
                 */
                final DataSet model = getDataSet();
                // The selection helper is passed in as the model's column provider, so column
                // count and names follow its hidden-column list.
                this.tableModel = new ResultTableModel( model, getSelectionHelper() );

                // listener to monitor our data changes and forward the changes to the UI
                final MixedDataModelChangeListener modelListener = new MixedDataModelChangeListener( model, this.tableModel );
                // The data set sends its changes to this listener, which then updates the table
                // model. The same listener is also handed to the table below.
                model.addChangeListener( modelListener );

                // Any table model event leads to an SWT refresh that runs later on the display
                // thread, not inside the Swing callback.
                this.tableModel.addTableModelListener( ( x ) -> scheduleRefresh() );
                table = new JResultTable( tableModel, Optional.of( modelListener ), Optional.empty() );

                final ResultCellRenderer cellRenderer = new ResultCellRenderer( this.getSearchModel().getDisplaySettings(), this.getDataSource(), true );
                table.setDefaultRenderer( TableRow.class, cellRenderer );
                // The editor is built with getControl(), which attach sets before it calls
                // initTable; calling initTable earlier would give the editor no SWT control.
                table.setDefaultEditor( TableRow.class, new DetailsCellEditor( this.getControl(), this.getSearchModel(), this.getDataSource() ) );

                installKeyListener();
                installHeaderListener();
        }

        private void installKeyListener() {
                table.addKeyListener( new KeyAdapter() {
                        @Override
                        public void keyPressed( final KeyEvent e ) {
                                handleDeleteKey( e );
                        }
                } );
        }

        private void installHeaderListener() {
                table.getTableHeader().addMouseListener( new MouseAdapter() {
                        @Override
                        public void mousePressed( final MouseEvent e ) {
                                handleHeaderPress( e );
                        }
                } );
        }

        private void handleHeaderPress( final MouseEvent e ) {
                if ( SwingUtilities.isRightMouseButton( e ) ) {
                        final Display display = Display.getDefault();
                        // syncExec blocks the Swing event thread until the SWT display thread has
                        // built and shown the column-selection menu.
                        display.syncExec( () -> {
                                new SelectColumnsMenu().createMenu( getControl(), SwingTableViewer.this ).setVisible( true );
                        } );
                }
        }

        private void handleDeleteKey( final KeyEvent e ) {
                if ( e.getKeyCode() == KeyEvent.VK_DELETE ) {
                        // Editing stops before removal so that an open editor is not left on a row
                        // that may be deleted.
                        table.stopEditing();
                        removeSelectedWithConfirm();
                }
        }

        private void removeSelectedWithConfirm() {
                final Display display = Display.getDefault();
                display.syncExec( () -> {
                        // While removal is blocked for the current results, the user gets an info
                        // message and nothing is removed.
                        if ( getSearchModel().getResultState().isRemovalBlocked() ) {
                                final String msg = feedbackMessage;
                                StatusController.getInstance().report( FeedbackKind.INFO_FEEDBACK, getSearchModel(), msg );
                        } else {
                                new RemoveSelectedAction( SwingTableViewer.this ).run();
                        }
                } );
        }

        @SuppressWarnings( "synthetic-access" )
        @Override
        public void populateMenu( final Menu menu ) {
                table.addMouseListener( new MouseAdapter() {
                        @Override
                        public void mousePressed( final MouseEvent e ) {
                                handleContextMenu( e, menu );
                        }
                } );
        }

        private void handleContextMenu( final MouseEvent e, final Menu menu ) {
                if ( SwingUtilities.isRightMouseButton( e ) ) {
                        // A row being edited takes priority over the clicked row, so the menu acts
                        // on the row whose editor was open.
                        int row = table.getEditingRow();
                        if ( row < 0 ) {
                                row = table.rowAtPoint( e.getPoint() );
                        }
                        table.stopEditing();

                        // A right-click on an unselected row selects only that row, while a
                        // right-click inside an existing multi-row selection keeps that selection.
                        if ( !table.isRowSelected( row ) ) {
                                table.setRowSelectionInterval( row, row );
                        }

                        final Display display = Display.getDefault();
                        display.syncExec( () -> {
                                menu.setVisible( true );
                        } );
                }
        }

        /* Provides an internal approach for selecting an entry in the set */
        private void selectEntry( final ResultEntry entry, final boolean scroll ) {
                if ( selectionAdjusting ) { // we're processing an independent change
                        return;
                }
                // A null entry, or one the table cannot select, ends with the selection cleared.
                if ( entry != null ) {
                        final boolean success = table.selectEntry( entry, scroll );
                        if ( success ) {
                                return;
                        }
                }
                table.clearSelection();
        }

        private void installSelectionListeners() {
                table.getSelectionModel().addListSelectionListener( ( e ) -> onSelectionChanged( e ) );
                // A click on the area around the table, such as the empty viewport below the last
                // row, clears the data source's selection.
                table.getParent().addMouseListener( new MouseAdapter() {
                        @Override
                        public void mouseClicked( final MouseEvent e ) {
                                SwingTableViewer.this.getDataSource().setSelectedEntry( (ResultEntry) null );
                        }
                } );
        }

        private void onSelectionChanged( final ListSelectionEvent e ) {
                // Intermediate events during a drag are skipped, and only the final selection is
                // pushed. With nothing selected, getSelectedRow gives -1, so the pushed entry
                // comes from entryAt(-1).
                if ( !e.getValueIsAdjusting() ) {
                        selectionAdjusting = true;
                        try {
                                final int selectedRow = table.getSelectedRow();
                                final ResultEntry entry = this.tableModel.entryAt( selectedRow );
                                this.getDataSource().setSelectedEntry( entry );
                        } finally {
                                // The flag is cleared in finally so that an exception thrown by a
                                // listener cannot leave selectEntry ignoring every later change.
                                selectionAdjusting = false;
                        }
                }
        }

        private void subscribeEntryChanges() {
                // The listener is kept in a field so that reset can remove the same instance
                // later.
                this.entryListener = ( entry ) -> selectEntry( entry, false );
                this.getDataSource().getSelectionObservers().addObserver( this.entryListener );
        }

        @Override
        public void reload() {

        }

        @Override
        public void onFilterEvent( final FilterEventType type ) {
                // When the filter changes, editing stops first and all rows are reloaded. The
                // selected entry is then found again at its new position and scrolled to, because
                // a row index from before the change may no longer point to it.
                if ( ( type == FilterEventType.FILTER_CHANGED ) || ( type == FilterEventType.FILTER_MODE_CHANGED ) ) {
                        table.stopEditing();
                        this.tableModel.fireTableDataChanged();
                        selectEntry( this.getDataSource().getSelectedEntry(), true );
                        scheduleRefresh();
                }
        }

        private void scheduleRefresh() {
                final Display display = Display.getDefault();
                display.asyncExec( () -> getViewerComponent().refresh() );
        }

        @Override
        public void setFilter( final String filter, final boolean enabled ) {}

        @Override
        public int getFirstRow() {
                return 0;
        }

        @Override
        public int getLastRow() {
                return 0;
        }

        @Override
        public int getSelectedCount() {
                return 0;
        }

        @Override
        public void selectRow( final int index ) {}

        @Override
        public void scrollToRow( final int row ) {}

        @Override
        public TableRow getSelectedRow() {
                // The table's selected view index is turned back into a TableRow through the data
                // set.
                return this.getDataSet().getViewRow( table.getSelectedRow() );
        }

        @Override
        public TableRow[] getRows() {
                final int[] selectedRows = table.getSelectedRows();
                final TableRow[] result = new TableRow[selectedRows.length];
                // Each selected view index maps to one TableRow, in the same order that
                // getSelectedRows returns them.
                for ( int i = 0; i < result.length; i += 1 ) {
                        result[ i ] = this.getDataSet().getViewRow( selectedRows[ i ] );
                }
                return result;
        }

        @Override
        public void addRow( final TableRow row ) {}

        @Override
        public boolean isRowVisible( final int index ) {
                return false;
        }

        @Override
        public int getTotalCount() {
                return table.getSelectedRow();
        }

        @Override
        public void setPageSize( final int pageSize ) {}

        @Override
        public List<String> getVisibleColumns() {
                return table.headerNames();
        }

        @Override
        public List<String> getAllColumns() {
                return table.visibleHeaderNames();
        }

        @Override
        public boolean isColumnVisible( final int index ) {
                return table.isColumnVisible( index );
        }

        @Override
        public void setBusyWith( final boolean busy, final Runnable onBusy ) {}

        @Override
        public void clearSelection() {}

        @Override
        public void selectAll() {}

        public void onActivate() {}

        public void onDeactivate() {}

        public boolean hasSelection() {
                return false;
        }

        @Override
        public boolean hasFilter() {
                return false;
        }

        @Override
        public void reset() {
                // The observer is removed before the parent resets, so the data source no longer
                // calls selectEntry on this viewer.
                this.getDataSource().getSelectionObservers().removeObserver( this.entryListener );
                super.reset();
        }

        @Override
        public void setColumnVisible( final String header, final boolean visible ) {
                toggleColumn( header, visible );
                refreshListeners();
        }

        @Override
        public void setVisibleColumns( final List<String> headers ) {
                // Goes through every known column descriptor, showing the ones named in headers
                // and hiding the rest. Headers that match no column are ignored.
                for ( final ColumnDescriptor cd : ColumnWidths.COLUMNS ) {
                        final String header = cd.getHeader();
                        final boolean visible = headers.contains( header );
                        toggleColumn( header, visible );
                }
        }

        private void toggleColumn( final String header, final boolean visible ) {
                final Optional<TableColumn> column = table.findColumnByHeader( header );
                column.ifPresent( ( c ) -> setColumnShown( c, visible ) );
        }

        private void setColumnShown( final TableColumn column, final boolean visible ) {
                columnGuard.setResizing( false );
                try {
                        // A column counts as visible when its maximum width is above zero, so a
                        // change is made only when the requested state differs from the current
                        // one.
                        final boolean visibleNow = column.getMaxWidth() > 0;
                        if ( visible != visibleNow ) {
                                if ( visible ) {
                                        // Width for a column that is shown again comes from
                                        // ColumnWidths for that header and the selection helper.
                                        final int width = ColumnWidths.widthFor( column.getHeaderValue().toString(), getSelectionHelper() );
                                        table.showColumn( column, width );
                                } else {
                                        table.hideColumn( column );
                                }
                        }
                } finally {
                        columnGuard.setResizing( true );
                }
        }

}
