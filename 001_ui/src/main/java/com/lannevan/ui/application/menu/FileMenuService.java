package com.lannevan.ui.application.menu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

/**
 * Keeps the File menu of every workbench window so that its dynamic entries (saved views) can be rebuilt on demand.
 */
enum FileMenuService implements FileMenuRegistry {
    INSTANCE;

    private final List<IMenuManager> fileMenus = new ArrayList<>();

    @Override
    public synchronized void registerFileMenuManager(final IMenuManager menuManager) {
        fileMenus.add(menuManager);
    }

    @Override
    public synchronized void forceReloadFileMenuTree() {
        fileMenus.removeIf(m -> m instanceof MenuManager && ((MenuManager) m).getMenu() != null
                && ((MenuManager) m).getMenu().isDisposed());
        for (final IMenuManager menu : fileMenus) {
            menu.markDirty();
            menu.updateAll(true);
        }
    }
}
