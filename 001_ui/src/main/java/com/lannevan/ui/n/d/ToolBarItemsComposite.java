/*
 * A row of push buttons. Each click posts an ActionEvent carrying the button's ActionType to
 * EventBus, and each tool tip is a decoded prefix followed by the command label. Enablement
 * follows MenuItemStateProvider: a listener registered on that singleton recomputes all nine
 * buttons from the shell's state map whenever any source changes, and it is removed when the tool
 * bar is disposed. Constructor order matters: tool bar, then items, then listener, because a
 * refresh touches every item field.
 */
package com.lannevan.ui.n.d;

import com.google.common.base.Optional;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.CommandTextProvider;
import com.lannevan.ui.n.b.MenuItemStateProvider;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;

import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISourceProviderListener;

public class ToolBarItemsComposite extends Composite {

    private final ToolBar toolBar;

    /**
     * All nine item fields are assigned in createItems and read by updateItemStates, which assumes
     * none of them is null.
     */
    private ToolItem fileManagerItem;
    private ToolItem bookmarksItem;
    private ToolItem profilesItem;
    private ToolItem statusItem;
    private ToolItem historyItem;

    private ToolItem hostManagerItem;
    private ToolItem createTabItem;
    private ToolItem explodeItem;
    private ToolItem implodeItem;

    public ToolBarItemsComposite(final Composite parent) {
        super(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().applyTo(this);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.FILL).applyTo(this);

        this.toolBar = this.createToolBar(this);

        this.createItems();
        // Registered only after createItems, so a state change cannot reach updateItemStates while
        // item fields are still null.
        this.registerRefreshListener();
    }

    private void registerRefreshListener() {
        final ToolbarRefreshListener listener = new ToolbarRefreshListener();
        MenuItemStateProvider.getInstance().addSourceProviderListener(listener);
        // The provider is a singleton that outlives this widget. Without removal on dispose it
        // would keep the inner listener, and through it this composite, and would go on calling
        // setEnabled on disposed items.
        this.toolBar.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                MenuItemStateProvider.getInstance().removeSourceProviderListener(listener);
            }
        });
    }

    private void updateItemStates() {
        // States are fetched for this composite's shell, and every button is reset on each call,
        // not only the one whose source changed.
        final Map<String, Boolean> generalStates = MenuItemStateProvider.getInstance().getStates(this.getShell());
        this.createTabItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableCreateTab));
        this.fileManagerItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableOpenFileManager));
        this.hostManagerItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableOpenHostManager));
        this.bookmarksItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableOpenBookmarks));
        this.profilesItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableOpenProfiles));
        this.statusItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableOpenStatus));
        this.historyItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableOpenHistory));
        this.explodeItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableExplode));
        this.implodeItem.setEnabled(isMenuStateEnabled(generalStates, MenuItemStateProvider.MenuState.enableImplode));
    }

    private static boolean isMenuStateEnabled(final Map<String, Boolean> generalStates, final MenuItemStateProvider.MenuState state) {
        // The map must hold every state's name as a key; a missing key makes get return null and
        // booleanValue throw NullPointerException.
        return generalStates.get(state.name()).booleanValue();
    }

    private String getCommandLabel(final ActionType type) {
        final Optional<String> commandLabel = CommandTextProvider.getText(type);
        // An absent label yields an empty string, so the tool tip is then just its prefix.
        return commandLabel.isPresent() ? commandLabel.get() : "";
    }

    private void createItems() {
        // Call order sets the button order from left to right, with separators after create-tab
        // and after history. The prefix indices follow no pattern but use each of the nine
        // prefixes exactly once.
        this.createTabItem = this.createToolItem(ImageConstants.CREATE_TAB, ImageConstants.CREATE_TAB_HOT,
            ToolBarItemsComposite.tooltipPrefixes[7] + this.getCommandLabel(ActionType.CREATE_TAB), ActionType.CREATE_TAB);
        this.createSeparator();
        this.bookmarksItem = this.createToolItem(ImageConstants.BOOKMARKS, ImageConstants.BOOKMARKS_HOT,
            ToolBarItemsComposite.tooltipPrefixes[5] + this.getCommandLabel(ActionType.OPEN_BOOKMARKS), ActionType.OPEN_BOOKMARKS);
        this.fileManagerItem = this.createToolItem(ImageConstants.FILE_MANAGER, ImageConstants.FILE_MANAGER_HOT,
            ToolBarItemsComposite.tooltipPrefixes[6] + this.getCommandLabel(ActionType.OPEN_FILE_MANAGER), ActionType.OPEN_FILE_MANAGER);
        this.hostManagerItem = this.createToolItem(ImageConstants.HOST_MANAGER, ImageConstants.HOST_MANAGER_HOT,
            ToolBarItemsComposite.tooltipPrefixes[0] + this.getCommandLabel(ActionType.OPEN_HOST_MANAGER), ActionType.OPEN_HOST_MANAGER);
        this.profilesItem = this.createToolItem(ImageConstants.SOURCES, ImageConstants.SOURCES_HOT,
            ToolBarItemsComposite.tooltipPrefixes[8] + this.getCommandLabel(ActionType.OPEN_SOURCES), ActionType.OPEN_SOURCES);
        this.statusItem = this.createToolItem(ImageConstants.STATUS, ImageConstants.STATUS_HOT,
            ToolBarItemsComposite.tooltipPrefixes[3] + this.getCommandLabel(ActionType.OPEN_STATUS), ActionType.OPEN_STATUS);
        this.historyItem = this.createToolItem(ImageConstants.HISTORY, ImageConstants.HISTORY_HOT,
            ToolBarItemsComposite.tooltipPrefixes[1] + this.getCommandLabel(ActionType.OPEN_HISTORY), ActionType.OPEN_HISTORY);
        this.createSeparator();
        this.explodeItem = this.createToolItem(ImageConstants.EXPLODE_WINDOW, ImageConstants.EXPLODE_WINDOW_HOT,
            ToolBarItemsComposite.tooltipPrefixes[4] + this.getCommandLabel(ActionType.EXPLODE_WINDOW), ActionType.EXPLODE_WINDOW);
        this.implodeItem = this.createToolItem(ImageConstants.IMPLODE_TABS, ImageConstants.IMPLODE_TABS_HOT,
            ToolBarItemsComposite.tooltipPrefixes[2] + this.getCommandLabel(ActionType.IMPLODE_TABS), ActionType.IMPLODE_TABS);
    }

    private ToolBar createToolBar(final Composite parent) {
        // FLAT drops button borders, and NO_FOCUS keeps the tool bar from taking keyboard focus
        // when clicked.
        final ToolBar toolBar = new ToolBar(parent, SWT.HORIZONTAL | SWT.RIGHT | SWT.NO_FOCUS | SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.FILL).applyTo(toolBar);
        GridLayoutFactory.fillDefaults().applyTo(toolBar);
        return toolBar;
    }

    private ToolItem createSeparator() {
        // Callers ignore the returned separator; only its position among the items matters.
        return new ToolItem(this.toolBar, SWT.SEPARATOR);
    }

    private ToolItem createToolItem(final Image image, final Image hotImage, final String tooltip, final ActionType actionType) {
        final ToolItem item = new ToolItem(this.toolBar, SWT.PUSH);
        item.setImage(image);
        // A null hot image is skipped, leaving the normal image shown on hover.
        if (hotImage != null) {
            item.setHotImage(hotImage);
        }
        item.setToolTipText(tooltip);
        bindCommand(item, actionType);
        return item;
    }

    private static void bindCommand(final ToolItem item, final ActionType actionType) {
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Each button captures its own ActionType; the handler only posts the event and
                // leaves the action itself to EventBus subscribers.
                EventBus.post(new ActionEvent(actionType));
            }
        });
    }

    private static final String[] tooltipPrefixes;
    static {
        // The tool tip prefixes are stored XOR-encoded and decoded once when the class loads.
        final String[] encoded = { "", "", "", "", "", "", "", "", "" };
        tooltipPrefixes = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            // Character i is XORed with the mask chosen by i % 5, cycling 20, 12, 75, 58, 102; for
            // example i = 6 gives 6 % 5 = 1 and mask 12. Each decoded result is interned.
            for (int i = 0; i < chars.length; i++) {
                final int mask;
                switch (i % 5) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            tooltipPrefixes[index] = new String(chars).intern();
        }
    }

    /**
     * Non-static so it can call the outer updateItemStates; its private constructor is still
     * reachable from the enclosing class.
     */
    class ToolbarRefreshListener implements ISourceProviderListener {

        private ToolbarRefreshListener() {
            super();
        }

        private void refresh() {
            ToolBarItemsComposite.this.updateItemStates();
        }

        /**
         * Both overloads ignore which source or value changed and rebuild all nine states.
         */
        @SuppressWarnings("rawtypes")
        @Override
        public void sourceChanged(final int sourcePriority, final Map sourceValuesByName) {
            this.refresh();
        }

        @Override
        public void sourceChanged(final int sourcePriority, final String sourceName, final Object sourceValue) {
            this.refresh();
        }
    }

}
