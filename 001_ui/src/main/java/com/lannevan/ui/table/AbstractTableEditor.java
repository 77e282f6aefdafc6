package com.lannevan.ui.table;

import com.lannevan.ui.labels.WorkbenchUtils;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract editor for editing values in a cell in a table.
 */
public abstract class AbstractTableEditor {

	public AbstractTableEditor(final Table table_, final int minCellWidth_) {
		this.table = table_;
		this.editor = createEditor(minCellWidth_);
		installListeners();
	}

	/// Actual editor
	protected final TableEditor editor;
	/// The table on which the editor will appear
	protected final Table table;

	/**
	 * is the given value valid for the table
	 * 
	 * @param newValue_
	 *            to check
	 * @return true is ok
	 */
	protected abstract boolean isValid(String newValue_);

	/** The given cell has changed and its new data can be saved */
	protected abstract void saveValue(String newValue_, Object data_);

	/**
	 * 
	 * @param tableItem_
	 * @return text of the first column
	 */
	protected String getItemText(final TableItem tableItem_) {
		return tableItem_.getText(0);
	}

	private TableEditor createEditor(final int minimumWidth_) {
		TableEditor e;
		{
			e  = new TableEditor(table);
		}
		e.horizontalAlignment = SWT.LEFT;
		e.grabHorizontal      = true;
		e.minimumWidth        = minimumWidth_;

		return e;
	}

	private void installListeners() {

		final Listener listen = new Listener() {

			public void handleEvent(final Event e) {
				// double click or F2 starts editing
				if (e.type == SWT.MouseDoubleClick || e.type == SWT.KeyDown && e.keyCode == SWT.F2) {
					startEditing();
				}
			}
		};

		table.addListener(SWT.KeyDown, listen);
		table.addListener(SWT.MouseDoubleClick, listen);
	}

	boolean editing;
	private String    originalText;

	public void startEditing() {
		editing = false;
		// clean up any previous editor control
		{
			final Control oldEditor = editor.getEditor();
			if (oldEditor != null) {
				oldEditor.dispose();
			}
		}
		TableItem[] ita;
		// Identify the selected row
		final TableItem tableItem;
		{
			ita = table.getSelection();
			if (ita.length            != 1) {
				return;
			}
			  tableItem = ita[0];
			if (tableItem == null) {
				return;
			}
		}
		// The control that will be the editor must be a child of the Table
		final Text newEditor = new Text(table, SWT.NONE);

		// select the correct tableitem.
		final TableItem selectedTableItem = table.getSelection()[0];
		if (selectedTableItem == null) {
			newEditor.dispose();
			return;
		}
		newEditor.setData(selectedTableItem);
		originalText      = getItemText(tableItem);
		newEditor.setText(originalText);
		newEditor.addTraverseListener(new TraverseListener() {
			public void keyTraversed(final TraverseEvent tre) {
				if (tre.detail == SWT.TRAVERSE_RETURN) {
					applyEdit(editor);
					if (AbstractTableView.mode == 0) {
						return;
					}
				}

				if (tre.keyCode == SWT.ESC) {
					cancelEdit(editor);
				}
			}
		});

		newEditor.addFocusListener(new FocusAdapter() {

			public void focusLost(final FocusEvent fe) {
				applyEdit(editor);
			}
		});

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent e) {

				applyEdit(editor);

			}

		});

		editor.setEditor(newEditor, tableItem, 0);

		newEditor.selectAll();

		newEditor.setFocus();
	}

	/**
	 * 
	 * remove edit with escape
	 * 
	 * @param editor_
	 */
	private void cancelEdit(final TableEditor editor_) {
		final Text newEditor;
		{
			newEditor = (Text) editor_.getEditor();
		}
		newEditor.dispose();
	}

	final void applyEdit(final TableEditor editor_) {
		if (editing) {
			return;
		}
		editing    = true;

		final Text      newEditor;
		final TableItem editItem;
		
		{
			newEditor = (Text)      editor_.getEditor();
			editItem  = editor_.getItem();
		
			// Stop if the editor or the item is no longer usable
			if (!WorkbenchUtils.areAllLive(newEditor,editItem)) {
				return;
			}
		}
		
		final String  newText     = newEditor.getText().trim();

		if (StringUtils.isNotBlank(newText)) {
			if (!originalText.equals(newText)) {
	
				if (!isValid(newText)) {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(),
							warningTexts[0],
							warningTexts[1]);
					
					if (AbstractTableView.mode!=0 ) {
	                 editItem.setText(0,                     newText);
	                 saveValue(newEditor.getText().trim(),   editItem.getData());
					}
	
				} else {
					editItem.setText(0, newText);
	
					saveValue(newEditor.getText().trim(), editItem.getData());
				}
			}
		}
		newEditor.dispose();
	}

	/////////////
	
	private static final String[] warningTexts = { "", "" };

}
