package com.lannevan.ui.n.b;

import com.lannevan.ui.a.c.TabItemBookmark;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.c.TabItemSources;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.hosts.tab.HostTab;
import com.lannevan.ui.i.c.TabItemHistory;
import com.lannevan.ui.l.d.TabItemStatus;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.tabfilemanager.view.TabItemFileManagerTab;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Enable state of the menu and tool bar items, per workbench window. The workbench creates the single instance from
 * plugin.xml (source variables named after {@link MenuState}); listeners are told when the states may have changed.
 */
public class MenuItemStateProvider extends AbstractSourceProvider {

    public enum MenuState {
        enableCloneSearchTab, enableAddBookmark, enableCreateTab, enableOpenFileManager, enableOpenHostManager,
        enableOpenBookmarks, enableOpenProfiles, enableOpenStatus, enableOpenHistory, enableExplode, enableImplode
    }

    public static boolean stateFlag;

    private static MenuItemStateProvider instance;

    public MenuItemStateProvider() {
        instance = this;
    }

    /** The instance the workbench made, or null before the workbench has started. */
    public static MenuItemStateProvider getInstance() {
        return instance;
    }

    /** Composing a profile out of others needs more than one configured profile. */
    public static boolean isComposeEnabled() {
        return ApplicationRegistry.getBean(ConfigurationController.class).getProfiles().size() > 1;
    }

    public void refresh() {
        updateStates();
    }

    public void refreshItems() {
        updateStates();
    }

    /** Tells the listeners (tool bars, enabledWhen expressions) the states of the active window. */
    public void updateStates() {
        if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing()) {
            fireSourceChanged(ISources.WORKBENCH, getCurrentState());
        }
    }

    /** States of the window whose shell is given, by {@link MenuState} name. */
    public Map<String, Boolean> getStates(final Shell shell) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        for (final IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            if (w.getShell() == shell) {
                window = w;
            }
        }
        return getStates(window);
    }

    private static Map<String, Boolean> getStates(final IWorkbenchWindow window) {
        final CombinedView view = window == null ? null : CombinedView.getViewForWindow(window);
        final boolean hasFolder = view != null && view.getTabFolder() != null && !view.getTabFolder().isDisposed();
        final CTabItem selected = hasFolder ? view.getTabFolder().getSelection() : null;
        final boolean canOpenSearchTab = WorkbenchUtils.canOpenSearchTab();
        final Map<String, Boolean> states = new HashMap<>();
        states.put(MenuState.enableCreateTab.name(), canOpenSearchTab);
        states.put(MenuState.enableCloneSearchTab.name(), canOpenSearchTab && selected instanceof TabItemSearch);
        states.put(MenuState.enableAddBookmark.name(), selected instanceof TabItemSearch);
        states.put(MenuState.enableOpenFileManager.name(), !(selected instanceof TabItemFileManagerTab));
        states.put(MenuState.enableOpenHostManager.name(), !(selected instanceof HostTab));
        states.put(MenuState.enableOpenBookmarks.name(), !(selected instanceof TabItemBookmark));
        states.put(MenuState.enableOpenProfiles.name(), !(selected instanceof TabItemSources));
        states.put(MenuState.enableOpenStatus.name(), !(selected instanceof TabItemStatus));
        states.put(MenuState.enableOpenHistory.name(), !(selected instanceof TabItemHistory));
        states.put(MenuState.enableExplode.name(), hasFolder && view.getTabFolder().getItemCount() > 1);
        states.put(MenuState.enableImplode.name(), WorkbenchUtils.countCombinedViews() > 1);
        return states;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Map getCurrentState() {
        return getStates(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    }

    @Override
    public String[] getProvidedSourceNames() {
        final MenuState[] states = MenuState.values();
        final String[] names = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            names[i] = states[i].name();
        }
        return names;
    }

    @Override
    public void dispose() {
        // the instance stays reachable for the tool bars that unregister while the workbench closes
    }
}
