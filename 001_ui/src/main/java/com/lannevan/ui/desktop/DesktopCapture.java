/*
 * Captures the current workbench layout into a DesktopPojo for saving. It records the release
 * version, then each window's bounds and maximised flag. For windows whose active part is a
 * CombinedView, it also records the selected tab index, the welcome panel flag and one TabItemPojo
 * per tab. The window list is taken once in the constructor, and createDesktopPojo walks it,
 * filling each WindowPojo after it has already been added to the desktop. A CombinedView with no
 * tabs, or any tab that fails to convert, ends the whole capture with a ViewException after the
 * error is logged and recorded as a SAVE_VIEW event.
 */
package com.lannevan.ui.desktop;

import static com.lannevan.core.api.status.Severity.ERROR;
import static com.lannevan.ui.status2.BookmarkCategory.SAVE_VIEW;

import com.lannevan.Application2;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.functor.searchtail.TabItemSearchPojo;
import com.lannevan.ui.images.SessionViewSettings;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.debug.DesktopPojo;
import com.lannevan.ui.debug.TabItemPojo;
import com.lannevan.ui.debug.WindowPojo;

import java.util.Arrays;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

class DesktopCapture {

	private static final Logger log = Logger.getLogger(DesktopCapture.class);
	/**
	 * Snapshot of the workbench windows taken at construction, so windows opened or closed
	 * afterwards are not part of the capture.
	 */
	private final IWorkbenchWindow[] windows;
	/**
	 * Name of the view being saved; it is only read by failSave to decide whether messages[4] is
	 * appended.
	 */
	private final String viewName;

	public DesktopCapture(final String viewName) {
		this.viewName = viewName;
		windows = PlatformUI.getWorkbench().getWorkbenchWindows();
	}

	DesktopPojo createDesktopPojo() throws ViewException {
		final DesktopPojo desktopPojo = new DesktopPojo();
		desktopPojo.setVersion(Application2.getAppInfo().getReleaseVersion());
		// Windows appear in the pojo in the order the workbench returned them when this object was
		// built.
		for (final IWorkbenchWindow window : windows) {
			final WindowPojo windowPojo = createWindowPojo(window);
			desktopPojo.addWindow(windowPojo);
			addViews(window, windowPojo);
		}
		return desktopPojo;
	}

	private WindowPojo createWindowPojo(final IWorkbenchWindow window) {
		final WindowPojo windowPojo = new WindowPojo();
		final Rectangle bounds = getWindowBounds(window);
		windowPojo.setHeight(bounds.height);
		windowPojo.setWidth(bounds.width);
		windowPojo.setPositionX(bounds.x);
		windowPojo.setPositionY(bounds.y);
		windowPojo.setMaximised(isMaximised(window));
		return windowPojo;
	}

	/**
	 * A maximised window is stored with its monitor's client area rather than its shell bounds, so
	 * restoring it sizes the window to that area.
	 */
	private Rectangle getWindowBounds(final IWorkbenchWindow window) {
		if (isMaximised(window)) {
			return window.getShell().getMonitor().getClientArea();
		} else {
			return window.getShell().getBounds();
		}
	}

	private boolean isMaximised(final IWorkbenchWindow window) {
		return window.getShell().getMaximized();
	}

	private void addViews(final IWorkbenchWindow window, final WindowPojo windowPojo) throws ViewException {
		// Windows whose active part is not a CombinedView keep only their bounds and maximised
		// flag, with no tabs or selected index recorded.
		final IWorkbenchPart activePart = window.getActivePage().getActivePart();
		if (activePart instanceof CombinedView) {
			final CombinedView combinedView = (CombinedView) activePart;
			// Runs before anything view-related is written into windowPojo, so an empty tab folder
			// stops the save immediately.
			ensureTabsExist(combinedView);

			windowPojo.setSelectedTab(combinedView.getTabFolder().getSelectionIndex());
			saveWelcomePanel(windowPojo, combinedView);
			for (final BaseTabItem tabItem : combinedView.getTabFolder().getTabs()) {
				addTab(windowPojo, tabItem);
			}
		}
	}

	// a view without tabs can't be saved
	private void ensureTabsExist(final CombinedView combinedView) throws ViewException {
		if (combinedView.getTabFolder().getItemCount() == 0) {
			// Passes the live window count from the workbench, not the length of the snapshot held
			// in windows.
			failSave(viewName, PlatformUI.getWorkbench().getWorkbenchWindows().length);
		}
	}

	/**
	 * Always throws. It starts the message with messages[3] when exactly one window is open and
	 * messages[1] otherwise, then adds messages[2], and adds messages[4] when viewName equals the
	 * last session view name. It then logs the message, records it as an ERROR SAVE_VIEW event and
	 * throws it as a ViewException.
	 */
	private void failSave(final String viewName, final int windows) throws ViewException {
		final StringBuilder sb = new StringBuilder();
		if (windows == 1) {
			sb.append(messages[3]);
		} else {
			sb.append(messages[1]);
		}
		sb.append(messages[2]);
		if (viewName.equals(SessionViewSettings.LAST_SESSION_VIEW_NAME.get())) {
			sb.append(messages[4]);
		}
		log.error(sb.toString());
		StatusController.getInstance().recordEvent(ERROR, SAVE_VIEW, sb.toString());
		throw new ViewException(sb.toString());
	}

	private void saveWelcomePanel(final WindowPojo windowPojo, final CombinedView combinedView) {
		// Only ever sets the flag to true; when the welcome page is hidden the pojo keeps whatever
		// default WindowPojo gives it.
		if (combinedView.getWelcomePage().isShown()) {
			windowPojo.setWelcomePanel(true);
		}
	}

	/**
	 * Any exception from conversion or initialisation ends the capture, so tabs after the failing
	 * one are never processed.
	 */
	private void addTab(final WindowPojo windowPojo, final BaseTabItem tabItem) throws ViewException {
		try {
			final TabItemPojo tabItemPojo = tabItem.getTabKind().toPojo3();
			// Search tab pojos get their group filter initialised before being stored; other pojos
			// are stored exactly as toPojo3 returned them.
			initializeTab(tabItemPojo);
			windowPojo.getTabItemPojos().add(tabItemPojo);
		} catch (final Exception e) {
			// activate failed tab
			MainTabFolder.getActive().setSelection(tabItem);
			// messages[0] is used as a format template with the exception's message as its
			// argument.
			final String error = String.format(messages[0], e.getMessage());
			log.error(error, e);
			StatusController.getInstance().recordEvent(ERROR, SAVE_VIEW, error);
			throw new ViewException(error, e);
		}
	}

	private void initializeTab(final TabItemPojo tabItemPojo) {
		if (tabItemPojo instanceof TabItemSearchPojo) {
			((TabItemSearchPojo) tabItemPojo).getGroupFilter().initialize();
		}
	}

	/**
	 * Message templates mapped once at class load through Transform; failSave uses indices 1 to 4
	 * and addTab uses index 0.
	 */
	private static final String[] messages = Arrays.stream(new String[] { "", // 0
			"", // 1
			"", // 2
			"", // 3
			"", // 4
	}).map(new Transform()).toArray(String[]::new);

	/**
	 * XORs character i with encoding[i % encoding.length], so the five-entry key repeats:
	 * character 7 uses encoding[2]. Applying it twice returns the input, and the result is
	 * interned.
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

		private static final int[] encoding = { 125, 75, 15, 64, 14 };
	}

}
