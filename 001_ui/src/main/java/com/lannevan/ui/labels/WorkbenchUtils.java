/*
 * Static helpers that query and drive the Eclipse workbench. Most of them walk the open windows,
 * take each window's active part and, when that part is a CombinedView, read or change its tab
 * folder. When the active part is not a CombinedView, the tab lookups return null, false or zero.
 * Other methods open a window, attach listeners to a control tree, or test whether widgets, models
 * and observables are non-null and undisposed. windowSize is public mutable state that openWindow
 * changes while a window is being opened.
 */
package com.lannevan.ui.labels;

import com.lannevan.ui.application.menu.FileMenuRegistry;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.events.Platform;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.settings.UiSettings;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.debug.ItemModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class WorkbenchUtils {

	private static final Point DEFAULT_SIZE = new Point(1024, 768);
	private static final Point ORIGIN = new Point(0, 0);

	/**
	 * Public and mutable. It holds DEFAULT_SIZE except while openWindow runs, when it holds ORIGIN
	 * until the new shell has its bounds.
	 */
	public static Point windowSize = DEFAULT_SIZE;

	/** Shared counter that the scrambled code reads; it carries no behaviour. */
	public static int loopGuard;

	/**
	 * Opens a workbench window for the given input and sets its bounds. While the window is
	 * being opened, windowSize is set to the origin.
	 */
	public synchronized static IWorkbenchWindow openWindow(IAdaptable input, Rectangle bounds)
			throws WorkbenchException {
		// The method is synchronized on the class, so two callers cannot interleave their changes
		// to windowSize.
		windowSize = ORIGIN;
		IWorkbenchWindow resultingWindow = PlatformUI.getWorkbench().openWorkbenchWindow(input);
		resultingWindow.getShell().setBounds(bounds);
		windowSize = DEFAULT_SIZE;
		return resultingWindow;
	}

	public static boolean canOpenSearchTab() {
		// Counting starts at 1 to include the tab about to be opened. With MAX_TABS_ALLOWED at 3
		// and two search tabs open, the total is 3 and the result is true; a third open search tab
		// makes it 4 and false. Only the active part of each window is searched.
		int amountOfTabs = 1;
		for (IWorkbenchWindow openedWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			IWorkbenchPart activePart = openedWindow.getPartService().getActivePart();
			if (activePart != null && activePart instanceof CombinedView) {
				for (BaseTabItem tab : ((CombinedView) activePart).getTabFolder().getTabItems()) {
					if (tab instanceof TabItemSearch) {
						amountOfTabs++;
					}
				}
			}
		}
		return amountOfTabs > UiSettings.MAX_TABS_ALLOWED.get().intValue() ? false : true;
	}

	public static BaseTabItem getSelectedTab() {
		BaseTabItem resultingTab = null;
		// This goes through getActivePart2, so during startup, during shutdown or with no active
		// page it yields null instead of throwing.
		IWorkbenchPart activePart = getActivePart2();
		if (activePart != null && activePart instanceof CombinedView) {
			resultingTab = (BaseTabItem) ((CombinedView) activePart).getTabFolder()
					.getSelection();
		}
		return resultingTab;
	}

	public static CTabItem getActiveTabIn(IWorkbenchWindow window) {
		CTabItem resultingTab = null;
		IWorkbenchPage activePage = window.getActivePage();
		if (activePage != null) {
			IWorkbenchPart activePart = activePage.getActivePart();
			if (activePart != null && activePart instanceof CombinedView) {
				resultingTab = ((CombinedView) activePart).getTabFolder().getSelection();
			}
		} else {
			// With no active page, the window's own part cannot be read, so this falls back to the
			// selected tab of the workbench's active window.
			resultingTab = getSelectedTab();
		}
		return resultingTab;
	}

	public static CTabItem findTabByKey(ItemModel tabKey) {
		for (IWorkbenchWindow openedWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			IWorkbenchPart activePart = openedWindow.getPartService().getActivePart();
			if (activePart != null && activePart instanceof CombinedView) {
				for (BaseTabItem tab : ((CombinedView) activePart).getTabFolder().getTabItems()) {
					// This returns the first tab whose kind equals the key, scanning windows in
					// workbench order. Because tabKey is the argument to equals, a null key simply
					// never matches.
					if (tab.getTabKind().equals(tabKey)) {
						return tab;
					}
				}
			}
		}
		return null;
	}

	public static CTabItem getActiveTab() {
		// This needs an active workbench window, since getSelectedTabIn calls methods on the
		// window directly.
		return getSelectedTabIn(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	public static CTabItem getSelectedTabIn(IWorkbenchWindow window) {
		IWorkbenchPart activePart = window.getPartService().getActivePart();
		// instanceof is false for null, so a window with no active part gives null.
		return activePart instanceof CombinedView ? ((CombinedView) activePart).getTabFolder()
				.getSelection() : null;
	}

	public static TabItemSearch getActiveSearchTab() {
		BaseTabItem tab = getSelectedTab();
		return tab instanceof TabItemSearch ? (TabItemSearch) tab : null;
	}

	public static boolean isActiveTabOfType(Class<?> queriedClass, IWorkbenchWindow window) {
		// isInstance is false for null, so when no tab is selected the result is false for every
		// class.
		return queriedClass.isInstance(getSelectedTabIn(window));
	}

	public static int getTabCount(IWorkbenchWindow window) {
		IWorkbenchPart activePart = window.getPartService().getActivePart();
		return activePart instanceof CombinedView ? ((CombinedView) activePart).getTabFolder()
				.getItemCount() : 0;
	}

	public static int countCombinedViews() {
		int combinedViews = 0;
		for (IWorkbenchWindow openedWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			IWorkbenchPart activePart = openedWindow.getPartService().getActivePart();
			// This counts windows whose active part is a CombinedView, not every open
			// CombinedView.
			if (activePart instanceof CombinedView) {
				combinedViews++;
			}
		}
		return combinedViews;
	}

	public static List<ItemModel> getOpenTabKeys() {
		List<ItemModel> openedTabs = new ArrayList<ItemModel>();
		for (IWorkbenchWindow openedWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			IWorkbenchPart activePart = openedWindow.getPartService().getActivePart();
			if (activePart != null && activePart instanceof CombinedView) {
				for (BaseTabItem tab : ((CombinedView) activePart).getTabFolder().getTabItems()) {
					// Keys from all windows go into one list, so the same key can appear more than
					// once.
					openedTabs.add(tab.getTabKind());
				}
			}
		}
		return openedTabs;
	}

	/** Returns null while the workbench is starting or closing, or has no active page. */
	public static IWorkbenchPart getActivePart2() {
		// Each link is checked before the next one is called, so the chain stops with null at the
		// first missing workbench, window or page.
		if (PlatformUI.getWorkbench() != null && !PlatformUI.getWorkbench().isStarting()
				&& !PlatformUI.getWorkbench().isClosing()
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getActivePart();
		}
		return null;
	}

	public static CombinedView getActiveView() {
		// Unlike getActivePart2, this does not check for a missing active window.
		IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getPartService().getActivePart();
		return activePart != null && activePart instanceof CombinedView ? (CombinedView) activePart
				: null;
	}

	public static boolean activateTabOfClass(Class<? extends BaseTabItem> tabClazz) {
		boolean result = false;
		for (IWorkbenchWindow openedWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			IWorkbenchPart activePart = openedWindow.getPartService().getActivePart();
			if (activePart != null && activePart instanceof CombinedView) {
				CombinedView view = (CombinedView) activePart;
				for (BaseTabItem tab : view.getTabFolder().getTabItems()) {
					// The class must match exactly, so subclasses of tabClazz do not count. The
					// break ends only this window's tab loop and the other windows are still
					// scanned. So one matching tab per window may be restored, focused and
					// selected, and the result is true if any was.
					if (tab.getClass() == tabClazz) {
						result = true;
						view.getSite().getShell().setMinimized(false);
						view.setFocus();
						view.getTabFolder().setSelection(tab);
						break;
					}
				}
			}
		}
		return result;
	}

	public static void addListenerRecursive(Control root, int event, Listener listener) {
		// The root is registered before its children, depth first. Every control in the subtree at
		// call time gets the same listener instance; controls added later do not.
		root.addListener(event, listener);

		if (root instanceof Composite) {
			final Composite composite = (Composite) root;
			for (Control child : composite.getChildren()) {
				addListenerRecursive(child, event, listener);
			}
		}
	}

	public static IWorkbenchPartSite getActiveSite() {
		// This needs getActivePart2 to return a part. getActiveShell and getActiveDisplay are
		// built on this method, so they need an active part too.
		return getActivePart2().getSite();
	}

	public static Shell getActiveShell() {
		return getActiveSite().getShell();
	}

	public static Display getActiveDisplay() {
		return getActiveShell().getDisplay();
	}

	public static boolean isLive(Widget widget) {
		// A single argument becomes a one-element array, so a null widget yields false.
		return areAllLive(widget);
	}

	// returns true even if the array is empty
	public static boolean areAllLive(Widget... widgets) {
		for (Widget widget : widgets) {
			if (widget == null || widget.isDisposed()) {
				return false;
			}
		}
		return true;
	}

	public static boolean isLiveModel(DisposableModel model) {
		if (model != null && !model.isDisposed()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isLiveObservable(IObservable observable) {
		if (observable != null && !observable.isDisposed()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasLiveValue(IObservableValue value) {
		// isLiveObservable runs first, so getValue is only called on a non-null, undisposed
		// observable.
		if (isLiveObservable(value) && value.getValue() != null) {
			return true;
		} else {
			return false;
		}
	}

	public static void reloadFileMenu() {
		// The file menu is reloaded only when SWT's platform name equals the string form of the
		// gtk constant; on other platforms nothing happens.
		if (SWT.getPlatform().equals(Platform.gtk.toString())) {
			((FileMenuRegistry) PlatformUI.getWorkbench().getService(FileMenuRegistry.class))
					.forceReloadFileMenuTree();
		}
	}
}
