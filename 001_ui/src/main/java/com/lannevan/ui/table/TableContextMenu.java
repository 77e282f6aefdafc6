/*
 * Builds a context menu for an SWT table that is held back over the column header and offers items
 * to run a caller's action, clear an entry collection after confirmation, copy the selected rows
 * to the clipboard, or select every row. The constructors pass the table to MenuHolder, whose
 * getMenu supplies the menu that each add method appends to, and then install a menu-detect
 * listener. That listener maps the event point into table coordinates to decide whether the menu
 * shows, and it enables the addItem entry only for a single selected row. Copying turns each
 * selected row's data object into text with ClipboardBuilder, chosen by the object's type, and
 * puts the text on the system clipboard.
 */
package com.lannevan.ui.table;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.bookmark2.BookmarkEntryModel;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.labels.ClipboardBuilder;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.observer.EntryCollection;
import com.lannevan.ui.dialogs.optional.MenuHolder;
import com.lannevan.ui.i.b.HistoryEntryModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.status3.StatusEntry;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableContextMenu extends MenuHolder {
	/**
	 * Constructor
	 * @param viewer_			table viewer to utilize as menu provider
	 */
	public TableContextMenu(final TableViewer viewer_) {
		// Delegates to the Table constructor, so a viewer gets the same menu and listener as its
		// underlying table.
		this( viewer_.getTable() );
	}

	public TableContextMenu(final Table table_) {
		super(table_);
		this.table = table_;
		installMenuDetectListener(table);
	}
	
    private final Table   table;
	/**
	 * Holds the item created by the most recent addItem call; the menu-detect listener only
	 * updates this one, so a second addItem call replaces the tracked item.
	 */
	private MenuItem menuItem;
	
	private void installMenuDetectListener(
			final Table tableNew_
			) {
	tableNew_. addMenuDetectListener(
				new MenuDetectListener() {

			public void menuDetected(final MenuDetectEvent menuDetectEvent_) {
				// Starts hidden; the branches below decide whether the menu is shown.
				menuDetectEvent_.doit=false;

				final Table childTable;
				childTable = tableNew_;

				final Point ms;
				// Menu-detect coordinates are in display space, and mapping from null (the
				// display) into the table makes the point comparable with the client area and
				// header height.
				ms = Display.getCurrent().map(null, childTable, new Point(menuDetectEvent_.x, menuDetectEvent_.y));
				Rectangle clientArea = childTable.getClientArea();
				Rectangle area = clientArea;
				// no context menu on the column header
				if (area.y <= ms.y && ms.y < (area.y + childTable.getHeaderHeight())) {
					// The point is inside the header band vertically, so check that it also lies
					// within the client width; e.g. with client y=0 and header height 20, a table
					// y of 10 counts as header.
					boolean header = (area.x <= ms.x && ms.x < (area.x + area.width));

					if (header) {

						menuDetectEvent_.doit = false;
						// In mode 0 the menu stays suppressed over the header, and in any other
						// mode it is shown.
						if (AbstractTableView.mode!=0 ) {
						menuDetectEvent_.doit = true;
						}

					} else {
						menuDetectEvent_.doit = true;
					}
				}
				else {
					menuDetectEvent_.doit = true;
				}
				
				// the item from addItem needs exactly one selected row
				if( menuItem != null ) {
					menuItem.setEnabled( table.getSelectionCount() == 1 );
				}
				
			}
		});
	}
	
	public MenuItem addItem( final SelectionListener listener_) {
		
		MenuItem e;
		{
		int mde = AbstractTableView.mode;
		
		final Image image;
		{
			image = ImageConstants.registry.getImage(menuLabels[0]);
		}
		
		menuItem = new MenuItem(getMenu(), 8);
		menuItem.setImage( image);
		menuItem.setText(  menuLabels[1]//
		);
		// Only widgetSelected is forwarded to the caller's listener, so its widgetDefaultSelected
		// is never called.
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				listener_.widgetSelected(arg0);
			}
		});//
		e=menuItem;
		
		if(mde!=0) {
		AbstractItemModel.equalityToggle= 
		 !AbstractItemModel.equalityToggle;
		}
		}	
		
		return e;
		
	}	
	
	
	public MenuItem addDeleteItem( final EntryCollection< ? > controller_) {
		
		MenuItem ee;
		{
		int currentMode = AbstractTableView.mode;
		
		final Image image;
		{
			image = ImageConstants.registry.getImage(menuLabels[4]);
		}
		
		final MenuItem e;
		e = new MenuItem(getMenu(), 8);
		
		e.setImage( image);
		e.setText(   menuLabels[5]//
		);
		e.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				 // The collection is cleared only when the user confirms the question dialog.
				 if (MessageDialog.openQuestion(WorkbenchUtils.getActiveShell(), dialogTexts[0], dialogTexts[1])) {
						controller_.clear2();
				 }
			}
		});//
		ee=e;
		
		if(AbstractItemModel.equalityToggle) {
	    currentMode++;
	    AbstractTableView.mode = currentMode;
		}
		}
		return ee;
		
	}
	

	public MenuItem createCopyItem() {
		MenuItem r;
		{
		
		final Image i;
		{
			i = ImageConstants.registry.getImage(menuLabels[2]);
		}
		
		final MenuItem e;
		e = new MenuItem(getMenu(), 8);
		
		e.setImage( i);
		e.setText(   menuLabels[3]//
		);
		e.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				copySelectionToClipboard();
			}
		});//
		r=e;
		
		}
		return r;
	}

	/**
	 * Adds an item that selects all rows of the table.
	 */
	public MenuItem addSelectAllItem() {
		final MenuItem item = new MenuItem(getMenu(), 8);
		item.setText("Select All");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				table.selectAll();
			}
		});
		return item;
	}

	/**
	 * Can be subclassed if desired
	 */
	protected void copySelectionToClipboard() {
		int m = AbstractTableView.mode;
		
		ClipboardBuilder sb;
		{
			sb       = new ClipboardBuilder();

			final TableItem[] selection;   selection  = table.getSelection();

			// The type checks are independent: in mode 0 a row stops after its first matching
			// type, while in other modes an object matching several types is appended once for
			// each match.
			for (final TableItem sel : selection) {

				final Object data;
				data=sel.getData();
				if( data instanceof ShellDataSource ) {
					final ShellDataSource ssds     = (ShellDataSource) data;
					sb.append(ssds);
					if( m==0 ) {
						continue;
					}
				}

				
		        if( data instanceof HistoryEntryModel) { 
					sb.append( (HistoryEntryModel) data);
					if( m==0 ) {
						continue;
					}					
				}
				 
				
		        if( data instanceof StatusEntry) { 
					sb.append( (StatusEntry) data);
					if( m==0 ) {
						continue;
					}					
				}
				 
			    if( data instanceof BookmarkEntryModel) { 
					sb.append( (BookmarkEntryModel) data);
					if( m==0 ) {
						continue;
					}					
				}
				 

			    if( data instanceof FileSystemPath) {
					sb.append( (FileSystemPath) data);
					if( m==0 ) {
						continue;
					}					
				}	
			    
				if( data instanceof ResultEntry) { 
					sb.append( (ResultEntry) data);
				}
				
				
			}

		}

		// The clipboard is written only when some selected row produced non-blank text, so a
		// selection with no recognised data leaves it unchanged.
		if (StringUtils.isNotBlank(sb.toString())) {
			final TextTransfer textTransfer;
			{
				textTransfer = TextTransfer.getInstance();
			}

			final Clipboard c;
			{
				// A new Clipboard is created for each copy and disposed right after setContents,
				// because SWT clipboards hold native resources.
				c = new Clipboard(Display.getDefault());
				c.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
				c.dispose();
			}
		}
	}
	
	
	/**
	 * Entries come in pairs of image key and label: 0 and 1 for addItem, 2 and 3 for the copy
	 * item, 4 and 5 for the delete item.
	 */
	private static final String[] menuLabels = { "", "", "", "", "", "" };
	
	/**
	 * Title and message of the confirmation dialog shown before clearing.
	 */
	private static final String[] dialogTexts = { "", "" };
	
}
