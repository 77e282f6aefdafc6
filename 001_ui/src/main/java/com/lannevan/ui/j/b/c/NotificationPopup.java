/*
 * A non-blocking popup that lists the current notifications from the NotificationControler
 * singleton, under a header showing their count. open loads the list and then runs the inherited
 * open. fillDialogArea builds a bordered container, the header and one widget per listed item.
 * refresh later rewrites the header text, then resizes and repositions the shell.
 */
package com.lannevan.ui.j.b.c;

import com.lannevan.ui.popup.Popup;
import com.lannevan.ui.j.b.a.NotificationControler;
import com.lannevan.ui.notification.model.Notification;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

final class NotificationPopup extends Popup {
	private static final String[] messageParts = { decode(""), decode("") };
	private Composite container;
	private boolean opened;
	private List<Notification> notifications;
	private Label headerLabel;

	NotificationPopup(Control parentShell) {
		super(parentShell, true);
		super.setCloseWithParent(false);
		super.setBlockOnOpen(false);
		super.setPositionStyle(16512);
	}

	@Override
	public int open() {
		// Loading must come first because fillDialogArea passes this.notifications to the header,
		// and addNotifications iterates it; a null list there throws NullPointerException.
		loadNotifications();
		int result = super.open();
		// opened is true only when super.open() returned 0. close() sets it to the inverse of its
		// own result, so a refused close leaves it true.
		this.opened = (result == 0);
		return result;
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		this.opened = (!closed);
		return closed;
	}

	public void show(Notification notification) {
		com.lannevan.ui.j.b.c.Notification.create(this.container, this, notification);
	}

	public void loadNotifications() {
		this.notifications = NotificationControler.getInstance()
				.getNotifications();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0)
				.applyTo(parent);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(parent);
	}

	@Override
	protected void fillDialogArea(Composite parent) {
		boolean b = InfoNotificationComponent.toggle;
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0)
				.applyTo(parent);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

		// Style 2048 is SWT.BORDER. The one-column layout puts 5 pixels between rows, and the
		// minimum width is 250.
		this.container = new Composite(parent, 2048);
		GridLayoutFactory.fillDefaults().spacing(0, 5).margins(0, 0)
				.numColumns(1).applyTo(this.container);

		GridDataFactory.fillDefaults().minSize(250, -1).grab(true, true)
				.applyTo(this.container);

		NotificationLook.applyBackground(this.container);

		createHeader();
		addNotifications();
		if (b) {
			AbstractItemModel.equalityToggle = (!AbstractItemModel.equalityToggle);
		}
	}

	void refresh() {
		int size = this.notifications.size();
		// The middle piece is chosen by whether more than one notification is listed, and the
		// count goes last. The list is not reloaded here, and headerLabel and container must
		// already be set by fillDialogArea.
		String message = messageParts[0] + (size > 1 ? "" : "")
				+ messageParts[1] + size + "";

		this.headerLabel.setText(message);

		this.container.getShell().pack(true);
		this.container.getShell().layout(true, true);

		repositionShell();
	}

	boolean isOpened() {
		return this.opened;
	}

	private void createHeader() {
		NotificationHeader header = new NotificationHeader(this.container, this, this.notifications);

		this.headerLabel = header.getCountLabel();
	}

	private void addNotifications() {
		boolean b = InfoNotificationComponent.toggle;
		Iterator<Notification> iterator = this.notifications.iterator();
		// With the toggle set, the first item is taken before the loop; either way, items are
		// shown in list order.
		if (b) {
			show(iterator.next());
		}
		while (iterator.hasNext()) {
			show(iterator.next());
		}
	}

	// Reverses the XOR encoding of stored string constants.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 117;
				break;
			case 3:
				key = 16;
				break;
			default:
				key = 71;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
