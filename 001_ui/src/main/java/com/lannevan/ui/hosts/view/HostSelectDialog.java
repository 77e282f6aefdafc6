/*
 * Shows a modal title-area dialog where the user picks a cluster name from an editable combo
 * filled with the given names. The shell text, title, message and label all come from the TEXTS
 * table. open resets the result to empty, and pressing OK stores the trimmed combo text, so
 * getResult holds a value only after OK with non-blank text. Cancel leaves the result empty, and
 * before the first open getResult returns null.
 */
package com.lannevan.ui.hosts.view;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HostSelectDialog extends TitleAreaDialog {
	
	private static final String[] TEXTS = { decode(""),
		decode(""),
		decode(""),
		decode("") };

	private final String[] items;
	private final Optional<String> preset;
	
	private Combo combo;
	private Optional<String> result;
	private Composite area;

	HostSelectDialog(Shell parentShell, List<String> clusterNames, Optional<String> preset) {
		super(parentShell);
		this.preset = preset;
		// The names are copied into an array once, because Combo.setItems takes an array. Later
		// changes to the list do not reach the dialog.
		this.items = clusterNames.toArray(new String[clusterNames.size()]);
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 30;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 60;
				break;
			case 3:
				key = 58;
				break;
			default:
				key = 43;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	// ***********************************
	// GUI
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Index order here is: 1 is the shell text, 0 the title, 2 the message, and 3 the combo
		// label.
		getShell().setText(TEXTS[1]);
		setTitle(TEXTS[0]);
		setMessage(TEXTS[2], IMessageProvider.INFORMATION);
		
		addSpacer(parent);
		addComboRow(parent);
		addSpacer(parent);

		// Returns the row composite that addComboRow creates. The two separators are added to
		// parent directly and sit outside it, so addComboRow must run before this return to assign
		// area.
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(400, 190);
	}
	
	private void addSpacer(Composite composite) {
		Label spacer = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(spacer);
	}
	
	private void addComboRow(Composite parent) {
		area = new Composite(parent, SWT.NONE);
		RowLayoutFactory.swtDefaults().margins(20, 5).spacing(20).applyTo(area);
		
		Label label = new Label(area, 262144);
		label.setText(TEXTS[3]);
		
		// SWT.BORDER without a read-only style keeps the combo editable. The user can therefore
		// type a cluster name that is not among the items.
		combo = new Combo(area, SWT.BORDER);
		RowDataFactory.swtDefaults().hint(150, -1).applyTo(combo);
		combo.setItems(items);
		preset.ifPresent(s -> combo.setText(s));
	}
	
	// ***********************************
	// lifecycle
	
	@Override
	public int open() {
		// Resetting here means a dialog reopened after an earlier OK starts with no result.
		result = Optional.empty();
		return super.open();
	}

	@Override
	protected void okPressed() {
		// Typing " east " yields "east". A text of only spaces trims to "", becomes null, and
		// leaves the result empty even though OK was pressed.
		String cluster = StringUtils.defaultIfEmpty(combo.getText().trim(), null); // normalize blanks as null
		result = Optional.ofNullable(cluster);
		super.okPressed();
	}
	
	// ***********************************
	// result
	
	public Optional<String> getResult() {
		return result;
	}
	
}
