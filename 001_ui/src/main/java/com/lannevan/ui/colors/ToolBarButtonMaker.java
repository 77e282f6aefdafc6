/*
 * Creates ToolItems in two ways. A standalone item gets its own new flat toolbar, laid out in the
 * parent's grid. An action item is added to an existing toolbar with an image, a tooltip, and a
 * Runnable that runs on selection. Action items default to check style.
 */
package com.lannevan.ui.colors;

import com.lannevan.ui.tooltip.ToolItemTooltips;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ToolBarButtonMaker {

    public static ToolItem createToolItem( Composite parent) {
        return createToolItemWithStyle( parent, SWT.PUSH);
    }

    /**
     * Each call creates a separate toolbar that matches the parent's background and takes its
     * preferred size without grabbing extra space. Callers reach that toolbar through the item's
     * parent.
     */
    public static ToolItem createToolItemWithStyle(
         Composite parent,
        int style) {

        ToolBar toolbar = new ToolBar(parent, SWT.FLAT | SWT.HORIZONTAL | SWT.CENTER);
        toolbar.setBackground(parent.getBackground());
        ToolItem buttonItem = new ToolItem(toolbar, style);

        GridDataFactory.fillDefaults()
            .grab(false, false)
            .applyTo(toolbar);
        GridLayoutFactory.fillDefaults()
            .margins(0, 0)
            .applyTo(toolbar);

        return buttonItem;
    }

    public static ToolItem createActionItem(
         ToolBar toolbar,
         String tooltipText,
         Image image,
         final Runnable runnable) {

        return createActionItemWithStyle(
            toolbar, SWT.CHECK, tooltipText, image, runnable);
    }

    /**
     * A new ToolItemTooltips is created on the toolbar for each item. The runnable runs on every
     * selection event, so for check items it runs both when toggled on and when toggled off.
     */
    public static ToolItem createActionItemWithStyle(
         ToolBar toolbar,
        int style,
         String tooltipText,
         Image image,
         final Runnable runnable) {

        ToolItem buttonItem = new ToolItem(toolbar, style);

        new ToolItemTooltips(toolbar).setTooltip(buttonItem, tooltipText);

        buttonItem.setImage(image);
        buttonItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                runnable.run();
            }
        });

        return buttonItem;
    }
}
