/*
 * Rebuilds a saved desktop from a DesktopPojo. It first rejects the pojo if any saved window has
 * no tabs, then opens one workbench window per saved window, restoring its fitted bounds,
 * maximised flag, welcome page and tabs. Finally it closes every window that was open before the
 * restore began. If a window cannot be opened, a RuntimeException ends the restore, leaving both
 * the old windows and any new ones already opened. A single tab that fails to load is logged,
 * recorded as a LOAD_TAB error and skipped.
 */
package com.lannevan.ui.desktop;

import static com.lannevan.core.api.status.Severity.ERROR;
import static com.lannevan.ui.status2.BookmarkCategory.LOAD_TAB;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.debug.DesktopPojo;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.debug.WindowPojo;

import java.util.Arrays;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

class DesktopRestorer {

	private static final Logger log = Logger.getLogger(DesktopRestorer.class);

	void restoreDesktop(final DesktopPojo desktopPojo) {
		// Taken before any new window opens, so closeWindows later closes only the windows that
		// existed beforehand.
		final IWorkbenchWindow[] windowsToClose = PlatformUI.getWorkbench().getWorkbenchWindows();
		// Validation runs before anything opens, so a tab-less window throws
		// IllegalArgumentException while the current desktop is still untouched.
		validateWindows(desktopPojo);
		restoreWindows(desktopPojo);
		closeWindows(windowsToClose);
	}

	private void validateWindows(final DesktopPojo desktopPojo) {
		// Each element is cast to WindowPojo, and one window without tabs rejects the whole
		// desktop.
		for (final Object window : desktopPojo.getWindows()) {
			if (hasNoTabs((WindowPojo) window)) {
				throw new IllegalArgumentException(messages[1]);
			}
		}
	}

	private boolean hasNoTabs(final WindowPojo window) {
		return window.getTabItemPojos().isEmpty();
	}

	private void restoreWindows(final DesktopPojo desktopPojo) {
		// One display client area is used as the limit for every restored window.
		final Rectangle screenSize = PlatformUI.getWorkbench().getDisplay().getClientArea();
		desktopPojo.getWindows().forEach(windowPojo -> restoreWindow(screenSize, windowPojo));
	}

	private void restoreWindow(final Rectangle screenSize, final WindowPojo windowPojo) {
		MainTabFolder.initialized = true;
		final IWorkbenchWindow window = openWindow(fitBounds(windowPojo, screenSize));
		if (windowPojo.getMaximised()) {
			window.getShell().setMaximized(true);
		}
		final CombinedView combinedView = CombinedView.getViewForWindow(window);
		if (windowPojo.getWelcomePanel()) {
			combinedView.getWelcomePage().setShown(true);
		}
		// Tabs are added in saved order. If one throws, its name and the exception message are
		// logged and recorded, and the loop continues with the next tab.
		windowPojo.getTabItemPojos().forEach(tabItemPojo -> {
			try {
				final ItemModel model = tabItemPojo.toModel();
				combinedView.getTabFolder().addTab(model);
			} catch (final Exception e) {
				final String logString = String.format(messages[2], tabItemPojo.getName(), e.getMessage());
				log.error(logString, e);
				StatusController.getInstance().recordEvent(ERROR, LOAD_TAB, logString);
			}
		});
		// Runs after all tabs are added; a null index leaves the folder's own selection unchanged.
		restoreSelectedTab(windowPojo, combinedView);
	}

	private IWorkbenchWindow openWindow(final Rectangle bounds) {
		try {
			MainTabFolder.initialized = true;
			// Passes null as the first argument along with the fitted bounds; a WorkbenchException
			// is rethrown wrapped in an unchecked RuntimeException with messages[0].
			return WorkbenchUtils.openWindow(null, bounds);
		} catch (final WorkbenchException e) {
			throw new RuntimeException(messages[0], e);
		}
	}

	/**
	 * Caps the size at the screen and wraps the position with %. For example, a window saved at
	 * 2500x900 with x=2000 on a 1920x1080 area gives width 1920, height 900 and x = 2000 % 1920 =
	 * 80. A negative position stays negative, because Java's % keeps the sign of the left operand.
	 */
	private Rectangle fitBounds(final WindowPojo windowPojo, final Rectangle screenSize) {
		// limit the size to the size of the screen
		final int width = windowPojo.getWidth() < screenSize.width ? windowPojo.getWidth() : screenSize.width;
		final int height = windowPojo.getHeight() < screenSize.height ? windowPojo.getHeight() : screenSize.height;
		// keep the position within the size of the screen
		final int x = windowPojo.getPositionX() % screenSize.width;
		final int y = windowPojo.getPositionY() % screenSize.height;
		final Rectangle bounds = new Rectangle(x, y, width, height);
		return bounds;
	}

	private void restoreSelectedTab(final WindowPojo windowPojo, final CombinedView combinedView) {
		final Integer selectedTabIndex = windowPojo.getSelectedTab();
		if (selectedTabIndex != null) {
			combinedView.getTabFolder().setSelection(selectedTabIndex);
		}
	}

	private void closeWindows(final IWorkbenchWindow[] windowsToClose) {
		// Each window that existed before the restore is closed only after all saved windows have
		// been opened.
		for (final IWorkbenchWindow window : windowsToClose) {
			window.close();
		}
	}

	/**
	 * Index 0 is used when a window fails to open, 1 for a tab-less window, and 2 for a failed
	 * tab, formatted with the tab name and exception message.
	 */
	private static final String[] messages = Arrays.stream(new String[] { "", // 0
			"", // 1
			"" // 2
	}).map(new Transform()).toArray(String[]::new);

	/**
	 * Same per-character XOR mapping as the other desktop classes, but with its own five-entry
	 * key.
	 */
	private static final class Transform implements Function<String, String> {
		@Override
		public String apply(final String string) {
			final char[] chars = string.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ encoding[i % encoding.length]);
			}
			return new String(chars).intern();
		}

		private static final int[] encoding = { 81, 65, 52, 74, 61 };
	}
}
