/*
 * Builds a titled two-column group with a label and a control for each of four XML display
 * options: syntax highlighting, pretty printing, entity removal and indentation. It copies these
 * options to and from an XmlPreferences object. The constructor only builds widgets.
 * loadPreferences must run before savePreferences, since it stores the object that save later
 * writes into. The pretty-print checkbox drives the enabled state of the entity and indent
 * controls through updateControlStates, which runs on load and on every toggle.
 */
package com.lannevan.ui.k.c;

import com.lannevan.core.api.preferences.XmlPreferences;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.SwtControlUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * XML Format options.
 * 
 */
public class XmlFormatOptionsComponent {

	/**
	 * Set only by loadPreferences; savePreferences writes back into this same object.
	 */
	private XmlPreferences	preferences;

	// Controls
	private Button			highlightSyntaxButton;

	private Button			prettyPrintButton;

	private Spinner			indentSpinner;

	private Button			removeEntitiesButton;

	/**
	 * Inclusive spinner bounds, applied when preferences are loaded rather than when the spinner
	 * is created.
	 */
	private final static int MIN_INDENT = 0;
	private final static int MAX_INDENT = 10;
	private static final String[] STRINGS;

	static {
		// XOR-masked string table, decoded once when the class is loaded
		String[] encoded = { "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 18;
					break;
				default:
					mask = 113;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
				pos++;
			}
			decoded[index] = new String(chars).intern();
		}
		STRINGS = decoded;
	}

	/**
	 * Creates a new controller.
	 */
	public XmlFormatOptionsComponent(Composite parent, String title) {
		this(parent, title, null);
	}

	/**
	 * Creates a new controller.
	 * 
	 * @param caption
	 *            optional text appended to the label of the syntax
	 *            highlighting option
	 */
	public XmlFormatOptionsComponent(Composite parent, String title, String caption) {
		buildGroup(parent, title, caption);
	}

	/**
	 * Builds the group of controls.
	 * 
	 * @param parent
	 * @param title
	 */
	private void buildGroup(Composite parent, String title, String caption) {
		SwtCustomGroup group = new SwtCustomGroup(parent, SWT.NONE);
		group.setTitle(title);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(2, 1).applyTo(group);
		// Asks for a preferred size of 300 by 120 pixels while still growing with the parent.
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 120).applyTo(group);

		createHighlightOption(caption, group);
		createPrettyPrintOption(group);

		createRemoveEntitiesOption(group);
		createIndentSpinner(group);

	}

	private void createHighlightOption(String caption, SwtCustomGroup group) {

		SwtControlUtils.createLabel(group, STRINGS[7]);
		if (caption == null) {
			highlightSyntaxButton = SwtControlUtils.createCheckbox(group, STRINGS[6]);
		} else {
			// When a caption is given, the checkbox text joins the highlight label, a separator
			// entry and the caption, and a different checkbox factory builds it.
			highlightSyntaxButton = SwtControlUtils
					.createCaptionCheckbox(group,
							STRINGS[6]
							+ STRINGS[5]
							+ caption);
		}
	}

	private void createPrettyPrintOption(SwtCustomGroup group) {
		SwtControlUtils.createLabel(group, STRINGS[1]);
		prettyPrintButton = SwtControlUtils.createCheckbox(group, STRINGS[0]);
		prettyPrintButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				updateControlStates();
			}
		});

	}

	private void createRemoveEntitiesOption(SwtCustomGroup group) {

		SwtControlUtils.createLabel(group, STRINGS[3]);
		removeEntitiesButton = SwtControlUtils.createCheckbox(group, STRINGS[4]);
	}

	private void createIndentSpinner(SwtCustomGroup group) {
		SwtControlUtils.createLabel(group, STRINGS[2]);
		// Read-only means the value changes only through the arrows, which keeps the text a plain
		// integer for savePreferences to parse.
		indentSpinner = new Spinner(group, SWT.BORDER | SWT.READ_ONLY);
		indentSpinner.setBackground(ColorPalette.getColor(SWT.COLOR_WHITE));
		// The width of the spinner, so that it looks like
		// a spinner and not like a big text box
		GridDataFactory.swtDefaults().hint(16, SWT.DEFAULT).applyTo(indentSpinner);
	}

	public void loadPreferences(XmlPreferences preferences) {
		this.preferences = preferences;

		highlightSyntaxButton.setSelection(preferences.isHighlightXmlSyntax());
		prettyPrintButton.setSelection(preferences.isPrettyPrintXml());
		// The arguments are selection, minimum, maximum, zero decimal digits, and a step and page
		// size of 1. With zero digits the text shows a plain integer.
		indentSpinner.setValues(preferences.getXmlIndentation(), MIN_INDENT,
				MAX_INDENT, 0, 1, 1);
		removeEntitiesButton.setSelection(preferences.isRemoveXmlEntities());

		// setSelection does not fire selection events, so the enabled state is synced by hand
		// after loading.
		updateControlStates();
	}

	protected void updateControlStates() {
		boolean prettyPrintOn = prettyPrintButton.getSelection();

		// Disabled controls keep their values and are still saved.
		removeEntitiesButton.setEnabled(prettyPrintOn);
		indentSpinner.setEnabled(prettyPrintOn);
	}

	public void savePreferences() {
		preferences.setHighlightXmlSyntax(highlightSyntaxButton.getSelection());
		preferences.setPrettyPrintXml(prettyPrintButton.getSelection());
		// The text is parsed rather than read with getSelection. With zero digits, a selection of
		// 4 shows as "4" and saves as 4.
		preferences.setXmlIndentation(Integer.parseInt(indentSpinner.getText()));
		preferences.setRemoveXmlEntities(removeEntitiesButton.getSelection());
	}
}
