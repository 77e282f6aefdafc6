/*
 * Adds a check-style tool item that turns auto-scroll on and off in the result model and mirrors
 * the model's state back onto the item. A click reads the item's selection, updates tooltip and
 * images, and writes the value to the model. When the bindings' enabled listener fires, the button
 * reads the model's value and pushes it onto the item. The item's enabled flag follows the model's
 * enabled state, and both listeners are removed when the item is disposed.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.tooltip.ToolItemTooltips;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.images.ImageConstants;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Button responsible for toggling between scroll and pause.
 */
class ScrollPauseToggleButton {

    private static final String pauseTooltip;
    private static final String resumeTooltip;
    /**
     * Holds decoded entries 2 to 4; updateAppearance uses tooltips[0] while scrolling and
     * tooltips[1] while paused, and createItem starts with tooltips[2].
     */
    private static final String[] tooltips;

    static {
        // xor-decode the tooltips
        String[] encoded = { "", "", "", "", "" };
        String[] decoded = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 58;
                        break;
                    default:
                        key = 47;
                        break;
                }
                // Each character is XORed with one of five keys chosen by its index modulo 5, the
                // same cycle for all five literals.
                chars[i] ^= key;
            }

            decoded[n] = new String(chars).intern();
        }

        resumeTooltip = decoded[0];
        pauseTooltip = decoded[1];
        tooltips = new String[] {
                decoded[2], decoded[3], decoded[4],
        };
    }

    final PreferenceResultModel model;
    private final ToolBar toolBar;
    ToolItem button;

    ScrollPauseToggleButton(PreferenceResultModel model, ToolBar toolBar) {
        this.model = model;
        this.toolBar = toolBar;

        createItem();
        attachSelectionListener();
        subscribe();
    }

    /**
     * Attaches a selection listener on the button.
     */
    private void attachSelectionListener() {
        button.addSelectionListener(
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // toggle scroll mode
                    boolean autoScroll = button.getSelection();
                    // On a click the item's own selection decides the value; the look is updated
                    // first, then the model receives it.
                    updateAppearance(autoScroll);
                    model.setAutoScroll(autoScroll);
                }

            }
        );
    }

    /**
     * Subscribe event listener.
     */
    private void subscribe() {
        /* when model's autoscroll changes */
        ValueListener<Boolean> autoScrollListener = value -> {

            // The listener ignores the value it receives and reads getAutoScroll from the model
            // instead.
            boolean autoScroll = model.getAutoScroll();
            button.setSelection(autoScroll);
            updateAppearance(autoScroll);
            model.setAutoScroll(autoScroll);
        };
        model.getBindings().addEnabledListener(autoScrollListener);

        /* when model's enabled status changes */
        ValueListener<Boolean> enabledListener = enabled -> button.setEnabled(enabled);
        model.getEnabledState().addListener(enabledListener);

        /* on dispose */
        button.addDisposeListener(e -> {
            model.getBindings().removeEnabledListener(autoScrollListener);
            model.getEnabledState().removeListener(enabledListener);
        });
    }

    /**
     * Enables/disables the button.
     *
     * @param enabled a value to set
     */
    public void setEnabled(boolean enabled) {
        // Sets the same flag that the model's enabled-state listener sets, so whichever call comes
        // last decides.
        button.setEnabled(enabled);
    }

    /**
     * Creates the button item.
     */
    private void createItem() {
        button = new ToolItem(toolBar, SWT.CHECK);
        // This tooltip is replaced at once by updateAppearance below, which chooses between
        // tooltips[0] and tooltips[1].
        new ToolItemTooltips(toolBar).setTooltip(button, tooltips[2]);
        button.setImage(ImageConstants.SCROLL_OFF_ICON);
        // The hot image is set only on systems other than Windows, here and in updateAppearance.
        if (!SystemUtils.IS_OS_WINDOWS) {
            button.setHotImage(ImageConstants.SCROLL_OFF_HOT_ICON);
        }
        // Selection and look start from the model's auto-scroll value; for example, true gives a
        // selected item showing SCROLL_ON_ICON.
        boolean autoScroll = model.getAutoScroll();
        button.setSelection(autoScroll);
        updateAppearance(autoScroll);
    }

    /**
     * Updates the button appearance.
     */
    final void updateAppearance(boolean autoScroll) {
        // set tooltip text
        String tooltipText = autoScroll ? tooltips[0] : tooltips[1];
        // Each call makes a new ToolItemTooltips helper and sets the tooltip on the same item.
        new ToolItemTooltips(toolBar).setTooltip(button, tooltipText);

        // update images
        button.setImage(autoScroll ? ImageConstants.SCROLL_ON_ICON : ImageConstants.SCROLL_OFF_ICON);
        if (!SystemUtils.IS_OS_WINDOWS) {
            button.setHotImage(autoScroll ? ImageConstants.SCROLL_ON_HOT_ICON : ImageConstants.SCROLL_OFF_HOT_ICON);
        }
    }

}
