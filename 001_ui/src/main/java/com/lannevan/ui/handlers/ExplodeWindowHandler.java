/*
 * Splits every tab of the active combined view into its own new workbench window, then closes the
 * original window. runCommand saves each tab's status messages and marks its model non-disposable.
 * It then opens a window at a precomputed rectangle, adds the tab there and restores the messages.
 * computeTileRectangles builds those rectangles: splitEvenly decides how many windows each monitor
 * gets, and each monitor's share is either gridded in cells of at least 800x500 or cascaded. With
 * one tab or none, nothing changes and success is still returned.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.Application;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.application.h.WelcomePage;
import com.lannevan.ui.status3.StatusEntry;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.n.b.MenuItemStateProvider;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.n.d.MainTabFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class ExplodeWindowHandler extends BaseSearchHandler {

	private static final int MARGIN = 10;
	private static final int CASCADE_OFFSET = 30;

	private static final int CELL_WIDTH = 800;
	private static final int CELL_HEIGHT = 500;
	/**
	 * Message for the unchecked exception thrown when opening a new window fails.
	 */
	private static final String ERROR_MESSAGE;

	static {
		// decodes the stored message text
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 17;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		ERROR_MESSAGE = new String(chars).intern();
	}

	public ExplodeWindowHandler() {
	}

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent)
	  throws ExecutionException {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		CTabItem selectedTab = WorkbenchUtils.getSelectedTabIn(activeWorkbenchWindow);
		// Remembers every moved model so disposal can be re-enabled once all moves and the close
		// have finished.
		List<ItemModel> newItems = new ArrayList<ItemModel>();
		CombinedView combinedView = findActiveCombinedView(activeWorkbenchWindow);
		BaseTabItem[] tabs = combinedView.getTabFolder().getTabs();
		// A single tab is left in place, since exploding it would only replace the window.
		if (tabs.length > 1) {
			Rectangle[] newWindowRectangles = computeTileRectangles(tabs.length);
			int windowIndex = 0;
			for (BaseTabItem tab : tabs) {
				List<StatusEntry> messages = collectItems(tab);

				// The model stays non-disposable for the whole move, including closing the
				// original window, and is flagged back only at the end.
				ItemModel item = tab.getTabKind();
				item.setDisposable(false);
				newItems.add(item);

				IWorkbenchWindow newWindow = openWindowAt(newWindowRectangles[windowIndex]);
				CombinedView otherCombinedView = findActiveCombinedView(newWindow);

				BaseTabItem openedTab = otherCombinedView.getTabFolder().addTab(item);
				restoreItems(openedTab, messages);

				// Tracks the moved counterpart of the selected tab so activateTab can select it in
				// its new window after the original is gone.
				if (tab == selectedTab) {
					selectedTab = openedTab;
				}
				updateViewState(windowIndex, otherCombinedView);
				windowIndex++;
			}
			activeWorkbenchWindow.close();
			activateTab(selectedTab);
			newItems.forEach((item) -> {
				item.setDisposable(true);
			});
		}
		return OperationResult.success();
	}

	private List<StatusEntry> collectItems(BaseTabItem tab) {
		// An empty list when there is no message bar, which makes restoreItems a no-op.
		return tab.getMessageBar() != null ? tab.getMessageBar().getMessages() : Collections.<StatusEntry>emptyList();
	}

	private void restoreItems(BaseTabItem tab, List<StatusEntry> messages) {
		if (CollectionUtils.isNotEmpty(messages)) {
			tab.getMessageBar().addMessages(messages);
		}
	}

	private void updateViewState(int windowIndex, CombinedView combinedView) {
		// When the welcome page is globally shown, only the first new window (index 0) shows it;
		// otherwise every window hides it.
		if (Application.welcomePageState == WelcomePage.WelcomePageState.SHOWN) {
			if (windowIndex == 0) {
				combinedView.getWelcomePage().setShown(true);
			} else if (windowIndex > 0) {
				combinedView.getWelcomePage().setShown(false);
			}
		} else {
			combinedView.getWelcomePage().setShown(false);
		}
	}

	private CombinedView findActiveCombinedView(IWorkbenchWindow activeWorkbenchWindow) {
		// Resolves through the workbench's currently active window rather than the argument, so
		// after openWindowAt it returns that window's part; null if the part is not a
		// CombinedView.
		IWorkbenchPart activePart = activeWorkbenchWindow.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		return activePart != null && activePart instanceof CombinedView
		  ? (CombinedView) activePart : null;
	}

	private IWorkbenchWindow openWindowAt(Rectangle bounds) {
		IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		try {
			// Sets the shared static MainTabFolder.initialized flag before each window opens.
			MainTabFolder.initialized = true;
			IWorkbenchWindow newWindow = WorkbenchUtils.openWindow(input, bounds);
			// Every activation of the new shell refreshes menu item states.
			newWindow.getShell().addShellListener(new ShellAdapter() {
				@Override
				public void shellActivated(ShellEvent shellEvent) {
					MenuItemStateProvider.getInstance().refresh();
				}
			});
			return newWindow;
		} catch (WorkbenchException ex) {
			throw new RuntimeException(ERROR_MESSAGE, ex);
		}
	}

	private Rectangle[] computeTileRectangles(int cellCount) {
		ArrayList<Rectangle> tileRectangles = new ArrayList<Rectangle>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		Monitor[] monitors = display.getMonitors();
		// For example, 7 windows on 3 monitors gives {0:3, 1:2, 2:2}.
		Map<Integer, Integer> mapping = splitEvenly(cellCount, monitors.length);
		for (Map.Entry<Integer, Integer> distributionEntry : mapping.entrySet()) {
			Monitor monitor = monitors[distributionEntry.getKey()];
			Integer windowsToOpen = distributionEntry.getValue();
			// The usable area is the part of the monitor bounds that is also client area.
			Rectangle effectiveArea = monitor.getBounds().intersection(monitor.getClientArea());
			// For example, 1920x1080 holds 2x2 = 4 cells, so 3 windows are gridded and 6 are
			// cascaded.
			if (windowsToOpen <= countCells(effectiveArea)) {
				// total monitor area has sufficient space for given total number of inner monitors windows
				int cellsPerRow = 1;
				int cellsPerCol = 1;
				if (windowsToOpen > 1) {
					cellsPerRow = effectiveArea.width / CELL_WIDTH;
					cellsPerCol = effectiveArea.height / CELL_HEIGHT;
					// Shrinks the grid until it has no more than the window count rounded up to
					// even. A column is dropped when there is one row, or when per-cell horizontal
					// slack is below vertical slack and more than one column remains; otherwise a
					// row is dropped.
					while (cellsPerRow * cellsPerCol > roundUpToEven(windowsToOpen)) {
						if (cellsPerCol == 1 || effectiveArea.width / cellsPerRow - CELL_WIDTH < effectiveArea.height / cellsPerCol - CELL_HEIGHT && cellsPerRow != 1) {
							cellsPerRow--;
						} else {
							cellsPerCol--;
						}
					}
					// A single column or row is stretched to hold all windows, even if cells then
					// fall below the minimum size.
					if (cellsPerRow == 1) {
						cellsPerCol = windowsToOpen;
					} else if (cellsPerCol == 1) {
						cellsPerRow = windowsToOpen;
					}
				}
				// For 1920x1080 and 3 windows: a 2x2 grid of 960x540 cells at (0,0), (960,0) and
				// (0,540); the fourth slot breaks out.
				int cellWidth = effectiveArea.width / cellsPerRow;
				int cellHeight = effectiveArea.height / cellsPerCol;
				int startX = effectiveArea.x;
				int startY = effectiveArea.y;
				int offsetX = startX;
				int offsetY = startY;
				// offsetX is reset at each row's end so every row starts at the left edge.
				for (int rowIdx = 0; rowIdx < cellsPerCol; offsetX = startX, rowIdx++) {
					for (int colIdx = 0; colIdx < cellsPerRow; colIdx++) {
						if (rowIdx * cellsPerRow + colIdx >= windowsToOpen) {
							break;
						}
						Rectangle newWindowRectangle = new Rectangle(offsetX, offsetY, cellWidth, cellHeight);
						tileRectangles.add(newWindowRectangle);
						offsetX += cellWidth;
					}
					offsetY += cellHeight;
				}
			} else {
				// total monitor area has insufficient space for given total number of inner
				// monitors windows -> open one window over all monitor's area, one slightly over another
				int offsetX = effectiveArea.x + MARGIN;
				int offsetY = effectiveArea.y + MARGIN;
				// Every cascaded window has the same size, shrunk so the last one, shifted
				// (n-1)*30, still fits inside the 10-pixel margins. For 6 windows on 1920x1080
				// that is 1750x910.
				int cellWidth = effectiveArea.width - 2 * MARGIN - (windowsToOpen - 1) * CASCADE_OFFSET;
				int cellHeight = effectiveArea.height - 2 * MARGIN - (windowsToOpen - 1) * CASCADE_OFFSET;
				for (int count = 0; count < windowsToOpen; count++) {
					tileRectangles.add(new Rectangle(offsetX, offsetY, cellWidth, cellHeight));
					offsetX += CASCADE_OFFSET;
					offsetY += CASCADE_OFFSET;
				}
			}
		}
		return tileRectangles.toArray(new Rectangle[tileRectangles.size()]);
	}

	/**
	 * 3 becomes 4; 4 stays 4.
	 */
	private static int roundUpToEven(int no) {
		return no % 2 == 0 ? no : no + 1;
	}

	private int countCells(Rectangle area) {
		int cellsPerRow = area.width / CELL_WIDTH;
		int cellsPerCol = area.height / CELL_HEIGHT;
		return cellsPerRow * cellsPerCol;
	}

	protected Map<Integer, Integer> splitEvenly(int totalAmount, int parts) {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		// With at least as many monitors as windows, the first totalAmount monitors get one window
		// each and the rest get none.
		if (parts >= totalAmount) {
			for (int stake = 0; stake < totalAmount; stake++) {
				result.put(stake, 1);
			}
			return result;
		}
		// The remainder goes to monitor 0, for example 8 over 3 gives 4, 2, 2.
		int stake = totalAmount / parts;
		int remainder = totalAmount % parts;
		for (int index = 0; index < parts; index++) {
			if (index == 0) {
				result.put(index, stake + remainder);
			} else {
				result.put(index, stake);
			}
		}
		return result;
	}

	private void activateTab(CTabItem tabItem) {
		// Selects by index within the item's own parent folder.
		CTabFolder tabFolder = tabItem.getParent();
		int selectIndex = tabFolder.indexOf(tabItem);
		tabFolder.setSelection(selectIndex);
	}
}
