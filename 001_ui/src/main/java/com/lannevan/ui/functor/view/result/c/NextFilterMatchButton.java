/*
 * Adds a push tool item that asks the view listener to find the next filter match, and keeps the
 * item's enabled state in step with the model. The starting state comes from model.getShowTrace.
 * Later changes come from the bindings' visibility listener, which is removed when the item is
 * disposed. setListener has to be called before the first click, since the click handler uses the
 * listener field directly.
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
 * Button responsible for finding next filter match.
 */
class NextFilterMatchButton {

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
                    key = 112;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 39;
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

    NextFilterMatchButton(PreferenceResultModel model, ToolBar toolBar) {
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
        button.setImage(ImageConstants.FIND_NEXT_ICON);
        button.setHotImage(ImageConstants.FIND_NEXT_HOT_ICON);
        // Initial state only; subscribeEnabled keeps it current afterwards.
        button.setEnabled(model.getShowTrace());
    }

    /**
     * Attaches a selection listener on the button.
     */
    private void attachSelectionListener() {
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes the find-next id to the view listener registered with setListener.
                listener.addChangeListener(FindButtonId.BTN_ID_FIND_NEXT);
            }
        });
    }

    private void subscribeEnabled() {
        enabledListener = enabled -> {
            // A visibility event can arrive after the item is disposed; the check keeps setEnabled
            // from being called on it.
            if (!button.isDisposed()) {
                button.setEnabled(enabled);
            }
        };
        model.getBindings().addVisibilityListener(enabledListener);

        // Removing the same listener instance on dispose stops the bindings from keeping a
        // reference to this button.
        button.addDisposeListener(
            e -> model.getBindings().removeVisibilityListener(enabledListener)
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
