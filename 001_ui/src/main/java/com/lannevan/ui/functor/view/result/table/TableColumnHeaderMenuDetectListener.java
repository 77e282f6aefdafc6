/*
 * Shows a check menu of columns when the table header is right-clicked, so the user can hide or
 * restore columns. buildMenu creates one check item per existing column, labelled with its header
 * text and checked when the column's stored width is positive; each item's listener restores its
 * column to a saved width or collapses it to 0 and makes it non-resizable. menuItems starts with
 * every item: hiding a column removes its entry, showing one puts it back, and when a single entry
 * remains that item is disabled. menuDetected maps the event point into the table and opens the
 * menu only for points in the header band.
 */
package com.lannevan.ui.functor.view.result.table;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnHeaderMenuDetectListener implements MenuDetectListener {

  private ResultTableViewer viewer;
	private Table table;
	private Menu headerMenu;	
	/**
	 * Keyed by header text, so two columns with the same text share one entry.
	 */
	final Map<String, MenuItem> menuItems = new HashMap<String, MenuItem>();
	private static final String widthKey = decode("");
	

	public TableColumnHeaderMenuDetectListener( ResultTableViewer resultTableViewer ) {
		
		table = resultTableViewer.getTable();
		viewer = resultTableViewer;
		
		buildMenu();
	}

	// Strings are kept XOR-encrypted with a five-value key.
	private static String decode( String encoded ) {
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0: key = 76; break;
				case 1: key = 86; break;
				case 2: key = 43; break;
				case 3: key = 122; break;
				default: key = 106; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// Same scheme as decode, with the key of the item listener's string.
	private static String decodeItemKey( String encoded ) {
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0: key = 34; break;
				case 1: key = 15; break;
				case 2: key = 82; break;
				case 3: key = 83; break;
				default: key = 1; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	private void buildMenu() {
		headerMenu = new Menu(table);
		
		for ( int i = 0; i < table.getColumnCount(); ++i ) {
			TableColumn col = table.getColumn(i);
			MenuItem item = new MenuItem(headerMenu, SWT.CHECK);
			item.setText( col.getText() );
			// Each column must already hold an Integer under widthKey; the menu is built once, so
			// columns added later get no item.
			int width = (int)col.getData(widthKey);
			
			// A positive width checks the item and 0 leaves it unchecked.
			boolean doHide = width > 0;
			item.setSelection( doHide );
			menuItems.put( item.getText(), item );
			addItemListeners(col, item);
		}
	}



	private void addItemListeners( final TableColumn column, final MenuItem item ) {
		SelectionAdapter selectionListener = new SelectionAdapter() {
			
			// Names the column data slot holding the width restored when the item is checked
			// again.
			private final String savedWidthKey = decodeItemKey("");

			@Override
			public void widgetSelected(SelectionEvent e) {

				if ( item.getSelection() ) {

					// A single remaining entry was disabled as the only one left, so it is enabled
					// again before this item joins it.
					if ( menuItems.size() == 1 ) 
						menuItems.values().iterator().next().setEnabled( true );
					
					menuItems.put( item.getText(), item );
					column.setResizable(true);
					int reqSize = (int) column.getData(savedWidthKey);
					column.setWidth(reqSize);
					
					// Outside detailed mode showing ends here; in detailed mode execution falls
					// through to the hide steps, so the column collapses again right after being
					// restored.
					if ( !ResultTableViewer.detailedMode ) 
						return;
				}
				
				// With three entries, hiding one leaves two, both still enabled; hiding another
				// leaves one, which is then disabled.
				menuItems.remove( item.getText() );
				column.setResizable( false );
				column.setWidth(0);
				if ( menuItems.size() == 1 ) 
					menuItems.values().iterator().next().setEnabled( false );
				
			}
		};
		
		
		
		DisposeListener disposelistener = new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				item.removeSelectionListener( selectionListener );
			}
		};
		
		item.addSelectionListener( selectionListener );
		item.addDisposeListener( disposelistener );
	}

	@Override
	public void menuDetected(MenuDetectEvent e) {
		// Menu-detect coordinates are in display space, and map with a null source converts them
		// to the viewer control's coordinates so they can be compared with the client area.
		final Point point = Display.getCurrent().map(null,
				viewer.getControl(), new Point( e.x, e.y ));

		final Rectangle clientArea = table.getClientArea();
		// The header band spans the client area's width and runs for the header height starting at
		// clientArea.y.
		final boolean headerClicked = (clientArea.y <= point.y)
				&& (point.y < (clientArea.y + table.getHeaderHeight()))
				&& (clientArea.x <= point.x)
				&& (point.x < (clientArea.x + clientArea.width));

		// Nothing happens when the menu is already showing or the click was below the header.
		if ( headerClicked && !headerMenu.getVisible() ) {
			headerMenu.setVisible( true );
		} 
  }
}
