package com.lannevan.ui.n.d;

import org.eclipse.core.commands.ExecutionException;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.desktop.SaveViewsController;
import com.lannevan.ui.functor.a.a.ProgressControllerImpl;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.tabdnd.ConsoleTransfer;
import com.lannevan.ui.tabdnd.TabDragSource;
import com.lannevan.ui.tabdnd.TabDropHandler;
import com.lannevan.ui.n.b.MenuItemStateProvider;
import com.lannevan.ui.debug.ItemModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Main tab folder holding the tabs of a view.
 * 
 */
public class MainTabFolder extends CTabFolder {
	private final TabItemMenuDetectListener menuDetectListener = new TabItemMenuDetectListener(this);

	/** When not set, a new folder adds a default tab. */
	public static Boolean initialized = false;

	private static int untitledCounter = 1;

	private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };

	/**
	 * Decodes a string table entry by XORing each character with a repeating
	 * key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 61;
				break;
			case 1:
				mask = 127;
				break;
			case 2:
				mask = 1;
				break;
			case 3:
				mask = 48;
				break;
			default:
				mask = 7;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		}
		return new String(chars).intern();
	}

	/**
	 * Constructs a tab folder.
	 * 
	 * @param parent
	 *            the parent composite.
	 */
	public MainTabFolder(Composite parent) {
		super(parent, SWT.NONE);

		super.setSingle(false);
		super.setSimple(true);
		super.setUnselectedCloseVisible(false);

		setMinimumCharacters(14);
		setSelectionBackground(new Color[] { ColorPalette.getColor(19), ColorPalette.getColor(22) }, new int[] { 100 },
				true);

		new ToolBarContainer(this);

		if (!initialized) {
			this.addDefaultTab();
		}

		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

		setupDragAndDrop();
		attachListeners();
	}

	private void addDefaultTab() {
		UserPreferencesController preferencesController = ApplicationRegistry.getBean(UserPreferencesController.class);
		SaveViewsController saveViewsController = ApplicationRegistry.getBean(SaveViewsController.class);

		boolean restoreLastActiveView = preferencesController.getPreferences().getGeneralPreferences().getRestoreSessionView() && saveViewsController.hasLastSession();

		if (!restoreLastActiveView) {
			addTab(new TabItemSearchModel());
		}

	}

	/** The tab folder of the active window. */
	public static MainTabFolder getInstance() {
		return getActive();
	}

	public static MainTabFolder getActive() {
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
		return ((CombinedView) part).getTabFolder();
	}

	public void setSelection(CTabItem item) {
		if (item == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);

		int index = indexOf(item);
		setSelection(index);
	}

	/**
	 * Overridden to refresh the menu state, update the progress controller and
	 * activate the selected tab.
	 */
	@Override
	public void setSelection(int index) {
		super.setSelection(index);
		MenuItemStateProvider.getInstance().refresh();
		updateProgressController();
		activateSelectedTab();
	}

	/**
	 * Overridden to prefer the tab supplied by the menu detect listener over
	 * the folder's own selection.
	 */
	@Override
	public CTabItem getSelection() {
		return menuDetectListener.getSelectedSearchTab().orElse((BaseTabItem) super.getSelection());
	}

	public BaseTabItem[] getTabs() {
		CTabItem[] items = super.getItems();
		BaseTabItem[] baseItems = new BaseTabItem[items.length];

		for (int i = 0; i < items.length; i++) {
			baseItems[i] = (BaseTabItem) items[i];
		}

		return baseItems;
	}

	public BaseTabItem[] getTabItems() {
		return getTabs();
	}

	public int indexOfTab(BaseTabItem tab) {
		int j = 0;
		for (BaseTabItem t : getTabs()) {
			if (t == tab) {
				return j;
			}

			j++;

		}
		return -1;
	}

	/**
	 * Adds a tab at the end of all the tabs and sets it as the active tab.
	 * 
	 * @param model
	 *            A model to base the tab on.
	 * @return The new tab.
	 */
	public BaseTabItem addTab(ItemModel model) {
		return addTab(model, getItemCount());
	}

	public BaseTabItem addTab(ItemModel model, int index) {
		assert model != null : STRINGS[3];

		ensureTitle(model);
		deactivateTabs();

		BaseTabItem tab = model.createTabItem(this, index);
		listenForDispose(tab);

		boolean oneTabOrNone = (getItemCount() > 1);

		if (oneTabOrNone) {
			for (BaseTabItem t : getTabs()) {
				if (!t.isDisposed()) {
					t.setClosable(t.isClosable());
				}
			}

			setSelection(tab);
			return tab;
		} else {
			getItem(0).setShowClose(false);
			setSelection(tab);
			return tab;
		}
	}

	/** Adds a tab for the model and selects it, as {@link #addTab(ItemModel)}. */
	public BaseTabItem addTabItem(ItemModel model) throws ExecutionException {
		return addTab(model);
	}

	/** Opens a new search tab for the model and selects it. */
	public BaseTabItem addSearchTab(TabItemSearchModel model) {
		return addTab(model);
	}

	/** Creates the tab of the model and selects it; the new tab is returned. */
	public BaseTabItem createTabItem(ItemModel model) {
		return addTab(model);
	}

	/** Opens the model in a new tab and selects it. */
	public BaseTabItem openTab(ItemModel model) {
		return addTab(model);
	}

	/** Shows a result (e.g. a file scroller on an entry) in a new tab and selects it. */
	public BaseTabItem showResult(ItemModel result) {
		return addTab(result);
	}

	private void handleTabDoubleClick(MouseEvent event) {
		CTabItem item = getSelection();
		if (item != null && item instanceof TabItemSearch) {
			TabItemSearch searchTab = (TabItemSearch) item;
			if (getItem(new Point(event.x, event.y)) != null) {
				searchTab.rename();
			}
		}
	}

	private void listenForDispose(BaseTabItem tab) {
		tab.addDisposeListener(e -> closeTab(tab));
	}

	/**
	 * Overriden to forward focus to the control of the currently selected tab.
	 */
	@Override
	public boolean setFocus() {
		if (getItemCount() > 0) {
			CTabItem selection = getSelection();

			if (selection == null) {
				selection = getItem(0);
			}

			Control control = selection.getControl();
			if (control != null) {
				return control.setFocus();
			}
		}

		return super.setFocus();
	}

	private void activateSelectedTab() {
		CTabItem item = getSelection();
		if (item != null && (item instanceof BaseTabItem)) {
			BaseTabItem tab = (BaseTabItem) item;

			deactivateTabs();
			tab.setActive(true);

			Control control = tab.getControl();
			if (control != null) {
				control.setFocus();
			}
		}

		assert hasAtMostOneActiveTab() : STRINGS[2];
	}

	private void deactivateTabs() {
		for (BaseTabItem tab : getTabs()) {
			if (!tab.isDisposed()) {
				tab.setActive(false);
			}
		}
	}

	private void ensureTitle(ItemModel model) {
		if (StringUtils.isEmpty(model.getName())) {
			model.setName(uniqueTitle(STRINGS[1], getTabs(), untitledCounter));
		}
	}

	private String uniqueTitle(String title, BaseTabItem[] tabs, int count) {

		DecimalFormat f = new DecimalFormat(STRINGS[0]);
		String result = title + f.format(count);

		for (MainTabFolder tabFolder : getAllTabFolders()) {
			for (BaseTabItem t : tabFolder.getTabs()) {
				if (result.equalsIgnoreCase(t.getTabKind().getName())) {
					result = uniqueTitle(title, tabs, untitledCounter++);
				}
			}
		}
		return result;
	}

	private void setupDragAndDrop() {
		DragSource dragSource = new DragSource(this, DND.DROP_COPY | DND.DROP_MOVE);
		Transfer[] types = new Transfer[] { ConsoleTransfer.getInstance(), FileTransfer.getInstance() };
		TabDragSource localDragSource = new TabDragSource(this);
		TabDropHandler dropHandler = new TabDropHandler(this, localDragSource);

		dragSource.setTransfer(types);
		dragSource.addDragListener(localDragSource);
		DropTarget target = new DropTarget(this, DND.DROP_MOVE);
		target.setTransfer(new Transfer[] { ConsoleTransfer.getInstance() });
		target.addDropListener(dropHandler);

		addPaintListener(dropHandler);
	}

	private boolean hasAtMostOneActiveTab() {
		int activeCount = 0;
		for (BaseTabItem tab : getTabs()) {
			if (tab.isActive())
				activeCount++;
		}

		if (activeCount > 1)
			return false;
		else
			return true;
	}

	public void closeTab(CTabItem item) {
		boolean dispose = true;

		if (this.getItemCount() == 1) {
			getItem(0).setShowClose(false);
			dispose = false;
		}

		if (dispose && getItemCount() > 1) {
			if (item instanceof BaseTabItem) {
				BaseTabItem tab = (BaseTabItem) item;

				if (!tab.isClosable()) {
					return;
				}

				tab.dispose();
				dispose = false;
			}

			if (dispose)
				item.dispose();			
		}
	}

	private void attachListeners() {
		addMenuDetectListener(this.menuDetectListener);
		
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				if (event.button == 1) {
					handleTabDoubleClick(event);
				}

			}

			@Override
			public void mouseUp(MouseEvent e) {
				if (e.button == 2) {
					CTabItem item = getItem(new Point(e.x, e.y));
					if (item != null) {
						closeTab(item);
					}
				}
			}
		});
	}

	private void updateProgressController() {
		ProgressControllerImpl progressController = ApplicationRegistry.getBean(ProgressControllerImpl.class);
		if (getSelection() instanceof TabItemSearch) {
			progressController.refreshProgress(((TabItemSearch) getSelection()).getModel().getSearchTailButton().getRequestContext());
		} else {
			progressController.refreshProgress((ApiRequestContext) null);
		}
	}

	/**
	 * A convenience method to get all open tab folders instead of just the one
	 * on the active shell.
	 * 
	 * @return A list of tab folders.
	 */
	public static List<MainTabFolder> getAllTabFolders() {
		List<MainTabFolder> result = new ArrayList<MainTabFolder>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			IWorkbenchPart part = window.getPartService().getActivePart();
			CombinedView appWindow = (CombinedView) part;
			if (appWindow != null) {
				result.add(appWindow.getTabFolder());
			}
		}
		return result;
	}

	@Override
	public CTabItem[] getItems() {
		return getTabs();
	}

}
