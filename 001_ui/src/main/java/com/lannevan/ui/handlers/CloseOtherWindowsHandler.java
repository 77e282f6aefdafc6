/*
 * Gathers the tabs of the other workbench windows, re-creates each tab's kind in the active
 * window's tab folder with its messages, closes those windows and reselects the tab that was
 * active on entry. Only windows whose active part is a CombinedView contribute tabs; other windows
 * are closed without their tabs being moved. The order matters: each moved tab kind has its
 * disposable flag cleared before the windows close. The flag is set again only after the windows
 * are closed and the old selection is restored.
 */
package com.lannevan.ui.handlers;

import com.google.common.collect.Lists;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.l.d.MessageBarComposite;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.n.d.MainTabFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Moves the tabs of all other windows into the active window and closes the
 * other windows.
 */
public class CloseOtherWindowsHandler extends BaseSearchHandler {

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
		// remember currently selected tab
		CTabItem selectTab = WorkbenchUtils.getActiveTab();
		// Collected before any window is closed. The list keeps the old BaseTabItem objects, whose
		// kinds are reused by detachTab and whose disposable flags are set again at the end.
		List<BaseTabItem> otherTabs = collectOtherTabs();
		// move the tabs of the other windows into this window's tab folder
		CombinedView cv = getCombinedView(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// getCombinedView returns null when the active part is not a CombinedView, so this command
		// expects a CombinedView to be the active part.
		MainTabFolder tabFolder = cv.getTabFolder();
		// Each moved tab gets a new item in this folder built from the same tab kind; the old item
		// stays in its window until that window closes.
		otherTabs.forEach(m -> detachTab(tabFolder, m));
		// close all other windows
		getOtherWindows().forEach(IWorkbenchWindow::close);
		// reselect the remembered tab
		selectTab(selectTab);
		// make the moved tabs disposable again
		otherTabs.forEach(m -> m.getTabKind().setDisposable(true));
		return OperationResult.success();
	}

	/**
	 * Clears the disposable flag on the shared tab kind, which stays cleared until runCommand sets
	 * it again after the other windows are closed. Messages are copied only when the old tab has a
	 * message bar.
	 */
	private void detachTab(MainTabFolder tabFolder, BaseTabItem tab) {
		tab.getTabKind().setDisposable(false);
		BaseTabItem bi = tabFolder.addTab(tab.getTabKind());
		MessageBarComposite tabMessageBar = tab.getMessageBar();
		if (tabMessageBar != null) {
			bi.getMessageBar().addMessages(tabMessageBar.getMessages());
		}
	}

	/**
	 * Compares windows by identity with the active window, so every window but that one is
	 * visited; a window whose active part is not a CombinedView adds no tabs.
	 */
	private List<BaseTabItem> collectOtherTabs() {
		IWorkbenchWindow thisWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		List<BaseTabItem> otherTabs = Lists.newArrayList();
		for (IWorkbenchWindow window : windows) {
			if (window != thisWindow) {
				IWorkbenchPart part = window.getActivePage().getActivePart();
				if (part instanceof CombinedView) {
					CombinedView cv = (CombinedView) part;
					otherTabs.addAll(Arrays.asList(cv.getTabFolder().getTabs()));
				}
			}
		}
		return otherTabs;
	}

	/**
	 * Returns the part reported by WorkbenchUtils.getActivePart2 when it is a CombinedView,
	 * otherwise null.
	 */
	private CombinedView getCombinedView(IWorkbenchWindow windows) {
		CombinedView result = null;
		IWorkbenchPart part = WorkbenchUtils.getActivePart2();
		if (part instanceof CombinedView) {
			result = (CombinedView) part;
		}
		return result;
	}

	/**
	 * Uses the same identity test as collectOtherTabs, so the windows closed are exactly the ones
	 * whose tabs were considered.
	 */
	private ArrayList<IWorkbenchWindow> getOtherWindows() {
		IWorkbenchWindow thisWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		ArrayList<IWorkbenchWindow> others = Lists.newArrayList();
		for (IWorkbenchWindow window : windows) {
			if (window != thisWindow) {
				others.add(window);
			}
		}
		return others;
	}

	/**
	 * Reselects by index within the item's own parent folder; baseTab must be non-null because
	 * getParent is called on it directly.
	 */
	private void selectTab(CTabItem baseTab) {
		CTabFolder tabFolder = baseTab.getParent();
		tabFolder.setSelection(tabFolder.indexOf(baseTab));
	}

}
