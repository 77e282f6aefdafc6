/*
 * Shows the model's selected location as a row of path segments, root first, and rebuilds the row
 * whenever the selected path changes. Each segment before the last becomes a clickable Link,
 * unless it is a first segment with a particular prefix. Clicking a link selects that ancestor in
 * the model and starts FileDiscovery on it. Off macOS, hovering a link shades it together with
 * every segment before it.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.FileSystemPaths;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.c.e.c.a.a.FileDiscovery;
import com.lannevan.ui.images.ImageConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class PathLinkComposite extends Composite {

	static final Color hoverColor = ColorPalette.highlightBackground;

	private static final String[] STRINGS = { decode("|Dc)"), decode("|\n<"), decode("\u001c7") };
	
	final LocationSelectionModel model;
	final FileDiscovery discovery;

	public PathLinkComposite(Composite parent, LocationSelectionModel model, FileDiscovery discovery) {
		super(parent, 16);
		this.model = model;
		this.discovery = discovery;
		RowLayoutFactory.fillDefaults().wrap(false).spacing(0).applyTo(this);
		// The listener is registered before the first rebuild, so the row follows every later
		// change of the selected path.
		model.selectedPathValue().addValueChangeListener(event -> rebuild());
		rebuild();
	}

	// strings are stored XOR-masked and unmasked once at class load
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ maskAt(i));
		}
		return new String(chars).intern();
	}

	/**
	 * The key repeats every five characters, so index 7 uses the same value as index 2.
	 */
	private static int maskAt(int index) {
		switch (index % 5) {
		case 0:
			return 64;
		case 1:
			return 107;
		case 2:
			return 2;
		case 3:
			return 23;
		default:
			return 103;
		}
	}

	private void clearChildren() {
		Control[] children = getChildren();
		if (children != null) {
			for (Control child : children) {
				child.dispose();
			}
		}
	}

	/**
	 * @return empty list when no parent chain, else parent chain ordered from top to bottom, e.g. [ /directory, sub/, file ]
	 */
	private List<FileSystemPath> pathChain() {
		List<FileSystemPath> parentChain = new ArrayList<>();
		FileSystemPath fsPath = model.getSelectedPathWithoutWildcards();
		if (fsPath == null) {
			return parentChain;
		}
		// Each step is prepended while walking up, so the root ends at index 0. The loop stops
		// only at a path that FileSystemPaths reports as root.
		do {
			parentChain.add(0, fsPath);
			if (FileSystemPaths.isRoot(fsPath.getDataSource(), fsPath.getPath())) {
				break;
			}
			fsPath = fsPath.getParent();
		} while (true);
		return parentChain;
	}

	private void rebuild() {
		// Old segments are disposed first; otherwise each selection change would append another
		// full row of widgets.
		clearChildren();
		List<FileSystemPath> pathChain = pathChain();
		for (int idx = 0; idx < pathChain.size(); idx++) {
			// On macOS, separators are image labels placed between segments, which is why
			// segmentLabel adds no trailing separator text there.
			if (SystemUtils.IS_OS_MAC && idx > 0) {
				new Label(this, SWT.NONE).setImage(ImageConstants.PATH_SEPARATOR);
			}
			FileSystemPath path = pathChain.get(idx);
			Link pathComponent = new Link(this, SWT.NONE);
			RowDataFactory.swtDefaults().applyTo(pathComponent);
			// The path is stored on the widget so the selection listener can tell which ancestor
			// was clicked.
			pathComponent.setData(path);
			// The last segment, which is the current location, and a first segment starting with
			// STRINGS[2] stay plain text in the label colour and get no listeners.
			if (idx + 1 < pathChain.size() && !isPrefixedFirst(path, idx)) {
				pathComponent.setText(STRINGS[1] + segmentLabel(pathChain, path) + STRINGS[0]);
				addLinkListeners(pathComponent);
			} else {
				pathComponent.setText(segmentLabel(pathChain, path));
				pathComponent.setForeground(ColorPalette.labelForeground);
			}
		}
		// at least one path component
		Control[] children = getChildren();
		// When the model has no selected path, the chain is empty and the row still holds one
		// empty Link.
		if (children == null || children.length == 0) {
			new Link(this, SWT.NONE);
		}
		layout();
	}

	private boolean isPrefixedFirst(FileSystemPath path, int idx) {
		return path.getPath().startsWith(STRINGS[2]) && idx == 0;
	}

	private String segmentLabel(List<FileSystemPath> pathChain, FileSystemPath path) {
		if (pathChain.get(0) == path) {
			String leadingSegment = path.getPath();
			// The first segment shows its whole path. A network share gets a trailing backslash,
			// and any other path has its backslashes turned into forward slashes.
			if (path.isPathOnWindowsNetworkShare()) {
				leadingSegment += "\\";
				return leadingSegment;
			}
			leadingSegment = leadingSegment.replace('\\', '/');
			return leadingSegment;
		}
		String label = path.getFileName();
		// Off macOS, middle segments carry their own trailing separator and the last carries none,
		// so a chain of three reads like root, dir/, file.
		if (pathChain.get(pathChain.size() - 1) != path && !SystemUtils.IS_OS_MAC) {
			// path components separated by the trailing separator
			label += path.isPathOnWindowsNetworkShare() ? "\\" : "/";
		}
		return label;
	}

	private void addLinkListeners(Link link) {
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Link link = (Link) e.getSource();
				FileSystemPath selectedPath = (FileSystemPath) link.getData();
				model.setChecked(false);
				model.setSelectedPath(selectedPath);
				discovery.start(selectedPath);
			}
		});
		if (!SystemUtils.IS_OS_MAC) {
			link.addMouseTrackListener(new MouseTrackAdapter() {
				public void mouseExit(MouseEvent e) {
					highlight(link, null);
				}

				public void mouseEnter(MouseEvent e) {
					highlight(link, hoverColor);
				}
			});
		}
	}

	private void highlight(Link link, Color color) {
		Control[] children = getChildren();
		// Children are coloured from the first up to and including the hovered link, so hovering
		// the third child shades children 0, 1 and 2. A null colour restores the default
		// background.
		for (int i = 0; children != null && i < children.length; i++) {
			Control control = children[i];
			control.setBackground(color);
			if (control == link) break;
		}
	}

}
