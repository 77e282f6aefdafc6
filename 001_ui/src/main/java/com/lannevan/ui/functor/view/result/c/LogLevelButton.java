/*
 * Builds a toolbar action item that opens a log-level popup and keeps the item's selection and
 * icon in step with whether the search filter model has inactive entries. The constructor creates
 * the item, subscribes to the model's result changes and refreshes once, so the icon is right
 * before any event arrives. A click opens a popup on levels copied from a clone of the model. The
 * levels are written back with setEntries unless the popup returns CANCEL.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.colors.ToolBarButtonMaker;
import com.lannevan.ui.functor.model.LogLevelItem;
import com.lannevan.ui.functor.model.SearchFilterModel;
import com.lannevan.ui.images.ImageConstants;

import java.util.Set;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A Log Level button that creates a popup upon request
 */
class LogLevelButton {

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
                    key = 46;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] ^= key;
        }

        tooltip = new String(chars).intern();
    }

    private final SearchFilterModel model;
    private final ToolBar toolBar;
    private final ToolItem button;

    /**
     * Creates a new instance of this class
     *
     * @param model   the model
     * @param toolBar the toolBar
     */
    LogLevelButton(SearchFilterModel model, ToolBar toolBar) {
        this.model = model;
        this.toolBar = toolBar;

        this.button = ToolBarButtonMaker.createActionItem(
                this.toolBar,
                tooltip,
                ImageConstants.LOG_LEVEL_ICON,
                () -> { openPopup(); });

        subscribeState();
        refreshState();
    }

    /**
     * Subscribe to state changes of the model.
     */
    private void subscribeState() {
        ValueListener<SearchFilterModel> listener = obj -> {
            refreshState();
        };
        model.addResultsListener(listener);
        // The listener is removed when the toolbar is disposed, not when the item is, so the model
        // stops calling refreshState once the toolbar is gone.
        toolBar.addDisposeListener(event -> model.removeResultsListener(listener));
    }

    private void openPopup() {
        // Refreshing first makes the item's look match the model before the popup is built.
        refreshState();
        Set<LogLevelItem> levels = model.clone().copyEntries();
        LogLevelPopup popup = new LogLevelPopup(levels, this.toolBar, button);
        popup.setPositionStyle(-1);
        int result = popup.open();

        // save popup result
        if (result != LogLevelPopup.CANCEL) {
            // Any result other than CANCEL saves the edited levels, including choose-one and
            // enable-all, and enable-all has already set every item enabled inside the popup.
            this.model.setEntries(levels);
        }
    }

    /**
     * Refresh the button state.
     */
    private void refreshState() {
        // Selection and the filtered icon both mean at least one entry is inactive; with none, the
        // item is unselected and shows the plain icon.
        boolean hasInactiveLevels = model.hasInactiveEntries();
        // update tool bar item selection
        button.setSelection(hasInactiveLevels);

        // update appearance
        button.setImage(hasInactiveLevels ? ImageConstants.LOG_LEVEL_FILTERED_ICON : ImageConstants.LOG_LEVEL_ICON);
    }

}
