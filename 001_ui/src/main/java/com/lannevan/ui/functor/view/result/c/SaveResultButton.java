/*
 * Adds a push tool item with save icons that, when clicked, posts a SAVE_RESULTS action event on
 * the EventBus. It holds no model and no enabled state, so the item stays enabled and the saving
 * itself is left to whatever handles that event.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.tooltip.ToolItemTooltips;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Button responsible for saving the results.
 */
class SaveResultButton {

    /**
     * Tooltip text, built once when the class loads by XORing each character of a literal with a
     * key that cycles through five values by index modulo 5.
     */
    private static final String tooltip;

    static {
        // xor-decode the tooltip
        char[] chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] ^= key;
        }

        tooltip = new String(chars).intern();
    }

    private final ToolBar toolBar;
    private ToolItem button;

    SaveResultButton(ToolBar toolBar) {
        this.toolBar = toolBar;
        // The item has to exist before attachSelectionListener runs, since that method uses
        // button.
        createItem();
        attachSelectionListener();
    }

    /**
     * Creates a toolbar item.
     */
    private void createItem() {
        button = new ToolItem(toolBar, SWT.PUSH);
        new ToolItemTooltips(toolBar).setTooltip(button, tooltip);
        button.setImage(ImageConstants.SAVE_ICON);
        button.setHotImage(ImageConstants.SAVE_HOT_ICON);
    }

    /**
     * Attaches a selection listener on the button.
     */
    private void attachSelectionListener() {
        button.addSelectionListener(
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // A new event is posted on each click; nothing here waits for the save or
                    // checks its outcome.
                    EventBus.post(new ActionEvent(ActionType.SAVE_RESULTS));
                }
            }
        );
    }

}
