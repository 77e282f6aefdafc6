/*
 * Adds a push tool item that asks the view listener to find the previous filter match, and keeps
 * the item's enabled state in step with the model. The starting state comes from
 * model.getShowErrors. Later changes come from the bindings' expansion listener, which is removed
 * when the item is disposed. setListener has to be called before the first click, since the click
 * handler uses the listener field directly.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.tooltip.ToolItemTooltips;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.view.FindButtonId;
import com.lannevan.ui.functor.view.ViewListenable;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Button responsible for finding previous filter match.
 */
class PreviousFilterMatchButton {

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
                    key = 30;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] ^= key;
        }

        tooltip = new String(chars).intern();
    }

    private final PreferenceResultModel model;
    private final ToolBar toolBar;
    private ToolItem button;
    /**
     * Target of clicks; set through setListener and read on every selection.
     */
    ViewListenable listener;
    private ValueListener<Boolean> enabledListener;

    PreviousFilterMatchButton(PreferenceResultModel model, ToolBar toolBar) {
        this.model = model;
        this.toolBar = toolBar;

        createItem();
        attachSelectionListener();
        subscribeEnabled();
    }

    /**
     * Creates a toolbar item.
     */
    private void createItem() {
        button = new ToolItem(toolBar, SWT.PUSH);
        new ToolItemTooltips(toolBar).setTooltip(button, tooltip);
        button.setImage(ImageConstants.FIND_PREVIOUS_ICON);
        button.setHotImage(ImageConstants.FIND_PREVIOUS_HOT_ICON);
        // Initial state only; subscribeEnabled keeps it current afterwards, from expansion events
        // rather than from getShowErrors.
        button.setEnabled(model.getShowErrors());
    }

    /**
     * Attaches a selection listener on the button.
     */
    private void attachSelectionListener() {
        button.addSelectionListener(
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Passes the find-previous id to the view listener registered with
                    // setListener.
                    listener.addChangeListener(FindButtonId.BTN_ID_FIND_PREV);
                }
            }
        );
    }

    private void subscribeEnabled() {
        enabledListener = enabled -> {
            // An expansion event can arrive after the item is disposed; the check keeps setEnabled
            // from being called on it.
            if (!button.isDisposed()) {
                button.setEnabled(enabled);
            }
        };
        model.getBindings().addExpansionListener(enabledListener);

        // Removing the same listener instance on dispose stops the bindings from keeping a
        // reference to this button.
        button.addDisposeListener(
            e -> model.getBindings().removeExpansionListener(enabledListener)
        );
    }

    /**
     * Sets the view listener
     *
     * @param listener the view listener
     */
    void setListener(ViewListenable listener) {
        this.listener = listener;
    }

}
