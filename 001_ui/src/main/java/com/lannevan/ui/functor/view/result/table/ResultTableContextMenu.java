/*
 * Adds result-table actions to a context menu that send the selected row's content as a command to
 * an SSH console tab for that row's shell data source. onMenuShown disables both console items,
 * then enables them only for a single selected row whose data source is a ShellDataSource; 'Open'
 * also needs findConsoleTab to find an existing tab in the active MainTabFolder. Both selection
 * handlers read the selection again through getSelectedRow and pass the row content to appendText,
 * which puts labels[0] before it and calls executeCommand.
 */
package com.lannevan.ui.functor.view.result.table;

import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.d.b.TabItemSSHConsoleModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.ssh.view.SSHConsoleTab;
import com.lannevan.ui.table.TableContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ResultTableContextMenu extends TableContextMenu {

	private MenuItem openItem;
	private MenuItem openConsoleItem;
	private final Table table2;
	/**
	 * Menu texts decoded once when the class loads: index 0 is the prefix put before every command
	 * sent by appendText, index 1 the 'Open' item text and index 2 the open-console item text.
	 */
	private static final String[] labels =
  		new String[]{
  			decode(""),
  			decode(""),
  			decode(""),
  		};

	public ResultTableContextMenu( Table table ) {
		super(table);

		this.table2 = table;
		
		// The listener is registered before the items exist; onMenuShown checks openItem for null,
		// so it leaves the items alone until createMenuItems has run.
		attachMenuListener();
		createMenuItems();
	}

	// Strings are kept XOR-encrypted with a five-value key.
	private static String decode( String encoded ) {
		// Each character is XORed with the key for its position modulo 5, so index 7 uses 7 % 5 =
		// 2 and key 26; running the function twice gives back its input.
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0: key = 112; break;
				case 1: key = 81; break;
				case 2: key = 26; break;
				case 3: key = 54; break;
				default: key = 77; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private void attachMenuListener() {
		getMenu().addMenuListener(new MenuAdapter() {
			public void menuShown( MenuEvent e )  {
				onMenuShown(e);
			}
		});
	}

	private void createMenuItems() {

		Menu menu = getMenu();
		// Create 'Copy' items
		createCopyItem();
		addMenuItem();

		// Create 'Open' item
		openItem = new MenuItem(menu, SWT.PUSH);
		openItem.setText(labels[1]);
		openItem.setImage(ImageConstants.CONSOLE);
		openItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				onOpenSelected(e);
			}
		});
		
		// Create open console item
		openConsoleItem = new MenuItem(menu, SWT.PUSH);
		openConsoleItem.setText(labels[2]);
		openConsoleItem.setImage(ImageConstants.CONSOLE);
		openConsoleItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onOpenConsole(e);
			}
		});
	}

	/**
	 * Returns the row's DataUnit only when exactly one table row is selected; with no selection or
	 * several selected rows it returns null.
	 */
	private DataUnit getSelectedRow() {
		TableItem[] items = table2.getSelection();

		if ( items == null || items.length != 1 )
			return null;
		
		ResultEntry resultEntry = null;
		if ( items[0].getData() instanceof ResultEntry ) {
			resultEntry = (ResultEntry) items[0].getData();
		}
		
		return resultEntry.getDataUnit();
	}

	private void onMenuShown(MenuEvent e) {
		DataUnit row = getSelectedRow();
		
		// Both items start disabled each time the menu opens, so enabled state from an earlier
		// opening never carries over.
		if ( openItem != null ) {
			openItem.setEnabled(false);
			openConsoleItem.setEnabled(false);
		}
		// With no single selected row, both items stay disabled.
		if ( row == null ) return;
		
		/*
		 * For a row from a ShellDataSource: 'Open' is enabled only when a console tab
		 * for that data source already exists, the console item always.
		 */
		if ( openItem != null && row.getDataSource() instanceof ShellDataSource ) {
			ShellDataSource sourceDS = (ShellDataSource) row.getDataSource();
			openItem.setEnabled( findConsoleTab(sourceDS)!=null);
			openConsoleItem.setEnabled(true);
		}
	}
	
	/**
	 * Walks the active folder's tabs in order and returns the first SSHConsoleTab whose console
	 * data source equals the given one by equals, or null when none matches.
	 */
	public SSHConsoleTab findConsoleTab( ShellDataSource dataSource ) {
	
		for ( BaseTabItem tab : MainTabFolder.getActive().getTabs() ) {
			if ( tab instanceof SSHConsoleTab )
			{
				SSHConsoleTab c = (SSHConsoleTab) tab;
				
				if ( c.getConsole().getDataSource().equals(dataSource) ) 
					return c;
			}
		}
		
		return null;
	}
	
	/**
	 * Brings the existing console tab for the row's data source to the front and sends the row
	 * content to it; the menu enables this item only when such a tab was found when the menu
	 * opened.
	 */
	public void onOpenSelected(SelectionEvent e) {

		DataUnit item = getSelectedRow();
		if ( item.getDataSource() instanceof ShellDataSource ) {

			SSHConsoleTab consoleTab = findConsoleTab((ShellDataSource) item.getDataSource());
			MainTabFolder.getActive().setSelection(consoleTab);
			appendText(consoleTab, item.getContent());
		}
	}
	
	/**
	 * Always adds a new console tab for the row's data source, even when one already exists, then
	 * sends the row content to it.
	 */
	public void onOpenConsole(SelectionEvent e) {

		DataUnit item = getSelectedRow();
		if ( item.getDataSource() instanceof ShellDataSource ) {

			ShellDataSource dataSource = (ShellDataSource)item.getDataSource();
			
			TabItemSSHConsoleModel tabItemModel = new TabItemSSHConsoleModel( 
																						dataSource );
			SSHConsoleTab consoleTab = (SSHConsoleTab) MainTabFolder.getActive().addTab(tabItemModel);
			
			appendText(consoleTab, item.getContent());
		}
	}
	
	/**
	 * Concatenates labels[0] and the given text and runs the result as one command, so prefix P
	 * and content X run as PX.
	 */
	public void appendText(SSHConsoleTab consoleTab, String textToAppend ) {
		
		StringBuilder sb = new StringBuilder();
		sb.append( labels[0] );
		sb.append( textToAppend );
		String finalText = sb.toString();
		
		consoleTab.getConsole().executeCommand(finalText);
	}
	
}
