/*
 * Flips the active workbench window between maximized and restored. Before the switch, when the
 * active part is a CombinedView whose selected tab is a TabItemSearch, that tab's search model is
 * brought in line with the new window state.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.n.d.MainTabFolder;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Maximize/restore window handler.
 */
public class ToggleMaximizeHandler extends BaseSearchHandler {

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		boolean maximized = window.getShell().getMaximized();
		// must maintain / restore search engine when necessary
		IWorkbenchPart part = window.getPartService().getActivePart();
		// instanceof is already false for null, so a window with no active part skips straight to
		// the toggle.
		if(part != null && part instanceof CombinedView) {
			MainTabFolder folder = ((CombinedView)part).getTabFolder();
			CTabItem ti = folder.getSelection();
			if(ti instanceof TabItemSearch) {
				TabItemSearchModel sf = ((TabItemSearch) ti).getModel();
				// search of the selected tab stays enabled only while the window is maximized
				boolean lastEnabled = sf.isEnabled();
				// maximized holds the state before the toggle: restoring disables an enabled
				// search and maximizing enables a disabled one. Any other combination leaves the
				// model unchanged.
				if(maximized && lastEnabled) {
					sf.setEnabled(false);
				} else if(!maximized && !lastEnabled) {
					sf.setEnabled(true);
				}
			}
		}
		// The shell is looked up again through the workbench, and the new state is the inverse of
		// the value read at the start.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setMaximized(!maximized);
		return OperationResult.success();
	}

}
