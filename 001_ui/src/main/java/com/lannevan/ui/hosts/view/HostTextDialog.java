/*
 * Shows a modal title-area dialog that asks for one line of free text in a bordered field. The
 * shell text, title, message and label come from the TEXTS table. open resets the result to empty,
 * and OK stores the trimmed text, or leaves the result empty when that text is blank. Cancel
 * leaves it empty, and getResult returns null before the first open.
 */
package com.lannevan.ui.hosts.view;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HostTextDialog extends TitleAreaDialog {
	
	private Text textField;
	private Optional<String> result;
	private Composite area;

	private static final String[] TEXTS = { decode(""),
		decode(""),
		decode(""),
		decode("") };

	public HostTextDialog(Shell parentShell) {
		super(parentShell);
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 52;
				break;
			case 3:
				key = 59;
				break;
			default:
				key = 58;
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
		// The indices differ from HostSelectDialog: here 2 is the shell text, 1 the title, 3 the
		// message, and 0 the field label.
		getShell().setText(TEXTS[2]);
		setTitle(TEXTS[1]);
		setMessage(TEXTS[3], IMessageProvider.INFORMATION);
		
		addSpacer(parent);
		addTextRow(parent);
		addSpacer(parent);

		// Only the text row composite is returned. The separators around it are added to parent
		// directly.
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
	
	private void addTextRow(Composite parent) {
		area = new Composite(parent, SWT.NONE);
		RowLayoutFactory.swtDefaults().margins(20, 5).spacing(20).applyTo(area);
		
		Label label = new Label(area, 262144);
		label.setText(TEXTS[0]);
		
		textField = new Text(area, SWT.BORDER);
		// A width hint of 150 with -1 (SWT.DEFAULT) for the height fixes the field width and lets
		// the row layout compute the height.
		RowDataFactory.swtDefaults().hint(150, -1).applyTo(textField);
	}
	
	
	// ***********************************
	// lifecycle
	
	@Override
	public int open() {
		result = Optional.empty();
		return super.open();
	}

	@Override
	protected void okPressed() {
		// Typing " web01 " gives "web01". A field holding only spaces trims to "", turns into
		// null, and produces an empty Optional.
		String cluster = StringUtils.defaultIfEmpty(textField.getText().trim(), null); // normalize blanks as null
		result = Optional.ofNullable(cluster);
		super.okPressed();
	}

	// ***********************************
	// result
	
	public Optional<String> getResult() {
		return result;
	}
	
}
