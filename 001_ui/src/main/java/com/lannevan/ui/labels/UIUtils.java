package com.lannevan.ui.labels;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.importer.HostValidator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Common UI utility methods.
 */
public class UIUtils {

	/**
	 * Sets the mouse cursor to hand cursor
	 * on when the cursor enters the target control area
	 * and resets the cursor when the cursor exits the control
	 *
	 * @param control the control to set the hover mouse cursor on
	 */
	public static void setHandCursorOnHover(final Control control) {
		final Cursor handCursor = control.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		final Cursor defaultCursor = control.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);

		control.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				control.setCursor(handCursor);
			}
			@Override
			public void mouseExit(MouseEvent e) {
				control.setCursor(defaultCursor);
			}
		});
	}

	public static Image getImage(DataSource source) {
		if (source instanceof ShellDataSource) {
			return getStatusImage((ShellDataSource) source);
		}

		if (source instanceof LocalDataSource) {
			return ImageConstants.LOCAL_SOURCE_IMAGE;
		}

		return null;
	}

	public static void addSelectAllShortcut(final Table table) {
		addShortcutKeyListener(table, () -> table.selectAll());
	}

	public static void addSelectAllShortcut(final Tree tree) {
		addShortcutKeyListener(tree, () -> tree.selectAll());
	}

	/**
	 * Adds a listener to the given control, reacting on ctrl + a shortcuts.
	 *
	 * @param control the control to add a key listener to
	 * @param action a command to execute e. g. when a SWT <tt>SELECTION<tt> is to be distributed to the listeners
	 *        of control
	 */
	public static void addShortcutKeyListener(final Control control, final Runnable action) {
		control.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if ((event.stateMask & SWT.MOD1) != 0 && event.keyCode == 'a') {

					action.run();

					// distribute an artificial event to the control's listeners
					final Event event2 = new Event();
					control.notifyListeners(SWT.Selection, event2);
				}
			}
		});
	}

	public static void addSelectAllShortcut(final Text text) {
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if ((event.stateMask & SWT.MOD1) != 0 && event.keyCode == 'a') {
					text.selectAll();
				}
			}
		});
	}

	public static void addSelectAllShortcut(final StyledText text) {
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if ((event.stateMask & SWT.MOD1) != 0 && event.keyCode == 'a') {
					text.selectAll();
				}
			}
		});
	}

	/**
	 * Alternates the background color of the table's rows.
	 *
	 * @param table the table to stripe
	 */
	public static void stripeRows(final Table table) {
		if (WorkbenchUtils.isLive(table)) {
			for (int i = 0; i < table.getItemCount(); i++) {
				table.getItem(i).setBackground((i % 2 == 0) ? ColorPalette.EVEN_ROW_COLOR : ColorPalette.ODD_ROW_COLOR);
			}
		}
	}

	/** Cached status overlay images, combined with the host image, by host image. */
	private static final Map<Image, Image> warningOverlayImages = new HashMap<>();
	private static final Map<Image, Image> errorOverlayImages = new HashMap<>();

	public static Image getStatusImage(ShellDataSource source) {
		Image hostImage = source.getJumpThroughHost() == null ? ImageConstants.HOST_IMAGE
				: ImageConstants.JUMP_HOST_IMAGE;
		Image overlayImage = hostImage;

		IStatus status = HostValidator.validate(source);
		if (!status.isOK()) {
			if (status.getSeverity() == IStatus.WARNING) {
				Image warningOverlayImage = warningOverlayImages.get(hostImage);
				if (warningOverlayImage == null) {
					ImageDescriptor overlayDescriptor = ImageDescriptor.createFromImage(ImageConstants.WARNING_BADGE);
					warningOverlayImage = new DecorationOverlayIcon(hostImage, overlayDescriptor, IDecoration.BOTTOM_RIGHT)
							.createImage();
					warningOverlayImages.put(hostImage, warningOverlayImage);
				}
				overlayImage = warningOverlayImage;
				if (WorkbenchUtils.loopGuard == 0) {
					return overlayImage;
				}
			}

			Image errorOverlayImage = errorOverlayImages.get(hostImage);
			if (errorOverlayImage == null) {
				ImageDescriptor overlayDescriptor = ImageDescriptor.createFromImage(ImageConstants.ERROR_BADGE);
				errorOverlayImage = new DecorationOverlayIcon(hostImage, overlayDescriptor, IDecoration.BOTTOM_RIGHT)
						.createImage();
				errorOverlayImages.put(hostImage, errorOverlayImage);
			}
			overlayImage = errorOverlayImage;
		}

		return overlayImage;
	}

	/**
	 * Truncates a calendar to the precision of the given date pattern (see {@link CalendarAdjuster}).
	 */
	public static Calendar adjustCalendar(Calendar calendar, String timeZoneId) {
		return (new CalendarAdjuster(timeZoneId)).adjust(calendar);
	}

	/**
	 * Index of the first data column of a result table: on Windows, column 0 is a narrow dummy column, because
	 * SWT reserves room for an image in the first column there.
	 */
	public static int getColumnOffset() {
		return getWindowsFlag();
	}

	/**
	 * Makes a label look clickable: a hand cursor while the mouse is over it.
	 */
	public static void makeClickable(final Label label) {
		setHandCursorOnHover(label);
	}

	public static int getWindowsFlag() {
		return SystemUtils.IS_OS_WINDOWS ? 1 : 0;
	}

}
