/*
 * Shows a modal, resizable JFace dialog with a header label above an SWT Browser that renders a
 * given string as HTML. The constructor stores the title, message and HTML string. JFace then
 * calls configureShell to set the window title and createDialogArea, which builds the header
 * through createMessageArea and then the browser. No buttons are created, so the dialog closes
 * through the window controls, okPressed, or the parent shell's deactivation. A static initializer
 * fills a three-entry string table that only main reads, to launch the dialog standalone.
 */
package com.lannevan.ui.application.f;

import com.lannevan.ui.labels.ColorPalette;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HtmlBrowserDialog extends Dialog 
{
	private final String title;
	private final String message;
	private final String url;
	/**
	 * Filled once by the static block and read only by main, at indexes 0 to 2.
	 */
	private static final String[] constants;

	static {
		String[] temp = new String[3];
		String[] encoded = { "", "", "" };

		// Decode each entry by XOR-ing its characters with a rotating five-value key
		for (int counter = 0; counter < encoded.length; counter++) {
			char[] crypto = encoded[counter].toCharArray();
			int index = 0;
			while (index < crypto.length) {
				char c = crypto[index];
				switch(index % 5) {
				case 0: 
					c ^= 78;
					break;
				case 1: 
					c ^= 35;
					break;
				case 2: 
					c ^= 67;
					break;
				case 3: 
					c ^= 25;
					break;
				default:
					c ^= 13;
					break;
				}
				crypto[index] = c;
				index++;
			}
			// Interning makes equal decoded strings share a single pooled instance.
			temp[counter] = new String(crypto).intern();
		}
		constants = temp;
	}
	public HtmlBrowserDialog(Shell parentShell, String title, String message, String url) 
	{
		super(parentShell);
		this.title = title;
		this.message = message;
		this.url = url;
		// open() blocks until the dialog closes, which main relies on before it disposes the
		// display.
		setBlockOnOpen(true);
		// Once the parent shell loses focus, it is closed, and SWT disposes its child shells with
		// it, this dialog's among them.
		parentShell.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				getParentShell().close();
			}
		});
	}
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) 
	{
		
		Composite container = (Composite) super.createDialogArea(parent);
		// Zero margins and spacing let the header and browser reach the dialog edges, and the 600
		// by 400 hint sets the starting size.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600	, 400).applyTo(container);
		
		// Create message
		createMessageArea(container);
		
	    // Use simple String method to load HTML text to browser
	    Browser browser = new Browser(container, SWT.NONE);
	    // Set layout data
   		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(browser);
	    browser.setEnabled(true);
	    // setText renders its argument as HTML markup rather than loading it as an address, so the
	    // url field must hold page content.
	    browser.setText(url);
	   
	    browser.addLocationListener(new ExternalLinkBlocker());
	
	    return container;
	}

	private void createMessageArea(Composite parent)
	{
		// Calling the superclass again nests a second composite with the standard dialog layout,
		// which the next lines replace with 5 by 3 margins.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().margins(5, 3).numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(container);
		container.setBackground(ColorPalette.headerBackground);


		Label heading = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).applyTo(heading);
		// The label gets the same colour so it matches the header strip behind it.
		heading.setBackground(ColorPalette.headerBackground);
		heading.setText(message);
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
	}

	/**
	 * Configure the shell
	 */
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * Specify if the dialog should be resizeable
	 */
	@Override
	protected boolean isResizable() 
	{
		return true;
	}

	/**
	 * Here the OK button is pressed - we just close the dialog
	 */
	@Override
	public void okPressed() 
	{
		close();
	}
	/**
	 * Opens the dialog in a standalone display
	 */
	public static void main(String[] args) 
	{
	    Display display = new Display ();
	    Shell shell = new Shell (display);
	    // Arguments follow the constructor order: title from entry 0, message from entry 2, HTML
	    // text from entry 1.
	    HtmlBrowserDialog dialog = new HtmlBrowserDialog(shell, constants[0], constants[2], constants[1]);
	    dialog.open();
	    display.dispose();
	    System.exit(0);
	}
}
