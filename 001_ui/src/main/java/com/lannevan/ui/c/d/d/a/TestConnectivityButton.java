/*
 * Wraps an SWT push button whose icon and tooltip reflect a connection status and which runs a
 * given action on mouse press. The constructor fills tooltip and overlay-icon maps per status,
 * creates the button in its own composite showing the IDLE entries, and then attaches the click
 * listener. setStatus later swaps image and tooltip from the same maps on the UI thread. Texts
 * come from a string table built once by the static initializer.
 */
package com.lannevan.ui.c.d.d.a;

import com.google.common.base.Preconditions;
import com.lannevan.ui.c.d.c.HostFormConnectionModel.ConnectionStatus;
import com.lannevan.ui.images.ImageConstants;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TestConnectivityButton {
	/**
	 * Filled for IDLE, BUSY, ERROR and OK; setStatus reads both this map and icons with whatever
	 * status it is given.
	 */
	private final Map<ConnectionStatus, String> tooltips = new HashMap<>();
	private final Map<ConnectionStatus, Image> icons = new HashMap<>();
	final Runnable clickAction;
	private Button button;
	private Composite container;
	private static final String[] strings;
	
	/**
	 * Order matters: the maps must be filled before createControls reads their IDLE entries, and
	 * the button must exist before addClickListener. A null parent or action fails at once, with
	 * strings[4] or strings[5] as the message.
	 */
	public TestConnectivityButton(Composite parent, Runnable action) {
		Preconditions.checkNotNull(parent, strings[4]);
		Preconditions.checkNotNull(action, strings[5]);
		
		this.clickAction = action;
		
		initTooltips();
		initIcons();
		createControls(parent);
		addClickListener();
	}
	
	private void initTooltips() {
		// IDLE shows an empty tooltip, while the other statuses use entries 0 to 2 of the string
		// table.
		tooltips.put(ConnectionStatus.IDLE, "");
		tooltips.put(ConnectionStatus.BUSY , strings[1]);
		tooltips.put(ConnectionStatus.ERROR, strings[0]);
		tooltips.put(ConnectionStatus.OK   , strings[2]);
	}

	/**
	 * Each image lays a status badge over the bottom-right corner of a base icon. OK uses its own
	 * base icon, and the other three statuses share one.
	 */
	private void initIcons() {
		icons.put(ConnectionStatus.IDLE,
				new DecorationOverlayIcon(ImageConstants.TEST_CONNECTION_ICON, ImageDescriptor.createFromImage(ImageConstants.IDLE_OVERLAY), 
						IDecoration.BOTTOM_RIGHT).createImage());
		icons.put(ConnectionStatus.BUSY,
				new DecorationOverlayIcon(ImageConstants.TEST_CONNECTION_ICON, ImageDescriptor.createFromImage(ImageConstants.BUSY_OVERLAY), 
						IDecoration.BOTTOM_RIGHT).createImage());
		icons.put(ConnectionStatus.ERROR,
				new DecorationOverlayIcon(ImageConstants.TEST_CONNECTION_ICON, ImageDescriptor.createFromImage(ImageConstants.ERROR_OVERLAY), 
						IDecoration.BOTTOM_RIGHT).createImage());
		icons.put(ConnectionStatus.OK,
				new DecorationOverlayIcon(ImageConstants.TEST_CONNECTION_OK_ICON   , ImageDescriptor.createFromImage(ImageConstants.OK_OVERLAY), 
						IDecoration.BOTTOM_RIGHT).createImage());
	}

	private void createControls(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(container);
		GridDataFactory.fillDefaults().applyTo(container);
		
		button = new Button(container, SWT.PUSH);
		button.setImage(icons.get(ConnectionStatus.IDLE));
		button.setText(strings[3]);
		button.setToolTipText(tooltips.get(ConnectionStatus.IDLE));
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(button);
	}

	private void addClickListener() {
		// The action fires on mouse press rather than on a selection event.
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				clickAction.run();
			}
		});
	}

	/**
	 * May be called off the UI thread, since the update is queued with asyncExec. It is skipped if
	 * the button was disposed before it runs. The parent is laid out again after the image
	 * changes.
	 */
	public void setStatus(ConnectionStatus status) {
		button.getDisplay().asyncExec(() -> {
			if (!button.isDisposed()) {
				button.setImage(icons.get(status));
				button.setToolTipText(tooltips.get(status));
				button.getParent().layout();
			}
		});
	}
	
	/**
	 * Unlike setStatus, this touches the widget directly, so it has to run on the display thread.
	 */
	public void setButtonEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	// Builds the XOR-masked string table.
	static {
		String[] decoded = new String[6];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		// Starting at -1 takes the default branch first, so slots fill in order from 0 to 5, and
		// step 4 ends the loop.
		int next = -1;
		decode: while (true) {
			int step = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int phase;
			// Single-character input is masked at once; longer input alternates between the
			// completion check and masking one character.
			if (length == 1) {
				phase = 0;
			} else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] work = buffer;
					int offset = position;
					while (true) {
						char ch = work[offset];
						int mask;
						// The mask repeats every five characters, chosen by position.
						switch (position % 5) {
						case 0:
							mask = 33;
							break;
						case 1:
							mask = 47;
							break;
						case 2:
							mask = 38;
							break;
						case 3:
							mask = 17;
							break;
						default:
							mask = 9;
							break;
						}
						work[offset] = (char) (ch ^ mask);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						offset = limit;
					}
					phase = 1;
					continue;
				}
				// When every position is masked, the buffer becomes an interned string, and step
				// picks its slot.
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (step) {
					case 0:
						target[index] = value;
						target = decoded;
						index = 2;
						encoded = "";
						next = 1;
						continue decode;
					case 1:
						target[index] = value;
						target = decoded;
						index = 3;
						encoded = "";
						next = 2;
						continue decode;
					case 2:
						target[index] = value;
						target = decoded;
						index = 4;
						encoded = "";
						next = 3;
						continue decode;
					case 3:
						target[index] = value;
						target = decoded;
						index = 5;
						encoded = "";
						next = 4;
						continue decode;
					case 4:
						target[index] = value;
						break decode;
					default:
						target[index] = value;
						target = decoded;
						index = 1;
						encoded = "";
						next = 0;
						continue decode;
					}
				}
				phase = 0;
			}
		}
		strings = decoded;
	}
}
