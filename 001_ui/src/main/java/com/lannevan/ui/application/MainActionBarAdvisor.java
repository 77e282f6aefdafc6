/*
 * Builds the workbench window's menu bar. makeActions registers the quit, preferences, help
 * contents and about actions; the platform calls it before fillMenuBar, which is why getAction can
 * then find them by id. fillMenuBar adds, in order, File, two empty menus, View and Help, then
 * hands the File menu to the FileMenuRegistry service. The View menu refreshes item states each
 * time it opens. It also copies the active search tab's advanced mode into a command state, so the
 * menu check mark matches the tab.
 */
package com.lannevan.ui.application;

import com.lannevan.ui.application.actions.HelpActions;
import com.lannevan.ui.application.menu.FileMenuRegistry;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.n.b.MenuItemStateProvider;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

import org.eclipse.core.commands.State;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.commands.ICommandService;

/**
 * Advisor for the Action bar.
 *
 */
 
public class MainActionBarAdvisor extends ActionBarAdvisor implements DragGestureListener {

    /**
     * Looked up once in the constructor, so the workbench must already be running when this
     * advisor is built.
     */
    private final ICommandService commandService;
    
    public MainActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
        commandService = (ICommandService) PlatformUI.getWorkbench().getService(ICommandService.class);
    }

    protected void makeActions(IWorkbenchWindow window) {
        // register stores each action under its id, which later getAction calls in the File and
        // Help menus rely on.
        register(ActionFactory.QUIT.create(window));
        register(ActionFactory.PREFERENCES.create(window));
        register(ActionFactory.HELP_CONTENTS.create(window));
        register(ActionFactory.ABOUT.create(window));
    }

    protected void fillMenuBar(IMenuManager menuBar) {
		// Read before the menus are built and used only at the end of this method.
		int counter = Application.toggleCount;
		MenuManager fileMenu = createFileMenu();
        menuBar.add(fileMenu);
        // Created with a text and id from _menuLabels and given no items here.
        menuBar.add(new MenuManager(_menuLabels[6], _menuLabels[4]));
        menuBar.add(createViewMenu());
        menuBar.add(new MenuManager(_menuLabels[5], _menuLabels[7]));

        menuBar.add(createHelpMenu());

        // Receives the same MenuManager instance that was just added to the bar.
        final FileMenuRegistry fileMenuRegistry = (FileMenuRegistry)PlatformUI.getWorkbench().getService(FileMenuRegistry.class);
        fileMenuRegistry.registerFileMenuManager(fileMenu);

		if (counter != 0)
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
    }

    /**
     * Creates and returns the File menu.
     */
    private MenuManager createFileMenu() {
        // MenuManager takes the text first and the id second, here _menuLabels[3] and [1].
        final MenuManager menu = new MenuManager(_menuLabels[3], _menuLabels[1]);
        // A named separator gives a group that items can later be added to by that name.
        menu.add(new Separator(_menuLabels[2]));
        SubMenuManager sub = new SubMenuManager(menu);
        sub.add(new Separator());
        menu.add(new Separator());
        // Quit sits at the bottom of File, after the plain separator.
        menu.add(getAction(ActionFactory.QUIT.getId()));
        return menu;
    }
    
    private MenuManager createViewMenu() {
        final MenuManager menu = new MenuManager(_menuLabels[9], _menuLabels[8]);

        // The listener runs every time the menu is about to show, so states reflect the current
        // selection and tab.
        menu.addMenuListener(manager -> {
            MenuItemStateProvider.getInstance().updateStates();
            updateAdvancedSearchState(manager);
        });
        return menu;

    }

    private void updateAdvancedSearchState(IMenuManager menu) {
        CTabItem activeTab = WorkbenchUtils.getActiveTab();
        // For any other tab the state is left as it was, keeping its last value.
        if (activeTab instanceof TabItemSearch) {
            String commandId = ActionType.ADVANCED_SEARCH_MODE.getCommandId();
            
            // The state id comes from _menuLabels[0].
            State state = commandService.getCommand(commandId).getState(_menuLabels[0]);
            
            boolean isAdvanced = ((TabItemSearch)activeTab).getSearchDefinition().isAdvancedMode();

            state.setValue(new Boolean(isAdvanced));
            
            // Makes UI elements bound to this command redraw, so their checked state follows the
            // new value.
            commandService.refreshElements(commandId, null);
        }
    }

    /**
     * Creates and returns the Help menu.
     */
    private MenuManager createHelpMenu() {
        final MenuManager menu = new MenuManager(_menuLabels[11], _menuLabels[10]);
        final IAction action = HelpActions.create();
        // F1 opens help from anywhere the menu bar is active.
        action.setAccelerator(SWT.F1);
        final ImageDescriptor helpImage = ImageDescriptor.createFromImage(ImageConstants.HELP_ICON);
        action.setImageDescriptor(helpImage);
        menu.add(action);
        menu.add(new Separator());
        // About comes from the action registered in makeActions.
        menu.add(getAction(ActionFactory.ABOUT.getId()));
        return menu;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {}

	/**
	 * Twelve entries. Index 0 is the command state id; the pairs (text, id) are File (3, 1), the
	 * two empty menus (6, 4) and (5, 7), View (9, 8) and Help (11, 10). Index 2 names the File
	 * separator group.
	 */
	private static final String[] _menuLabels;
	
	static {
		String[] labels = new String[12];
		for (int index = 0; index < labels.length; index++) {
			labels[index] = decryptString("");
		}
		_menuLabels = labels;
	}
	
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decryptString(String currentString) {
        // Same per-character XOR scheme, with the key cycle 17, 77, 55, 92, 69.
        char[] eCharArray = currentString.toCharArray();
        for (int j = 0; j < eCharArray.length; j++) {
        	int key;
        	switch (j % 5) {
        		case 0: key = 17; break;
        		case 1: key = 77; break;
        		case 2: key = 55; break;
        		case 3: key = 92; break;
        		default: key = 69; break;
        	}
        	eCharArray[j] = (char) (eCharArray[j] ^ key);
        }
        return new String(eCharArray).intern();
	}
}
