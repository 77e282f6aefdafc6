/*
 * Builds a bug-report dialog in which the user enters a one-line summary and a details text of at
 * most MAX_TEXT_LENGTH characters, and then sends them. The OK button stays disabled until
 * PatternMatcher.matches2 accepts the summary. Pressing OK joins a prefix, the summary and the
 * details into one report and passes it, with the StatusController messages, to
 * BugReportSendService. The service sends asynchronously through a proxy built from the user
 * preferences. A link opens ItemListDialog to show those same messages, and Ignore closes the
 * dialog with its own return code.
 */
package com.lannevan.ui.j.a.b;

import com.centeractive.licenseclient.HttpProxy;
import com.centeractive.licenseclient.LicenseServerClient;
import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.RuntimeLicenseInformation;
import com.centeractive.licenseclient.bugreport.BugReportSendService;
import com.lannevan.Application2;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.ProxyFactory;
import com.lannevan.ui.timeframe.PatternMatcher;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.status2.StatusController;

import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BugReportDialog extends Dialog {

	private static final Logger log = Logger.getLogger(BugReportDialog.class);
	private static final String TITLE = decode("");
	private static final String[] MESSAGES = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
	private static final String LABEL_SUFFIX = decodeLimitSuffix("");

	/**
	 * Read once when the dialog is constructed; okPressed later takes the proxy preferences from
	 * it.
	 */
	private final UserPreferencesModel preferences = ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences();
	/**
	 * Caps the details text, and the counter label shows what is left: with 120 characters typed
	 * it reads 180 plus LABEL_SUFFIX.
	 */
	private static final int MAX_TEXT_LENGTH = 300;
	Text summaryText;
	StyledText detailsText;

	public BugReportDialog(Shell parentShell) {
		super(parentShell);
	}

	public String getDetailsText() {
		return detailsText.getText();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// MESSAGES is indexed by fixed positions across all methods, so reordering the array
		// changes every label.
		getShell().setText(MESSAGES[10]);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		Composite infoFormComposite = new Composite(composite, SWT.BORDER);
		infoFormComposite.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(infoFormComposite);
		// The call order sets the top-to-bottom order of info text, help link and input fields in
		// the single-column GridLayout.
		createInfoArea(infoFormComposite);
		createHelpLink(infoFormComposite);
		createInputArea(infoFormComposite);
		return composite;
	}

	private void createInfoArea(Composite composite) {
		final ScrolledComposite scrollComposite = new ScrolledComposite(composite, SWT.NONE);
		// Grabs width only, so the info text leaves the spare height to the details area.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(scrollComposite);
		final StyledText labelStr = new StyledText(scrollComposite, SWT.NONE);
		labelStr.setText(MESSAGES[5]);
		labelStr.setWordWrap(true);
		labelStr.setEditable(false);
		// Not editable and disabled so the text is display-only; the background is copied from the
		// parent so it does not look like an input field.
		labelStr.setEnabled(false);
		labelStr.setBackground(composite.getBackground());
		scrollComposite.setContent(labelStr);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
	}

	private void createHelpLink(Composite composite) {
		// One ItemListDialog instance is created per dialog area, and every click on the link
		// reopens that same instance.
		final ItemListDialog itemDialog = new ItemListDialog(composite.getShell());
		Link itemListLink = new Link(composite, SWT.NONE);
		itemListLink.setText(MESSAGES[0]);
		itemListLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		itemListLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				itemDialog.open();
			}
		});
	}

	private void createInputArea(Composite composite) {
		Label summaryLabel = new Label(composite, SWT.NONE);
		summaryLabel.setText(MESSAGES[7]);
		ClearableText clearableText = new ClearableText(composite, SWT.BORDER);
		// Keeps the inner Text of the ClearableText so the modify listener and okPressed read the
		// field directly.
		summaryText = clearableText.getTextField();
		GridDataFactory.fillDefaults().grab(true, false).applyTo(clearableText);
		Label detailsLabel = new Label(composite, SWT.NONE);
		detailsLabel.setText(MESSAGES[8]);
		final ScrolledComposite scrollComposite = new ScrolledComposite(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrollComposite);
		detailsText = new StyledText(scrollComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		detailsText.setWordWrap(true);
		// The text limit stops typed input, and the modify listener below trims any longer text to
		// the first MAX_TEXT_LENGTH characters.
		detailsText.setTextLimit(MAX_TEXT_LENGTH);
		scrollComposite.setContent(detailsText);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
		final Label label = new Label(composite, SWT.NONE);
		label.setText(MESSAGES[6]);
		detailsText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				if (detailsText.getText().length() > MAX_TEXT_LENGTH) {
					// Replacing the text fires Modify again; on that pass the length is within the
					// limit, so only the counter is updated.
					detailsText.setText(detailsText.getText().substring(0, MAX_TEXT_LENGTH));
				}
				// The counter first appears after the first edit; until then the label shows
				// MESSAGES[6].
				label.setText((MAX_TEXT_LENGTH - detailsText.getText().length()) + LABEL_SUFFIX);
			}
		});
		summaryText.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The button bar is created after the dialog area, so a modify event that comes
				// earlier finds no OK button.
				if (getButton(IDialogConstants.OK_ID) != null) {
					getButton(IDialogConstants.OK_ID).setEnabled(PatternMatcher.matches2(summaryText.getText()));
				}
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, MESSAGES[9], true);
		createButton(parent, IDialogConstants.IGNORE_ID, IDialogConstants.IGNORE_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		if (getButton(IDialogConstants.OK_ID) != null) {
			// OK starts disabled; only the summary listener can enable it.
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.IGNORE_ID) {
			// Dialog.buttonPressed acts only on OK and CANCEL, so Ignore sets its return code and
			// closes here, and open() returns IGNORE_ID.
			setReturnCode(buttonId);
			close();
			return;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		try {
			// A snapshot of the current status messages goes with the report.
			Set<String> messages = StatusController.getInstance().getMessages();
			ProductInformation productInfo = Application2.getProductInformation();
			BugReportSendService service = new BugReportSendService(productInfo, RuntimeLicenseInformation.getInstance());
			StringBuilder builder = new StringBuilder();
			// The report reads prefix + summary + "\n" + details, so summary "Crash" and details
			// "on save" give the prefix followed by "Crash\non save".
			builder.append(MESSAGES[4]);
			builder.append(summaryText.getText());
			builder.append("\n");
			builder.append(detailsText.getText());
			log.info(MESSAGES[1] + productInfo.getErrorReportUrl());
			log.info(MESSAGES[2] + preferences.getProxyPreferences());
			// The proxy is rebuilt from the current preferences on each send.
			HttpProxy proxy = ProxyFactory.createProxy(preferences.getProxyPreferences());
			service.setLicenseServerClient(new LicenseServerClient(productInfo.getErrorReportUrl(), proxy));
			// The send is asynchronous, so the dialog closes without waiting; the catch covers
			// only errors raised while the send is being set up.
			service.sendBugReportAsynchronous(builder.toString(), messages);
		} catch (Exception e) {
			log.error(MESSAGES[3], e);
		}
		// Outside the try, so the dialog closes with OK even when setup fails.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 400);
	}

	/** Restores a string literal of this dialog that is stored XOR-masked. */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		// Each character is XORed with one of five masks chosen by its index modulo 5; XOR undoes
		// itself, and an empty input gives an empty result.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 27;
				break;
			case 1:
				mask = 27;
				break;
			case 2:
				mask = 46;
				break;
			case 3:
				mask = 100;
				break;
			default:
				mask = 5;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/** Restores the XOR-masked suffix of the remaining-characters label. */
	private static String decodeLimitSuffix(String text) {
		char[] chars = text.toCharArray();
		// Same scheme as decode with a different five-mask cycle, used only for LABEL_SUFFIX.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 23;
				break;
			case 1:
				mask = 108;
				break;
			case 2:
				mask = 56;
				break;
			case 3:
				mask = 98;
				break;
			default:
				mask = 36;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
