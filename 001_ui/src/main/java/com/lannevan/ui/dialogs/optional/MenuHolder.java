/*
 * Creates an SWT pop-up Menu on a given control and appends separator items to it on request; it
 * also carries the static toggleFlag that the optional dialogs read and flip.
 */
package com.lannevan.ui.dialogs.optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuHolder {
    private Menu menu;

   public static boolean toggleFlag;

    public MenuHolder(Control attachingControl){
        menu = new Menu(attachingControl);
        
    }

    public Menu getMenu() {
        return menu;
    }

    public void addMenuItem() {
        new MenuItem(this.menu, SWT.SEPARATOR);
       
    }
}
