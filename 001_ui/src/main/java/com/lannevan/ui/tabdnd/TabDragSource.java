/*
 * Handles drag events for the tabs of a MainTabFolder, so that a tab can be moved or torn out into
 * a new workbench window. dragStart fixes the selected tab, remembers the active window and
 * publishes the tab's model through DragContext while marking the model non-disposable.
 * dragSetData fills the event data for each transfer type. If a model was published and the cursor
 * ends outside the original window, dragFinished opens a new window at the cursor, adds the model
 * there as a tab and disposes the original tab. dragFinished depends on dragStart having set
 * workbenchWindow and draggedSession, and it ends by restoring disposability and clearing the
 * shared context.
 */
package com.lannevan.ui.tabdnd;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.debug.ItemModel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class TabDragSource extends DragSourceAdapter {
	private final MainTabFolder tabFolder;
	private BaseTabItem draggedTab;
	private ItemModel draggedSession;
	/**
	 * Window that was active at drag start; dragFinished reads its shell bounds and closes it once
	 * the folder has no tabs left.
	 */
	private IWorkbenchWindow workbenchWindow;

	/**
	 * Message for the RuntimeException raised when a new workbench window cannot be opened.
	 */
	private static final String windowErrorMessage;

	static {
		char[] chars = "".toCharArray();

		int i = 0;
		while (i < chars.length) {
			int putChar;

			switch (i % 5) {
				case 0:
					putChar = 43;
					break;
				case 1:
					putChar = 120;
					break;
				case 2:
					putChar = 1;
					break;
				case 3:
					putChar = 82;
					break;
				default:
					putChar = 73;
					break;
			}

			chars[i] = (char) (chars[i] ^ putChar);
			i++;
		}

		windowErrorMessage = new String(chars).intern();
	}

	public TabDragSource(MainTabFolder tabbedBar) {
		this.tabFolder = tabbedBar;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		tabFolder.setSelection(tabFolder.getSelectionIndex());
		CTabItem activeTabItem = tabFolder.getSelection();

		// Store the current active workbench window
		workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (activeTabItem instanceof BaseTabItem) {
			draggedTab = (BaseTabItem) activeTabItem;
			draggedSession = draggedTab.getTabKind();
			// The model stays non-disposable until dragFinished sets it back to true, which covers
			// the point where the source tab is disposed.
			draggedSession.setDisposable(false);
			// When the selection is not a BaseTabItem, draggedTab and draggedSession keep their
			// earlier values and no console is published.
			DragContext.getInstance().setConsole(draggedSession);
		}
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IWorkbenchPart part = page.getActivePart();

		// Data is supplied only while the active part is a CombinedView; otherwise the event is
		// left unchanged.
		if (part == null || !(part instanceof CombinedView)) {
			return;
		}

		if (ConsoleTransfer.getInstance().isSupportedType(event.dataType)
				|| FileTransfer.getInstance().isSupportedType(event.dataType)
				|| TextTransfer.getInstance().isSupportedType(event.dataType)) {
			if (ConsoleTransfer.getInstance().isSupportedType(event.dataType)) {
				event.data = draggedSession;
				// While DragContext.active is false, the method stops here and skips the file-type
				// check.
				if (!DragContext.active) {
					return;
				}
			}
			if (FileTransfer.getInstance().isSupportedType(event.dataType)) {
				// A file drag carries a one-element path array; a text drag gets no data assigned
				// here.
				event.data = new String[]{" "};
			}
		} else {
			// Any type other than the three checked above cancels the transfer.
			event.doit = false;
		}
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// tabs handled through the drag context are not checked for a completed move
		boolean checkMove = true;

		// Set only when dragStart found a BaseTabItem; without it, checkMove stays true and only
		// the DROP_MOVE rule applies.
		if (DragContext.getInstance().getConsole() != null) {

			Rectangle windowBounds = workbenchWindow.getShell().getBounds();
			Point currentCursor = workbenchWindow.getShell().getDisplay().getCursorLocation();

			checkMove = false;

			// For example, with the window spanning x 0 to 1000 and the cursor at x 1200, the drop
			// counts as a tear-out, and the new window's top-left corner goes to the cursor while
			// the old width and height are kept.
			if (!windowBounds.contains(currentCursor)) {
				windowBounds.x = currentCursor.x;
				windowBounds.y = currentCursor.y;
				MainTabFolder.initialized = true;
				IWorkbenchWindow newWindow = openWindowAt(windowBounds);

				CombinedView view = findActiveView(newWindow);

				ItemModel console = DragContext.getInstance().getConsole();

				view.getTabFolder().addTab(console);
				view.setFocus();
				// The selected tab is the dragged one, because dragStart re-applied the selection
				// before reading it.
				tabFolder.getSelection().dispose();

				// After a tear-out, the DROP_MOVE disposal below runs only when DragContext.active
				// is set; for a drop inside the window, checkMove stays false and nothing is
				// disposed here.
				checkMove = DragContext.active;
			}
		}
		if (checkMove && draggedTab != null && event.detail == DND.DROP_MOVE) {
			draggedTab.dispose();
		}
		draggedSession.setDisposable(true);

		// The source window closes when its last tab has moved away.
		if (tabFolder.getItemCount() < 1) {
			workbenchWindow.close();
		}

		draggedTab = null;
		DragContext.getInstance().clear();
	}

	/**
	 * Opens a window on the same page input as the active window, gives it the requested bounds
	 * and then pulls it back onto its monitor; a WorkbenchException becomes an unchecked
	 * RuntimeException.
	 */
	private IWorkbenchWindow openWindowAt(Rectangle windowBounds) {
		IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		IWorkbenchWindow newWindow = null;
		try {
			MainTabFolder.initialized = true;
			newWindow = PlatformUI.getWorkbench().openWorkbenchWindow(input);
		} catch (WorkbenchException e) {
			throw new RuntimeException(windowErrorMessage, e);
		}
		newWindow.getShell().setBounds(windowBounds);
		keepOnScreen(newWindow.getShell());

		return newWindow;
	}

	/**
	 * Moves the shell so that it fits into the client area of its monitor.
	 */
	private static void keepOnScreen(Shell shell) {
		Point shellSize = shell.getSize();
		Point shellLocation = shell.getLocation();

		Rectangle displayBounds = shell.getMonitor().getBounds();
		int displayWidth = shell.getMonitor().getClientArea().width;
		int displayHeight = shell.getMonitor().getClientArea().height;

		int localXLocation = shellLocation.x - displayBounds.x;
		int localYLocation = shellLocation.y - displayBounds.y;

		// Example: on a monitor at x 0 with a client width of 1920, a shell at x 1800 that is 400
		// wide overflows, because 1800 + 400 > 1920, and is moved to 0 + 1920 - 400 = 1520; a
		// shell wider than the client area keeps its x.
		if (localXLocation + shellSize.x > displayWidth) {
			if (shellSize.x < displayWidth) {
				shellLocation.x = displayBounds.x + displayWidth - shellSize.x;
			}
		}
		if (localYLocation + shellSize.y > displayHeight) {
			if (shellSize.y < displayHeight) {
				shellLocation.y = displayBounds.y + displayHeight - shellSize.y;
			}
		}
		shell.setLocation(shellLocation);
	}

	/**
	 * Reads the active part of the workbench's active window, which after openWindowAt is the new
	 * window, and returns null unless that part is a CombinedView.
	 */
	private CombinedView findActiveView(IWorkbenchWindow newWindow) {
		IWorkbenchPage wbPage = newWindow.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IWorkbenchPart activeEditor = wbPage.getActivePart();
		if (activeEditor == null || !(activeEditor instanceof CombinedView)) {
			return null;
		}
		return (CombinedView) activeEditor;
	}

	public BaseTabItem getDraggedTab() {
		return draggedTab;
	}

}
