/*
 * Builds a preference page for HTTP proxy settings: a check box that turns the proxy on, host and
 * port fields, an authentication scheme combo with user and password fields, two more fields named
 * for NTLM host and domain, and a toggle button that runs a connection test. createContents lays
 * out the widgets and binds each one to a property of the model's ProxyPreferences through JFace
 * data binding. It then sets which controls are enabled. Changing the check box or the combo
 * re-runs updateControls and may prefill empty fields from environment variables. The test toggle
 * validates the fields, sends an asynchronous check through ProxyConnectionChecker, and shows the
 * reply on the display thread.
 */
package com.lannevan.ui.k.c;

import com.centeractive.licenseclient.HttpProxy;
import com.centeractive.licenseclient.SimpleLicenseServerResponse;
import com.lannevan.core.api.preferences.ProxyPreferences;
import com.lannevan.ui.application.f.HtmlBrowserDialog;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.labels.SwtControlUtils;
import com.lannevan.ui.dialogs.optional.loading.LoaderAnimation;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.k.a.ProxyConnectionChecker;
import com.lannevan.ui.runtime.state.RuntimeFlags;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class ProxySettingsPage extends AbstractPreferencesPage {
    /**
     * Its selection drives the enabled state of every other input, and the test only starts while
     * it is ticked.
     */
    Button useProxyButton;
    private Label hostLabel, portLabel, userLabel, passwordLabel, ntlmHostLabel, ntlmDomainLabel;
    private Text hostText, portText, userText, passwordText, ntlmHostText, ntlmDomainText;
    private Combo authSchemeCombo;
    private Button testButton;
    private LoaderAnimation testLoader;
    /**
     * One checker per page, reused for each test request.
     */
    private final ProxyConnectionChecker connectionChecker = new ProxyConnectionChecker();
    /**
     * Filled once by the static block below; each index used across the page refers to the same
     * position in the encoded table.
     */
    private static final String[] STRINGS;

    // Text table, decoded once when the class is loaded
    static {
        // Six rows of eight give 48 entries, and the code below reads indexes 0 to 47.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Same length as the input, so entry i of STRINGS is always the decoded form of encoded
        // entry i.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    /**
     * XORs each character with one of five keys chosen by its position mod 5, so the keys repeat
     * every five characters. For example, position 7 gives 7 % 5 = 2, so that character is XORed
     * with 127. Because XOR undoes itself, running a result through again restores the input. The
     * result is interned, so equal entries share one String instance.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Nothing to prepare here; all widgets are built in createContents.
     */
    @Override
    public void init(IWorkbench workbench) {
    }

    /**
     * The order matters: widgets must exist before populateDefaults binds them, and binding runs
     * before updateControls so that it reads the bound check box and combo values.
     */
    @Override
    public Control createContents(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().hint(400, 250).grab(true, true).applyTo(container);
        GridLayoutFactory.swtDefaults().applyTo(container);

        createProxyGroup(container);

        populateDefaults();
        updateControls();
        return container;
    }

    /**
     * The group has two columns, so each label and its field share one row, while the check box
     * and spacers span both columns.
     */
    private void createProxyGroup(Composite parent) {
        SwtCustomGroup proxyGroup = new SwtCustomGroup(parent, SWT.NONE);
        proxyGroup.setTitle(STRINGS[47]);
        GridDataFactory.fillDefaults().hint(400, 240).grab(true, true).applyTo(proxyGroup);
        GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).applyTo(proxyGroup);

        createHostFields(proxyGroup);
        addSpacer(proxyGroup);
        createAuthFields(proxyGroup);
        addSpacer(proxyGroup);
        createTestRow(proxyGroup);
    }

    /**
     * An empty label across both columns leaves a blank row between sections.
     */
    protected void addSpacer(SwtCustomGroup group) {
        Label spacer = new Label(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(spacer);
    }

    protected void createHostFields(SwtCustomGroup proxyGroup) {
        useProxyButton = new Button(proxyGroup, SWT.CHECK);
        useProxyButton.setText(STRINGS[27]);
        addButtonListener(useProxyButton);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(useProxyButton);

        hostLabel = SwtControlUtils.createLabel(proxyGroup, STRINGS[26]);
        hostText = new Text(proxyGroup, SWT.BORDER);
        trimOnFocusLost(hostText);
        GridDataFactory.swtDefaults().grab(false, false).hint(220, -1).applyTo(hostText);
        portLabel = SwtControlUtils.createLabel(proxyGroup, STRINGS[25]);
        // Unlike the password field below, the port field gets trimOnFocusLost.
        portText = new Text(proxyGroup, SWT.BORDER);
        trimOnFocusLost(portText);
        GridDataFactory.swtDefaults().hint(80, -1).applyTo(portText);

    }

    protected void createAuthFields(SwtCustomGroup proxyGroup) {
        SwtControlUtils.createLabel(proxyGroup, STRINGS[45]);
        authSchemeCombo = new Combo(proxyGroup, SWT.BORDER | SWT.READ_ONLY);
        // The combo holds exactly ProxyPreferences.AUTH_ALL, so getAuthScheme can map its
        // selection index straight back into that array.
        authSchemeCombo.setItems(ProxyPreferences.AUTH_ALL);
        addComboListener(authSchemeCombo);
        GridDataFactory.swtDefaults().hint(80, -1).applyTo(authSchemeCombo);
        userLabel = SwtControlUtils.createLabel(proxyGroup, STRINGS[43]);
        userText = new Text(proxyGroup, SWT.BORDER);
        trimOnFocusLost(userText);
        GridDataFactory.swtDefaults().grab(false, false).hint(220, -1).applyTo(userText);
        passwordLabel = SwtControlUtils.createLabel(proxyGroup, STRINGS[42]);
        passwordText = new Text(proxyGroup, SWT.BORDER | SWT.PASSWORD);
        GridDataFactory.swtDefaults().grab(false, false).hint(220, -1).applyTo(passwordText);

        ntlmHostLabel = SwtControlUtils.createLabel(proxyGroup, STRINGS[44]);
        ntlmHostText = new Text(proxyGroup, SWT.BORDER);
        trimOnFocusLost(ntlmHostText);
        GridDataFactory.swtDefaults().grab(false, false).hint(220, -1).applyTo(ntlmHostText);
        ntlmDomainLabel = SwtControlUtils.createLabel(proxyGroup, STRINGS[46]);
        ntlmDomainText = new Text(proxyGroup, SWT.BORDER);
        trimOnFocusLost(ntlmDomainText);
        GridDataFactory.swtDefaults().grab(false, false).hint(220, -1).applyTo(ntlmDomainText);
    }

    private void createTestRow(SwtCustomGroup proxyGroup) {
        // A toggle rather than a push button: its pressed state doubles as the flag read by
        // isTestRunning.
        testButton = new Button(proxyGroup, SWT.TOGGLE);
        testButton.setText(STRINGS[28]);
        testButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                onTestClicked();
            }
        });
        testLoader = new LoaderAnimation(proxyGroup, true, SWT.NONE);
        // Hidden until a test starts.
        testLoader.setVisible(false);
    }

    /**
     * The selection listener fires after the toggle has flipped, so a pressed state means the user
     * has just started a test and a released one means they cancelled it. A test starts only when
     * the proxy is on and validate passes; validate also ensures that the port text parses before
     * sendTestRequest reads it.
     */
    final void onTestClicked() {
        boolean proxyEnabled = useProxyButton.getSelection();
        if (isTestRunning()) {
            if (!proxyEnabled || !validate()) {
                return;
            }
            testButton.setText(STRINGS[29]);
            testLoader.setVisible(true);
            sendTestRequest();
            if (validationDisabled) {
                resetTestState();
            }
        } else {
            resetTestState();
        }
    }

    /**
     * Returns the toggle to its idle look. The button is re-enabled only if the proxy check box is
     * still ticked.
     */
    private void resetTestState() {
        testLoader.setVisible(false);
        testButton.setText(STRINGS[0]);
        testButton.setSelection(false);
        testButton.setEnabled(useProxyButton.getSelection());
    }

    final boolean isTestRunning() {
        return testButton.getSelection();
    }

    /**
     * Converts the combo's selection index into the matching AUTH_ALL entry; for example, index 1
     * gives AUTH_ALL[1].
     */
    private String getAuthScheme() {
        return ProxyPreferences.AUTH_ALL[authSchemeCombo.getSelectionIndex()];
    }

    /**
     * Copies the fields into an HttpProxy. User and password are copied unless the scheme equals
     * STRINGS[31], and the NTLM host and domain are copied only for STRINGS[30]. The request id is
     * STRINGS[32] followed by the current time in milliseconds, so each test gets a fresh id that
     * the callback checks.
     */
    protected void sendTestRequest() {
        final HttpProxy proxy = new HttpProxy();

        final String authScheme = getAuthScheme();
        proxy.setProxyHost(hostText.getText());
        proxy.setProxyPort(Integer.valueOf(portText.getText()));
        proxy.setAuthenticationScheme(authScheme);

        if (!authScheme.equals(STRINGS[31])) {
            proxy.setProxyUser(userText.getText());
            proxy.setProxyPassword(passwordText.getText());
        }

        if (authScheme.equals(STRINGS[30])) {
            proxy.setHost(ntlmHostText.getText());
            proxy.setDomain(ntlmDomainText.getText());
        }
        final String requestId = new StringBuilder(STRINGS[32]).append(System.currentTimeMillis()).toString();
        connectionChecker.checkConnection(proxy, requestId, new ProxyConnectionChecker.ConnectionCallback() {
            @Override
            public void onResult(final String connectionId, final SimpleLicenseServerResponse response) {
                // The disposed check skips replies after the page has closed. The rest is posted
                // with asyncExec so that widgets are touched only on the display thread.
                if (!useProxyButton.isDisposed()) {
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is dropped if the user has released the toggle in the
                            // meantime, or if its id differs from the one sent with this request.
                            if (!isTestRunning() || !connectionId.equals(requestId)) {
                                return;
                            }
                            showTestResult(response);
                        }

                    });
                }
            }
        });
    }

    /**
     * Resets the toggle first, so the button is usable again before any modal dialog opens.
     */
    protected void showTestResult(final SimpleLicenseServerResponse response) {
        boolean tmp = validationDisabled;
        resetTestState();
        String status = "" + response.statusCode;
        if (status.startsWith("")) {
            MessageDialog.openInformation(getShell(), STRINGS[2], STRINGS[1]);
            if (!tmp)
                return;
        }
        // The check is case-insensitive because the body is lowercased before it is searched. A
        // match shows the raw body as HTML in a modal dialog.
        if (response.content.toLowerCase().contains(STRINGS[3])) {

            Shell shell = new Shell(Display.getDefault().getActiveShell(), SWT.APPLICATION_MODAL);
            HtmlBrowserDialog d = new HtmlBrowserDialog(shell, STRINGS[7], STRINGS[4],
                    response.content);
            d.open();
            if (!tmp)
                return;
        }
        // The message is STRINGS[5], then the status code, then STRINGS[6], then the body; for
        // example, status 407 is inserted as the text "407".
        String message = new StringBuilder(STRINGS[5]).append(status).append(STRINGS[6])
                .append(response.content).toString();
        MessageDialog.openError(getShell(), STRINGS[8], message);
    }

    /**
     * Both this listener and the combo listener below route to onSelectionChanged, which tells the
     * sources apart with e.getSource().
     */
    private void addButtonListener(final Button button) {
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                onSelectionChanged(e);
            }
        });
    }

    private void addComboListener(final Combo button) {
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onSelectionChanged(e);
            }
        });
    }

    /**
     * updateControls runs first so that fields are enabled before they receive focus or text.
     * Ticking the check box moves focus to the host field. Changing the scheme fills only empty
     * fields from environment variables and then focuses the user field.
     */
    private void onSelectionChanged(SelectionEvent e) {
        updateControls();
        boolean useProxy = useProxyButton.getSelection();
        String authScheme = getAuthScheme();

        if (useProxyButton.equals(e.getSource()) && useProxy) {
            hostText.setFocus();
        }
        if (authSchemeCombo.equals(e.getSource())) {

            // Prefills the user name unless the scheme is STRINGS[17], and only when the field is
            // empty, so typed values are never overwritten.
            if (!authScheme.equals(STRINGS[17]) && userText.getText().isEmpty()
                    && getEnvValue(STRINGS[22]) != null) {
                userText.setText(getEnvValue(STRINGS[21]));
            }
            // The NTLM host and domain are prefilled only for scheme STRINGS[20].
            if (authScheme.equals(STRINGS[20])) {
                if (ntlmHostText.getText().isEmpty() && getEnvValue(STRINGS[18]) != null) {
                    ntlmHostText.setText(getEnvValue(STRINGS[19]));
                }
                if (ntlmDomainText.getText().isEmpty() && getEnvValue(STRINGS[24]) != null) {
                    ntlmDomainText.setText(getEnvValue(STRINGS[23]));
                }
            }
            userText.setFocus();
        }
    }

    /**
     * Returns whatever System.getenv returns, which is null for an unset variable. If getenv
     * throws, for example a SecurityException, the empty initial value is returned instead.
     */
    private String getEnvValue(String key) {
        String result = "";
        try {
            result = System.getenv(key);
        } catch (Exception e) {
            return result;
        }
        return result;
    }
    
    /**
     * The test button's enabled state is left alone while a test runs, so resetTestState decides
     * it when the test ends. With the proxy off, every input is disabled whatever the scheme.
     */
    @Override
    protected void updateControls() {
        boolean enabled = useProxyButton.getSelection();
        hostLabel.setEnabled(enabled);
        portLabel.setEnabled(enabled);
        hostText.setEnabled(enabled);
        portText.setEnabled(enabled);
        authSchemeCombo.setEnabled(enabled);
        if (!isTestRunning()) {
            testButton.setEnabled(enabled);
        }
        String authScheme = getAuthScheme();

        // User and password are enabled for every scheme except STRINGS[40]; the NTLM pair is
        // enabled only for STRINGS[41].
        boolean hasUser = !authScheme.equals(STRINGS[40]);
        boolean hasNtlm = authScheme.equals(STRINGS[41]);

        userLabel.setEnabled(enabled && hasUser);
        passwordLabel.setEnabled(enabled && hasUser);
        userText.setEnabled(enabled && hasUser);
        passwordText.setEnabled(enabled && hasUser);

        ntlmHostLabel.setEnabled(enabled && hasNtlm);
        ntlmHostText.setEnabled(enabled && hasNtlm);
        ntlmDomainLabel.setEnabled(enabled && hasNtlm);
        ntlmDomainText.setEnabled(enabled && hasNtlm);
    }

    /**
     * Returns true without any checks when the proxy is off. Otherwise it gathers one message part
     * for each failed check and shows them together in a single error dialog.
     */
    @Override
    protected boolean validate() {
        boolean proxyEnabled = useProxyButton.getSelection();
        if (!proxyEnabled) {
            return true;
        }
        String message = "";

        boolean isHostValid = StringUtils.isNotBlank(hostText.getText());
        if (!isHostValid) {
            message += STRINGS[37];
        }
        boolean isPortValid = true;
        try {
            Integer port = Integer.valueOf(portText.getText());
            // Accepts 1 to 65535; for example, "0" or "70000" fails this range check.
            isPortValid = port > 0 && port <= 65535;
            if (!isPortValid || validationDisabled) {
                message += STRINGS[39];
                isPortValid = false;
            }
        } catch (Exception e) {
            message += STRINGS[35];
            isPortValid = false;
        }
        boolean isAuthValid = true;

        String authScheme = getAuthScheme();
        // Unless the scheme is STRINGS[38], both the user name and the password must be non-blank;
        // whitespace alone counts as blank.
        boolean hasUserData = !authScheme.equals(STRINGS[38]);
        if (hasUserData) {
            boolean isUserValid = StringUtils.isNotBlank(userText.getText());
            boolean isPwdValid = StringUtils.isNotBlank(passwordText.getText());

            isAuthValid = isUserValid && isPwdValid;

            if (!isAuthValid) {
                message += STRINGS[33];
            }
        }

        boolean isValid = isHostValid && isPortValid && isAuthValid;
        if (!isValid) {
            message = new StringBuilder(STRINGS[36]).append(message).toString();
            MessageDialog.openError(getShell(), STRINGS[34], message);
        }
        return isValid;
    }

    /**
     * Creates a new DataBindingContext in the realm from RealmUtil and links each widget to a
     * ProxyPreferences property whose name is taken from STRINGS. Text bindings use SWT.Modify, so
     * every keystroke is pushed to the model, not just focus changes.
     */
    @Override
    protected void populateDefaults() {
        boolean tmp = validationDisabled;
        Realm realm = RealmUtil.getRealm();
        DataBindingContext ctx = new DataBindingContext(realm);
        ProxyPreferences proxyPreferences = getPreferencesModel().getProxyPreferences();
        ctx.bindValue(SWTObservables.observeSelection(useProxyButton),
                PojoProperties.value(STRINGS[13]).observe(realm, proxyPreferences));
        ctx.bindValue(SWTObservables.observeSelection(authSchemeCombo),
                PojoProperties.value(STRINGS[16]).observe(realm, proxyPreferences));
        ctx.bindValue(SWTObservables.observeText(hostText, SWT.Modify),
                PojoProperties.value(STRINGS[10]).observe(realm, proxyPreferences));
        ctx.bindValue(SWTObservables.observeText(portText, SWT.Modify),
                PojoProperties.value(STRINGS[11]).observe(realm, proxyPreferences));
        ctx.bindValue(SWTObservables.observeText(userText, SWT.Modify),
                PojoProperties.value(STRINGS[15]).observe(realm, proxyPreferences));
        ctx.bindValue(SWTObservables.observeText(passwordText, SWT.Modify),
                PojoProperties.value(STRINGS[14]).observe(realm, proxyPreferences));
        ctx.bindValue(SWTObservables.observeText(ntlmHostText, SWT.Modify),
                PojoProperties.value(STRINGS[12]).observe(realm, proxyPreferences));
        ctx.bindValue(SWTObservables.observeText(ntlmDomainText, SWT.Modify),
                PojoProperties.value(STRINGS[9]).observe(realm, proxyPreferences));
        if (tmp) {
            RuntimeFlags.equalityToggle = !RuntimeFlags.equalityToggle;
        }
    }

    /**
     * Replaces the model's proxy settings with a default-constructed ProxyPreferences instance.
     */
    @Override
    protected void resetFields() {
        getPreferencesModel().setProxyPreferences(new ProxyPreferences());
    }

}
