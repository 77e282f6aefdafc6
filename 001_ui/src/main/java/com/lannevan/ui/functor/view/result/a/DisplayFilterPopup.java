/*
 * Abstract dialog that opens as a bordered pop-up under a table column or another control and
 * closes itself when focus leaves it. Subclasses supply the body through fillArea, and there are
 * no buttons. configureShell wires activate and deactivate listeners on the shell and its parent.
 * The opened and platformFlag fields they share decide when a deactivation should close the
 * pop-up.
 */
package com.lannevan.ui.functor.view.result.a;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract
class DisplayFilterPopup extends Dialog {
	
	private final Composite parentControl;
	private final TableColumn column;
	/**
	 * This is set by the first activation or deactivation; until then, a deactivation of the
	 * pop-up does not close it.
	 */
	private boolean opened;
	private boolean platformFlag;
	private Listener deactivateListener;

	public DisplayFilterPopup(Table parentControl, TableColumn column) {
		
		super(parentControl.getShell());
		
		this.parentControl = parentControl;
		this.column = column;
		
		setShellStyle(SWT.NO_FOCUS | SWT.ON_TOP | SWT.BORDER | SWT.RESIZE);
	}

	public DisplayFilterPopup(Composite parentControl) {
		
		super(parentControl.getShell());
		
		this.parentControl = parentControl;
		this.column = null;
		
		setShellStyle(SWT.NO_FOCUS | SWT.ON_TOP | SWT.BORDER | SWT.RESIZE);
	}

	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 70;
				break;
			case 1:
				key = 99;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 32;
				break;
			default:
				key = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		GridLayoutFactory.fillDefaults().applyTo(parent);
		// Requests a 230 by 190 pixel area that grows with the shell.
		GridDataFactory.fillDefaults().hint(230, 190).grab(true, true).applyTo(parent);
		
		fillArea(parent);
		
		return parent;
	}

	@Override
	protected Control createContents(Composite parent) {
		
		// The standard dialog contents go inside an extra bordered composite, which is returned as
		// the contents control.
		Composite area = new Composite(parent, SWT.BORDER);
		area.setLayout(new GridLayout());
		
		super.createContents(area);
		
		GridLayoutFactory.fillDefaults().applyTo(area);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(area);
		return area;
	}

	protected Point getInitialLocation(Point initialSize) {
	
		Rectangle parentBounds = parentControl.getBounds();
		Point location = parentControl.toDisplay(parentBounds.x, parentBounds.y);
		int cursorX = location.x;
		
		// compute the table cursor
		if (parentControl instanceof Table) {
			TableColumn[] columns = ((Table) parentControl).getColumns();
			// Adds up the widths of the columns left of the target. For example, widths 100 and 80
			// before the third column give cursorX + 180. A null or absent column adds every
			// width.
			for (TableColumn tableColumn : columns) {
				if (tableColumn.equals(column)) break;
				cursorX += tableColumn.getWidth();
			}
		}
		
		// Places the pop-up 22 pixels below the control's top edge.
		return new Point(cursorX, location.y + 22);
	}

	
	
	public abstract void fillArea(Composite parent);



	
	@Override
	protected void configureShell(Shell shell) {
		
		shell.addListener(SWT.Deactivate, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				
				if (opened) {
					
					// The pop-up closes only on its own shell's deactivation, and not while it has
					// child shells open.
					if (event.widget == getShell()) {
						
						if (getShell().getShells().length == 0) {
							
							cancelPressed();
							
							close();
							
							return;
						}
					}
				}
				
				opened = true;
			}
		});
		shell.addListener(SWT.Activate, new Listener() {
			
			private final String platformName = decode("");
			
			@Override
			public void handleEvent(Event e) {
				
				if ((e.widget == getShell()) && getShell().getShells().length == 0) {
					
					opened = true;
					// platformFlag becomes true on any platform other than the one named by
					// platformName.
					platformFlag = !platformName.equals(SWT.getPlatform());
				}
			}
		});
		
		// hook up a listener for the parent's deactivation
		if ((getShellStyle() & SWT.ON_TOP) != 0) {
			
			if (shell.getParent() != null) {
				deactivateListener = event -> {
					
					// A parent deactivation closes the pop-up only once platformFlag is set.
					// Otherwise it copies opened into platformFlag, so after the pop-up has
					// opened, the next parent deactivation closes it.
					if (platformFlag) {
						close();
						return;
					}
					
					platformFlag = opened;
				};
				shell.getParent().addListener(SWT.Deactivate, deactivateListener);
				// Unhooks the parent listener on disposal, so the parent keeps no listener for a
				// disposed pop-up.
				shell.addListener(SWT.Dispose, event -> shell.getParent().removeListener(SWT.Deactivate, deactivateListener));
			}
		}
		
		super.configureShell(shell);
	}

	/**
	 * The popup has no button bar.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}
}
