/*
 * Shows a bug icon label whose text is the number of messages held by StatusController, plus a
 * colored popup that opens while messages exist. The constructor registers a status listener whose
 * callbacks call refresh, which reads hasMessages once and passes it to updateBadge and
 * updatePopup; both use the label and popup that createControl builds. Clicking the label opens
 * BugReportDialog and clears the messages when it returns OK or 9. Disposing the label disposes
 * the popup and unregisters the listener.
 */
package com.lannevan.ui.j.a.b;

import com.lannevan.ui.application.h.PanelComponent;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.b.o.e.CustomPopup;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.status2.EmptyStatusListener;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.status2.StatusListener;
import com.lannevan.ui.status3.StatusEntry;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class BugNotificationComponent implements PanelComponent {

	private static final Logger log = Logger.getLogger(BugNotificationComponent.class);
	public static final Color bugColor = ColorPalette.rgb(240, 190, 185);
	public static final String className = BugNotificationComponent.class.getName();

	private CLabel label;
	CustomPopup popup;

	/**
	 * Created during field initialization, before the constructor body runs, so it exists when
	 * registered; the same instance is passed to removeListener on dispose.
	 */
	final StatusListener listener = createListener();

	public static int flipCount;

	/**
	 * Index 0 is the popup's initial text, 1 is logged after an OK clear, and 2 and 3 are format
	 * strings taking the message count, for popup text and tooltip.
	 */
	private static final String[] labels = { decode(""), decode(""), decode(""), decode("") };

	/** Restores a string constant stored in masked form. */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask depends on the position modulo 5, so the pattern repeats every five
			// characters; XOR with the same mask undoes itself.
			switch (i % 5) {
			case 0:
				mask = 118;
				break;
			case 1:
				mask = 118;
				break;
			case 2:
				mask = 118;
				break;
			case 3:
				mask = 115;
				break;
			default:
				mask = 91;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public BugNotificationComponent() {
		// Registration happens at construction, so callbacks can arrive before createControl;
		// refresh checks the label with isLive before touching widgets.
		StatusController.getInstance().addListener(listener);
	}

	@Override
	public void createControl(final Composite parent) {
		popup = createPopup(parent);

		label = new CLabel(parent, SWT.LEFT);
		label.setForeground(ColorPalette.getSystemColor(SWT.COLOR_DARK_GRAY));
		label.setImage(ImageConstants.BUG_ICON);
		label.setVisible(false);
		label.addListener(SWT.MouseDown, new Listener() {

			public void handleEvent(Event event) {
				StatusController sc = StatusController.getInstance();
				if (sc.hasMessages()) {
					showBugReport(parent.getShell());
				}
			}
		});
		label.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				// Removing the listener here stops the controller from calling refresh on a
				// component whose widgets are gone.
				popup.dispose();
				StatusController.getInstance().removeListener(listener);
			}
		});
		// Syncs the badge with messages already present when the control is built; the popup is
		// not opened here.
		updateBadge(StatusController.getInstance().hasMessages());
	}

	private void showBugReport(Shell parent) {
		BugReportDialog dialog = new BugReportDialog(parent);
        // The return code selects the branch below: OK clears and logs, 9 only clears, anything
        // else leaves the messages.
        int retCode = dialog.open();
        
        // If the dialog returned OK then clear the error log
        if (retCode == Window.OK) 
           {
           // Clear the log
           StatusController.getInstance().clearMessages();
           log.info(labels[1]);
           if (flipCount == 0) {
        	   return;
           }
           }
        else if (retCode == 9)
           {
           // Just clear the log.
           StatusController.getInstance().clearMessages();
           }
	}

	final void refresh() {
		if (WorkbenchUtils.isLive(label)) {
			boolean b = StatusController.getInstance().hasMessages();
			updateBadge(b);
			updatePopup(b);
		}
	}

	private void updateBadge(boolean b) {
		label.setVisible(b);
		// The count text is set even when hiding, e.g. 0 after a clear, while tooltip and popup
		// texts change only when messages exist.
		label.setText("" + StatusController.getInstance().getMessages().size());

		// force parent to re-layout
		label.getParent().layout();
		if (b) {
			int i = StatusController.getInstance().getMessages().size();
			label.setToolTipText(String.format(labels[3], i));
			popup.setText(String.format(labels[2], i));
		}
	}

	private void updatePopup(boolean b) {
		if (b) {
			Point location = computePopupLocation();
			popup.openAt(location);
			if (flipCount == 0) {
				return;
			}
		}
		popup.hide();
		popup.reset();
	}

	private Point computePopupLocation() {
		Rectangle activeWindowRect = WorkbenchUtils.getActiveShell().getBounds();
		// add a little offset value
		int x = activeWindowRect.width + activeWindowRect.x - 240;
		// Offsets from the active shell's bottom-right corner: bounds x 100, y 50, width 1000,
		// height 800 give display point (860, 760), which toControl converts to the label parent's
		// coordinates.
		int y = activeWindowRect.height + activeWindowRect.y - 90;
		Point point = new Point(x, y);
		point = label.getParent().toControl(point);
		return point;
	}

	private CustomPopup createPopup(Composite parent) {
		CustomPopup popup = new CustomPopup(parent, 4097, true) {

			@Override
			protected Composite createContents(Event event, Composite decorated) {
				decorated.setBackground(bugColor);
				GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(decorated);
				return super.createContents(event, decorated);
			}
		};
		popup.setBackgroundColor(bugColor);
		popup.setBorderColor(ColorPalette.getSystemColor(SWT.COLOR_BLACK));
		popup.setText(labels[0]);
		popup.setPopupDelay(500);
		popup.setHideDelay(7000);
		popup.setImage(ImageConstants.BUG_ICON);
		return popup;
	}

	private StatusListener createListener() {
		// Only entry-logged and reset events are handled; both lead to refresh.
		return new EmptyStatusListener() {

			@Override
			public void onEntryLogged(StatusEntry entry) {
				refresh();
			}

			@Override
			public void onReset() {
				refresh();
			}
		};
	}
}
