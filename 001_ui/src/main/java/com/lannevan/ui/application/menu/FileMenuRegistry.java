package com.lannevan.ui.application.menu;

import org.eclipse.jface.action.IMenuManager;

/**
 * Contract for registering the File menu's manager and forcing its menu tree to reload.
 */
public interface FileMenuRegistry {
   void registerFileMenuManager(IMenuManager menuManager);

   void forceReloadFileMenuTree();
}
