/*
 * Shows a bordered confirm dialog whose link text embeds a sample format and, when clicked, opens
 * the workbench preferences restricted to a single page. The button bar gains a checkbox in front
 * of OK and Cancel, and its state lives in a static flag that outlasts each dialog instance and is
 * read through isRememberChoice. Cancel clears that flag. Texts for title, labels, link and page
 * id are restored from an encoded table when the class loads.
 */
package com.lannevan.ui.k.c;

import com.lannevan.ui.dialogs.optional.HeaderFooterDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * 
 * Confirm dialog for the date+time format of a filter, with a link to the
 * preferences
 * 
 */
public class DateTimeFilterFormatConfirmDialog extends HeaderFooterDialog {

	private Button rememberCheckbox;

	/**
	 * Static, so the choice is shared by every instance for the life of the class; each new
	 * checkbox is initialised from it.
	 */
	private static boolean rememberChoice = false;

	private final String sampleFormat;

	private static final String[] TEXTS = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("") };

	/**
	 * Restores a text stored XOR-encoded.
	 */
	private static String decode(final String encoded) {
		// Same position-keyed XOR scheme as the preference page base, with its own set of five
		// keys.
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 125;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 124;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public DateTimeFilterFormatConfirmDialog(final Shell parentShell, final String sampleFormat) {
		// The title text is handed to the header/footer base dialog.
		super(parentShell, TEXTS[1]);

		this.sampleFormat = sampleFormat;
	}

	@Override
	protected void createContent(Composite parent) {
		Composite composite = new Composite(parent.getParent(), SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		// The composite grabs extra space in both directions, with 10 px horizontal and 5 px
		// vertical spacing and 10 px margins.
		GridLayoutFactory.fillDefaults().spacing(10, 5).margins(10, 10).applyTo(composite);
		final Link link = new Link(composite, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(link);

		// The sample is substituted into the link text through String.format; any anchor in that
		// text triggers the preference dialog below.
		link.setText(String.format(TEXTS[5], sampleFormat));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openPreferences();
			}
		});
	}

	final void openPreferences() {
		final String prefPageId = TEXTS[0];
		// Passing the same id as the only displayed id filters the dialog down to that one page;
		// null means no data is handed to the page.
		final PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(
				getShell(), prefPageId,
				new String[] { prefPageId }, null);
		preferenceDialog.open();
	}

	public static boolean isRememberChoice() {
		return rememberChoice;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// add checkbox
		GridLayout layout = ((GridLayout) parent.getLayout());
		// The extra column makes room for the checkbox, since createButton increments the column
		// count only for each button; unequal widths keep the checkbox from stretching the
		// buttons.
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		rememberCheckbox = new Button(parent, SWT.CHECK);
		rememberCheckbox.setText(TEXTS[4]);
		rememberCheckbox.setSelection(rememberChoice);
		rememberCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Updates the static flag on each toggle, not only when OK is pressed.
				rememberChoice = rememberCheckbox.getSelection();
			}
		});

		// OK is made the default button, so Enter triggers it.
		createButton(parent, IDialogConstants.OK_ID,// Id
				TEXTS[3], // title
				true); // defaultButton
		createButton(parent, IDialogConstants.CANCEL_ID, TEXTS[2], false).addSelectionListener(
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Cancelling discards a remembered choice even if the box was ticked.
						rememberChoice = false;
					}
				});
	}
}
