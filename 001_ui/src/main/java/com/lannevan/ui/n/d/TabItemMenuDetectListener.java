/*
 * Drives the right-click menu of a MainTabFolder. The constructor builds a MenuHolder and its
 * items once. On each menu-detect event, the listener finds the tab under the pointer, hides the
 * menu if there is none, refreshes the shared MenuItemStateProvider and then enables or disables
 * each item. The item handlers act on the remembered selectedTab: rename is a direct call, lock
 * toggles closability, close and close-others go through the tab folder, and clone and bookmark
 * are posted as ActionEvents on the EventBus. Other threads can ask, through getSelectedSearchTab,
 * which tab the still-open menu refers to.
 */
package com.lannevan.ui.n.d;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.dialogs.optional.MenuHolder;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.n.b.MenuItemStateProvider;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;

class TabItemMenuDetectListener implements MenuDetectListener {

    private final MenuHolder panel;
    private final MenuItem searchItem;
    private final MenuItem lockItem;
    private final MenuItem cloneItem;
    private final MenuItem bookmarkItem;
    private final MenuItem closeItem;
    private final MenuItem closeAllItem;
    private final MainTabFolder tabFolder;
    /**
     * Tab under the pointer at the last menu-detect event, or null when no BaseTabItem was there.
     * Every item handler reads it at click time.
     */
    BaseTabItem selectedTab;

    TabItemMenuDetectListener(MainTabFolder tabFolder) {
        this.tabFolder = tabFolder;
        this.panel = new MenuHolder(tabFolder);
        // Items appear in creation order: rename, then lock, clone and bookmark, then close and
        // close-others, with panel.addMenuItem calls between the groups.
        this.searchItem = createReloadItem();
        panel.addMenuItem();
        this.lockItem = createLockItem();
        this.cloneItem = createCloneItem();
        this.bookmarkItem = createBookmarkItem();
        panel.addMenuItem();
        closeItem = createCloseItem(tabFolder);
        closeAllItem = createCloseAllItem(tabFolder);
    }

    @Override
    public void menuDetected(MenuDetectEvent e) {
        // Order matters here. The tab must be resolved before visibility and item states depend on
        // it, and the state provider must be refreshed before getStates reads it.
        updateSelectedTab(e);
        updatePanelVisibility();
        refreshState();
        updateItemStates();
    }

    private void updateSelectedTab(MenuDetectEvent e) {
        var d = Display.getCurrent();
        // Event coordinates are in display space. Mapping from null to the tab folder turns them
        // into folder-relative coordinates, so that getItem can hit-test a tab.
        Point point = d.map(null, tabFolder, new Point(e.x, e.y));
        CTabItem item = tabFolder.getItem(point);
        selectedTab = item instanceof BaseTabItem ? (BaseTabItem) item : null;
    }

    public Optional<BaseTabItem> getSelectedSearchTab() {
        // The AtomicBoolean lets the lambda hand its answer back. syncExec blocks until the UI
        // thread has checked the menu, so callers on other threads get a settled value.
        AtomicBoolean ab = new AtomicBoolean();
        Display.getDefault().syncExec(() -> {
            ab.set(!panel.getMenu().isDisposed() && panel.getMenu().isVisible());
        });
        // A tab is returned only while the menu is still showing. After the menu closes, the
        // result is empty even though selectedTab keeps its last value.
        return ab.get() && selectedTab != null ? Optional.of(selectedTab) : Optional.empty();
    }

    private void updatePanelVisibility() {
        // With no tab under the pointer, the menu is kept hidden.
        panel.getMenu().setVisible(selectedTab != null);

    }

    final void refreshState() {
        MenuItemStateProvider.getInstance().refresh();
    }

    private void updateItemStates() {
        Map<String, Boolean> states = MenuItemStateProvider.getInstance().getStates(tabFolder.getShell());

        searchItem.setEnabled(selectedTab instanceof TabItemSearch);
        // Defaults to true when no tab was found, so then only the tab count limits closing. The
        // lock check mark is updated only when there is a tab.
        boolean closable = true;
        if (selectedTab != null) {
            closable = selectedTab.isClosable();
            lockItem.setSelection(!closable);
        }
        // With a single tab, getItemCount() > 1 is false, so close, lock and close-others are all
        // disabled whatever the tab's closability.
        closeItem.setEnabled(tabFolder.getItemCount() > 1 && closable);
        lockItem.setEnabled(tabFolder.getItemCount() > 1);
        closeAllItem.setEnabled(tabFolder.getItemCount() > 1);
        // Both flags come from the map filled by refreshState, looked up by the enum constant's
        // name.
        boolean enableClone = states.get(MenuItemStateProvider.MenuState.enableCloneSearchTab.name());
        cloneItem.setEnabled(enableClone);
        boolean enableBookmark = states.get(MenuItemStateProvider.MenuState.enableAddBookmark.name());
        bookmarkItem.setEnabled(enableBookmark);
    }

    private MenuItem createReloadItem() {
        MenuItem i = new MenuItem(panel.getMenu(), SWT.PUSH);
        i.setText(labels[4]);
        i.setImage(ImageConstants.RENAME_ICON);
        i.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The type check mirrors the rename item's enablement in updateItemStates and
                // guards the cast.
                if (selectedTab instanceof TabItemSearch) {
                    ((TabItemSearch) selectedTab).rename();
                }
            }
        });
        return i;
    }

    private MenuItem createLockItem() {
        // A check item: checked means locked, so the tab's closable flag is set to the opposite of
        // the selection.
        MenuItem i = new MenuItem(panel.getMenu(), SWT.CHECK);
        i.setText(labels[3]);
        i.setImage(ImageConstants.LOCK_ICON);
        i.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (selectedTab != null) {
                    selectedTab.setClosable(!i.getSelection());
                }
            }
        });
        return i;
    }

    private MenuItem createCloneItem() {
        MenuItem i = new MenuItem(panel.getMenu(), SWT.PUSH);
        i.setText(labels[2]);
        i.setImage(ImageConstants.CLONE_ICON);
        i.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cloneSelectedTab();
            }
        });
        return i;
    }

    final void cloneSelectedTab() {
        // Cloning is not done here. The request and the selected tab are posted on the EventBus
        // for whatever handles CLONE_SEARCH_TAB.
        EventBus.post(new ActionEvent(ActionType.CLONE_SEARCH_TAB, selectedTab));
    }

    private MenuItem createBookmarkItem() {
        MenuItem i = new MenuItem(panel.getMenu(), SWT.PUSH);
        i.setText(labels[0]);
        i.setImage(ImageConstants.BOOKMARK_ICON);
        i.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addBookmark();
            }
        });
        return i;
    }

    final void addBookmark() {
        // As with cloning, the bookmark request is only posted, carrying selectedTab.
        EventBus.post(new ActionEvent(ActionType.ADD_BOOKMARK, selectedTab));
    }

    private MenuItem createCloseItem(MainTabFolder tabFolder) {
        MenuItem i = new MenuItem(panel.getMenu(), SWT.PUSH);
        i.setText(labels[1]);
        i.setImage(ImageConstants.CLOSE_ICON);
        i.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Closability is checked again at click time, not only through the item's enabled
                // state.
                if (selectedTab != null && selectedTab.isClosable()) {
                    tabFolder.closeTab((CTabItem) selectedTab);
                }
            }
        });
        return i;
    }

    private MenuItem createCloseAllItem(MainTabFolder tabFolder) {
        MenuItem i = new MenuItem(panel.getMenu(), SWT.PUSH);
        i.setText(labels[5]);
        i.setImage(ImageConstants.CLOSE_ALL_ICON);
        i.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Closes the other tabs and then refreshes the shared menu state, since the set of
                // open tabs has changed.
                BaseTabItem[] items = tabFolder.getTabs();
                closeTabs(tabFolder, items);
                refreshState();
            }
        });
        return i;
    }

    final void closeTabs(MainTabFolder tabFolder, BaseTabItem[] items) {
        for (BaseTabItem item : items) {
            // Each tab is compared to selectedTab with equals. The tab under the pointer and any
            // locked tab (isClosable false) stay open.
            if (!item.equals(selectedTab)) {
                if (item.isClosable()) {
                    tabFolder.closeTab((CTabItem) item);
                }
            }
        }
    }

    // Reverses the XOR masking applied to the stored menu texts.
    private static String decode(String value) {
        char[] cs = value.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 100;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }

    /**
     * Filled once by the static initializer when the class is initialized. Each menu item takes
     * its text from a fixed index.
     */
    private static final String[] labels;
    static {
        var s = new String[6];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        s[5] = decode("");
        labels = s;
    }
}
