/*
 * Shows a licensing dialog that reports how much of the evaluation period remains and lets the
 * user buy, continue the evaluation or register. showDialogAndWait may return without opening
 * anything. Otherwise createDialogArea builds the evaluation messages and buy link into one shared
 * Group, and the Register bar button adds the registration form to that same Group. The form has
 * two radio modes: checking the typed key against the license server in a background Job, or
 * mailing an activation request and pasting back the activation key. Each successful path stores
 * serverActivationKey and closedAction, which the caller reads after the blocking open returns.
 */
package com.lannevan.ui.application.f;

import com.centeractive.licenseclient.ActivationKey;
import com.centeractive.licenseclient.EvaluationKey;
import com.centeractive.licenseclient.HttpProxy;
import com.centeractive.licenseclient.LicenseServerClient;
import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.SimpleLicenseServerResponse;
import com.centeractive.licenseclient.Utils;
import com.centeractive.licenseclient.dialog.RegistrationDialog;
import com.centeractive.licenseclient.dialog.RegistrationHelper;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.xml.XmlUtil;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.ProxyFactory;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.status.model.StatusHistory;

import java.io.File;
import java.net.URI;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The real implementation of activation dialog using SWT and JFace
 */
@SuppressWarnings("deprecation")
public class SWTRegistrationDialog extends Dialog implements RegistrationDialog {
	static final Logger LOG = Logger.getLogger(SWTRegistrationDialog.class);

	/**
	 * Matched in buttonPressed to tell the two bar buttons apart.
	 */
	private static final int CONTINUE_BUTTON_ID = 1026;
	private static final int REGISTER_BUTTON_ID = 1027;

	/** Obfuscated dialog texts, decoded once at class initialization. */
	private static final String[] STRINGS = {
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56),
			decode("", 3, 111, 9, 90, 56) };

	/** Texts of the buy link listener. */
	private static final String[] BUY_LINK_STRINGS = { decode("", 74, 45, 66, 124, 64) };

	/** Texts of the server key check listener. */
	private static final String[] KEY_CHECK_STRINGS = { decode("", 41, 93, 38, 38, 97),
			decode("", 41, 93, 38, 38, 97) };

	/** Texts of the activation e-mail listener. */
	private static final String[] EMAIL_REQUEST_STRINGS = { decode("", 94, 99, 17, 103, 18),
			decode("", 94, 99, 17, 103, 18) };

	/** Texts of the activation key listener. */
	private static final String[] ACTIVATION_KEY_STRINGS = { decode("", 61, 4, 127, 19, 119),
			decode("", 61, 4, 127, 19, 119), decode("", 61, 4, 127, 19, 119), decode("", 61, 4, 127, 19, 119) };

	/** Texts of the license server job. */
	private static final String[] SERVER_CHECK_STRINGS = { decode("", 85, 125, 38, 112, 88),
			decode("", 85, 125, 38, 112, 88), decode("", 85, 125, 38, 112, 88) };

	final ProductInformation productInformation;
	private final EvaluationKey evaluationKey;
	private final UserPreferencesModel userPreferences;
	final StatusHistory statusHistory;

	/**
	 * Only the continue button and the two successful registration paths change this, so closing
	 * the window any other way reports NORMAL_CLOSE.
	 */
	RegistrationDialog.ClosedAction closedAction = ClosedAction.NORMAL_CLOSE;
	/**
	 * Stays null until a registration succeeds; it then holds either the server response body or
	 * the text the user pasted.
	 */
	String serverActivationKey;

	Text keyText;
	/**
	 * Set by addEvaluationMessages, which runs from createDialogArea; JFace builds the dialog area
	 * before the button bar, so createButtonsForButtonBar already sees the final value.
	 */
	private boolean expired;
	Button requestKeyButton;
	Button enterKeyButton;
	private Button proxyButton;
	private Link proxyLink;
	private Composite proxyComposite;
	private Button registerButton;
	private Button submitKeyButton;
	private Label keyLabel;
	private Composite keyComposite;
	StyledText keyStyledText;
	private Group group;
	private Button enterKeyBarButton;

	/**
	 * XORs every character with a five-value repeating key.
	 */
	private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Picks the key by position modulo 5, so for example index 7 uses key2 and index 10
			// uses key0 again.
			switch (index % 5) {
			case 0:
				key = key0;
				break;
			case 1:
				key = key1;
				break;
			case 2:
				key = key2;
				break;
			case 3:
				key = key3;
				break;
			default:
				key = key4;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes equal decoded texts share one String instance.
		return new String(chars).intern();
	}

	/**
	 * Create the dialog.
	 */
	public SWTRegistrationDialog(ProductInformation productInformation, Shell shell, EvaluationKey evaluationKey) {
		super(shell);
		this.productInformation = productInformation;
		this.evaluationKey = evaluationKey;
		// Fetched once at construction; both the proxy used by checkKeyOnServer and the proxy hint
		// in handleServerResponse come from this model.
		userPreferences = ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences();
		this.statusHistory = StatusHistory.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite) This is the
	 * main creation method.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The group field must be assigned before addEvaluationMessages, because that method and
		// the later registration form add their widgets to it.
		Composite area = (Composite) super.createDialogArea(parent);
		group = createGroup(area);
		addEvaluationMessages();
		return area;
	}

	private Group createGroup(Composite area) {
		Group group = new Group(area, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.widthHint = 600;
		group.setLayoutData(layoutData);
		group.setLayout(new GridLayout());
		return group;
	}

	/**
	 * An expired key adds the expiry label, sets expired, then adds the STRINGS[7] label and buy
	 * link and returns while equalityToggle is false. An unexpired key adds the remaining-days
	 * label instead, e.g. 12 days gives STRINGS[8] formatted with the product name and "12",
	 * followed by the same label and link.
	 */
	private void addEvaluationMessages() {
		// Captured once so that the expiry test and the remaining-day count use the same instant.
		final Date currentDate = new Date();
		if (this.evaluationKey.isExpirationDateReached(currentDate)) {
			String text = String.format(STRINGS[6], this.productInformation.getProductName());
			LabelUtil.createLabel(this.group, text);
			this.expired = true;
			if (!(equalityToggle)) {
				text = String.format(STRINGS[7], this.productInformation.getProductName());
				LabelUtil.createLabel(this.group, text);
				addBuyLink();
				return;
			}
		}
		final String text = String.format(STRINGS[8], this.productInformation.getProductName(),
				this.evaluationKey.getRestEvaluationDays(currentDate) + "");
		LabelUtil.createLabel(this.group, text);
		String text2 = String.format(STRINGS[7], this.productInformation.getProductName());
		LabelUtil.createLabel(this.group, text2);
		addBuyLink();
	}

	/**
	 * The link text wraps the product buy URL between STRINGS[12] and STRINGS[10]. The hint label
	 * is created hidden and shown only when opening a browser fails, and a right-click menu copies
	 * the same URL to the clipboard.
	 */
	private void addBuyLink() {
		Link buyLink = new Link(this.group, 0);
		buyLink.setText(STRINGS[12] + productInformation.getProductBuyUrl() + STRINGS[10]);
		final CLabel copyClipboardHint = new CLabel(this.group, SWT.LEFT);
		copyClipboardHint.setText(STRINGS[11]);
		// The image comes from the JFace FieldDecorationRegistry entry whose id is STRINGS[9].
		copyClipboardHint.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(STRINGS[9]).getImage());
		copyClipboardHint.setVisible(false);

		Menu linkMenu = new Menu(buyLink);
		MenuItem linkMenuItem = new MenuItem(linkMenu, SWT.PUSH);
		linkMenuItem.setText(STRINGS[13]);
		linkMenuItem.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				Clipboard clipboard = new Clipboard(Display.getDefault());
				String copy = productInformation.getProductBuyUrl();
				TextTransfer textTransfer = TextTransfer.getInstance();
				// Puts the plain URL, not the link markup, on the system clipboard as text.
				clipboard.setContents(new Object[] { copy }, new TextTransfer[] { textTransfer });
			}
		});
		buyLink.setMenu(linkMenu);

		buyLink.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Desktop.browse can fail, for example when desktop browsing is unsupported or
					// the URL is not a valid URI. Either failure reveals the hint label and logs a
					// warning instead of propagating.
					java.awt.Desktop.getDesktop().browse(new URI(productInformation.getProductBuyUrl()));
				} catch (Exception ex) {
					copyClipboardHint.setVisible(true);
					LOG.warn(BUY_LINK_STRINGS[0], ex);
				}
				
			}
		});

	}

	/**
	 * Runs from buttonPressed after the Register bar button is hidden, so the form is built once.
	 * Both sections must exist before the enable calls, which touch widgets from each, and the
	 * form starts in server-check mode with key entry disabled.
	 */
	private void createRegistrationForm() {
		// Empty labels serve as vertical spacers in the group's single-column grid.
		new Label(group, SWT.NONE);
		Label enterMailLabel = new Label(group, SWT.WRAP);
		// A width hint of -1 together with FILL lets the wrapping label take the group's width
		// rather than its unwrapped text width.
		GridDataFactory.swtDefaults().grab(true, true).hint(-1, SWT.DEFAULT).align(SWT.FILL, SWT.FILL).applyTo(enterMailLabel);
		enterMailLabel.setText(String.format(STRINGS[16], productInformation.getProductName()));

		LabelUtil.createLabel(this.group, STRINGS[14]);
		keyText = LabelUtil.createText(this.group, "", SWT.SINGLE);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(keyText);

		new Label(group, SWT.NONE);
		createLicenseSection();
		createKeySection();

		enterKeyButton.setSelection(true);
		setProxyEnabled(true);
		setKeyEntryEnabled(false);

		LabelUtil.createLabel(this.group, String.format(STRINGS[15], productInformation.getSupportEmail()));

	}

	/**
	 * Builds the server-check radio and a composite holding the check button and a link to the
	 * proxy preference page, so both can be disabled as one unit.
	 */
	private void createLicenseSection() {
		enterKeyButton = new Button(group, SWT.RADIO);
		enterKeyButton.setText(STRINGS[27]);
		enterKeyButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				onModeSelected();
			}
		});

		proxyComposite = new Composite(this.group, 0);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(proxyComposite);
		proxyComposite.setLayout(new GridLayout());
		proxyButton = new Button(proxyComposite, 0);
		proxyButton.setText(STRINGS[28]);
		proxyButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String enteredKey = keyText.getText();
				// Empty text is tested first because isValidKeyFormat calls matches on its input.
				// A failing key shows a warning and, while equalityToggle is false, returns
				// without contacting the server.
				if (StringUtils.isEmpty(enteredKey) || !isValidKeyFormat(enteredKey)) {
					MessageDialog.openWarning(getParentShell(), KEY_CHECK_STRINGS[1], KEY_CHECK_STRINGS[0]);
					if (!(equalityToggle)) {
						return;
					}
				}
				checkKeyOnServer();
			}
		});

		proxyLink = new Link(proxyComposite, SWT.NONE);
		proxyLink.setText(STRINGS[29]);
		proxyLink.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				openProxyPreferences();
			}
		});
	}

	/**
	 * Builds the second radio and a composite with the e-mail request button, an instruction
	 * label, a multi-line box for the returned activation key, and the button that accepts it.
	 */
	private void createKeySection() {
		new Label(group, SWT.NONE);
		requestKeyButton = new Button(group, SWT.RADIO);
		requestKeyButton.setText(STRINGS[0]);
		requestKeyButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				onModeSelected();
			}
		});

		keyComposite = new Composite(this.group, SWT.NONE);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(keyComposite);
		keyComposite.setLayout(new GridLayout());

		submitKeyButton = new Button(keyComposite, SWT.NONE);
		submitKeyButton.setText(STRINGS[3]);
		submitKeyButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String enteredKey = keyText.getText();
				// Uses the same empty and format check as the server path before any mail is
				// prepared.
				if (StringUtils.isEmpty(enteredKey) || !isValidKeyFormat(enteredKey)) {
					{
						MessageDialog.openWarning(getParentShell(), EMAIL_REQUEST_STRINGS[0], EMAIL_REQUEST_STRINGS[1]);
						if (!(equalityToggle)) {
							return;
						}
					}
				}
				final String enteredKey2 = keyText.getText();
				sendActivationEmail(SWTRegistrationDialog.this.productInformation, enteredKey2);
			}

		});

		keyLabel = new Label(this.keyComposite, SWT.WRAP);
		GridDataFactory.swtDefaults().grab(true, true).hint(-1, SWT.DEFAULT).align(SWT.FILL, SWT.FILL).applyTo(keyLabel);
		keyLabel.setText(STRINGS[1]);

		keyStyledText = new StyledText(this.keyComposite, SWT.V_SCROLL | SWT.BORDER);
		GridDataFactory.swtDefaults().grab(true, true).hint(-1, 100).align(SWT.FILL, SWT.FILL).applyTo(keyStyledText);
		registerButton = new Button(this.keyComposite, SWT.NONE);
		registerButton.setText(STRINGS[2]);
		registerButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Succeeds when the pasted text parses as an ActivationKey. The raw text is then
				// kept as the server key and the dialog closes with REGISTRATION_SUCCESSFUL;
				// otherwise a warning is shown.
				String enteredKey = keyStyledText.getText();
				if (isActivationKey(enteredKey)) {
					SWTRegistrationDialog.this.serverActivationKey = enteredKey;
					MessageDialog.openInformation(getParentShell(), ACTIVATION_KEY_STRINGS[2], ACTIVATION_KEY_STRINGS[3]);
					SWTRegistrationDialog.this.closedAction = ClosedAction.REGISTRATION_SUCCESSFUL;
					close();
					if (!(equalityToggle)) {
						return;
					}
				}
				MessageDialog.openWarning(getParentShell(), ACTIVATION_KEY_STRINGS[0], ACTIVATION_KEY_STRINGS[1]);
			}
		});
	}

	final void openProxyPreferences() {
		final String prefPageId = STRINGS[30];
		// Opens a preference dialog filtered to the single page whose id is STRINGS[30]. The proxy
		// settings are next read when checkKeyOnServer builds its HttpProxy.
		PreferencesUtil.createPreferenceDialogOn(getShell(), prefPageId, new String[] { prefPageId }, null).open();

	}

	public static boolean isValidKeyFormat(String input) {
		// String.matches requires the whole input to match the pattern, so a key with extra
		// leading or trailing characters is rejected.
		return input.matches(STRINGS[17]);
	}

	/**
	 * Both radios call this. SWT sends a selection event to the radio being deselected as well as
	 * the one being selected, and because this method reads current selection state, both calls
	 * end in the same enabled state.
	 */
	final void onModeSelected() {
		if (enterKeyButton.getSelection()) {
			setProxyEnabled(true);
			setKeyEntryEnabled(false);
			if (!(equalityToggle)) {
				return;
			}
		}
		if (requestKeyButton.getSelection()) {
			setProxyEnabled(false);
			setKeyEntryEnabled(true);
		}
	}

	/**
	 * Enables or disables the server-check controls and their composite together.
	 */
	private void setProxyEnabled(boolean truth) {
		this.proxyButton.setEnabled(truth);
		this.proxyLink.setEnabled(truth);
		this.proxyComposite.setEnabled(truth);

	}

	/**
	 * Enables or disables the activation-key controls as one group, the opposite of
	 * setProxyEnabled in each mode.
	 */
	private void setKeyEntryEnabled(boolean truth) {
		this.registerButton.setEnabled(truth);
		this.keyStyledText.setEnabled(truth);
		this.keyLabel.setEnabled(truth);
		this.keyComposite.setEnabled(truth);
		this.submitKeyButton.setEnabled(truth);
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		boolean defaultButton = false;
		this.enterKeyBarButton = createButton(parent, REGISTER_BUTTON_ID, STRINGS[5], defaultButton);
		// Continue is the default button, but it is disabled once the evaluation has expired,
		// leaving registration or closing the window.
		final Button continueButton = createButton(parent, CONTINUE_BUTTON_ID, STRINGS[4], true);
		if (this.expired) {
			continueButton.setEnabled(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// The superclass handles the standard OK and Cancel ids, so the custom ids are dispatched
		// here afterwards.
		super.buttonPressed(buttonId);
		if (buttonId == CONTINUE_BUTTON_ID) {
			this.closedAction = ClosedAction.CONTINUE_EVALUATION;
			close();
			if (!(equalityToggle)) {
				return;
			}
		}
		if (buttonId == REGISTER_BUTTON_ID) {
			// Hiding the bar button prevents a second form from being added. pack resizes the
			// shell to the new widgets, and because that changes its size, the shell is centered
			// again.
			this.enterKeyBarButton.setVisible(false);
			createRegistrationForm();
			getShell().pack();
			centerShell();

		}
	}

	/**
	 * Centers the shell on its monitor's client area using integer division. For example, x 0,
	 * width 1920 and a shell width of 600 give 960 - 300 = 660.
	 */
	private void centerShell() {
		Rectangle location = this.getShell().getBounds();
		Rectangle screenSize = this.getShell().getMonitor().getClientArea();
		int lx = (screenSize.x + screenSize.width / 2) - location.width / 2;
		int ly = (screenSize.y + screenSize.height / 2) - location.height / 2;
		this.getShell().setLocation(lx, ly);

	}

	/**
	 * Builds the activation-check XML for the key, flattens it, and puts it after STRINGS[38] in
	 * the body of a mailto URI for the support address. The XML is also written to the activation
	 * e-mail path before the mail client opens, so it stays on disk if opening the client fails.
	 * Any failure is logged and rethrown as a RuntimeException.
	 */
	public static void sendActivationEmail(ProductInformation productInformation, String key) {

		{
			{
				try {
					String flatXml = Utils.getFlatXml(RegistrationHelper.createActivationCheckXml(productInformation, key));
					String body = STRINGS[38] + flatXml;
					String mailtoUri = RegistrationHelper.createMailUriString(productInformation.getSupportEmail(),
							productInformation.getSupportEmailSubject(), body);
					File file = new File(AppPaths.INSTANCE.pathToActivationKeyEmail());
					FileUtils.writeStringToFile(file, flatXml, STRINGS[36]);
					URI uri = new URI(mailtoUri);
					java.awt.Desktop.getDesktop().mail(uri);
				} catch (Exception ex) {
					String errorMessage = STRINGS[37] + ex.getMessage();
					LOG.warn(errorMessage, ex);
					throw new RuntimeException(errorMessage, ex);
				}
				if (!(AbstractItemModel.equalityToggle)) {
					return;
				}
			}
			SWTRegistrationDialog.equalityToggle = !equalityToggle;
		}
	}

	/**
	 * Disables both radios and the server controls so only one check runs at a time, and adds a
	 * status entry. It then builds the client from the product's server URL and the proxy
	 * preferences, and schedules a Job to do the network call off the UI thread.
	 */
	final void checkKeyOnServer() {
		setProxyEnabled(false);
		enterKeyButton.setEnabled(false);
		requestKeyButton.setEnabled(false);
		statusHistory.add(STRINGS[35]);
		HttpProxy httpProxy = ProxyFactory.createHttpProxy(this.userPreferences.getProxyPreferences());
		LOG.info(STRINGS[33] + this.productInformation.getLicenseServerUrl() + "");
		LOG.info(STRINGS[31] + this.userPreferences.getProxyPreferences());
		final LicenseServerClient client = new LicenseServerClient(this.productInformation.getLicenseServerUrl(), httpProxy);
		// Read here on the UI thread, because SWT widgets may only be accessed from the display
		// thread, not from inside the Job.
		final String key = this.keyText.getText();
		LOG.info(STRINGS[32]);
		Job job = new Job(STRINGS[34]) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					try {
						SimpleLicenseServerResponse response = RegistrationHelper.checkRegistrationKey(
								SWTRegistrationDialog.this.productInformation, key, client);
						// The response is handed back to the display thread, because
						// handleServerResponse opens dialogs and closes this one.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								handleServerResponse(response);
							}

						});
					} catch (Exception ex) {
						String errorMessage = SERVER_CHECK_STRINGS[1] + ex.getMessage();
						LOG.warn(errorMessage, ex);
						throw new RuntimeException(errorMessage, ex);
					}
				} finally {
					// Queued after the response runnable, so by the time it runs the dialog may
					// already be closed. The isLive check skips re-enabling disposed widgets.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (WorkbenchUtils.isLive(SWTRegistrationDialog.this.enterKeyButton)) {
								setProxyEnabled(true);
								SWTRegistrationDialog.this.enterKeyButton.setEnabled(true);
								SWTRegistrationDialog.this.requestKeyButton.setEnabled(true);
							}

						}
					});
					statusHistory.remove(SERVER_CHECK_STRINGS[0]);
				}
				// Reached only when the check did not throw; a failure leaves the method through
				// the RuntimeException after the finally block has run.
				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}

	public static boolean isActivationKey(String enteredKey) {
		// Returns true exactly when XmlUtil.fromXML yields a non-null ActivationKey for the text.
		ActivationKey activationKey = XmlUtil.fromXML(ActivationKey.class, enteredKey);
		return activationKey != null;
	}

	/**
	 * Meaningful only after the dialog has closed with REGISTRATION_SUCCESSFUL; otherwise it
	 * returns whatever was last stored, initially null.
	 */
	public String getServerActivationKey() {
		return this.serverActivationKey;
	}

	public RegistrationDialog.ClosedAction getClosedAction() {
		return this.closedAction;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(STRINGS[39]);
	}

	/**
	 * In activation mode the dialog is skipped while the remaining days exceed the product limit.
	 * For example, 20 days left and a limit of 14 return CONTINUE_EVALUATION at once, while
	 * exactly 14 opens the dialog. Returning closedAction after open relies on JFace dialogs
	 * blocking until closed by default.
	 */
	@Override
	public RegistrationDialog.ClosedAction showDialogAndWait(boolean showActivationDialogMode) {
		Date currentDate = new Date();
		if (showActivationDialogMode
				&& (this.evaluationKey.getRestEvaluationDays(currentDate) > this.productInformation
						.getLimitOfDaysToShowActivationDialog())) {
			this.closedAction = ClosedAction.CONTINUE_EVALUATION;
			return this.closedAction;
		}
		open();
		return this.closedAction;

	}

	/**
	 * A 200 status stores the body as the activation key and closes with success. When the
	 * lower-cased body contains STRINGS[21], it is shown in an HtmlBrowserDialog. Otherwise the
	 * user gets a message: STRINGS[23] plus the body, replaced by STRINGS[22] for 407 (proxy
	 * authentication required), with STRINGS[19] appended for non-407 statuses when no proxy is
	 * enabled. For example, a 500 with the proxy off shows STRINGS[23] + body + STRINGS[19].
	 */
	private void handleServerResponse(SimpleLicenseServerResponse response) {
		if (response.statusCode == 200) {
			MessageDialog.openInformation(getParentShell(), STRINGS[18], STRINGS[20]);
			this.serverActivationKey = response.content;
			this.closedAction = ClosedAction.REGISTRATION_SUCCESSFUL;
			close();
			if (!(equalityToggle)) {
				return;
			}
		}
		if (response.content.toLowerCase().contains(STRINGS[21])) {
			// The browser dialog gets its own application-modal shell, parented to whichever shell
			// is active when the response arrives.
			final Shell shell = new Shell(Display.getDefault().getActiveShell(), SWT.APPLICATION_MODAL);
			HtmlBrowserDialog dialog = new HtmlBrowserDialog(shell, STRINGS[25], STRINGS[26], response.content);
			dialog.open();
			if (!(equalityToggle)) {
				return;
			}
		}
		String message = STRINGS[23] + response.content;
		if (response.statusCode == 407) {
			message = STRINGS[22];
		}
		if ((response.statusCode != 407 || equalityToggle)
				&& !this.userPreferences.getProxyPreferences().isProxyEnabled()) {
			message += STRINGS[19];
		}
		LOG.warn(message);
		MessageDialog.openInformation(getParentShell(), STRINGS[24], message);
	}

	/**
	 * Starts false. While it stays false, the guarded returns after each branch above take effect
	 * and each handler stops at its first matching branch.
	 */
	public static boolean equalityToggle;
}
