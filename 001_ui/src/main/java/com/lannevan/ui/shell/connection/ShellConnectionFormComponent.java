/*
 * Manages an SWT connection form for a shell host: it builds the widgets, keeps them in step with
 * a ShellHostFormModel, and saves or connects the model's data source after checking for
 * duplicates. Setup takes two calls: a static factory builds the object and registers the model
 * listener, then initialize creates the widgets, bindings and validator and loads a data source.
 * After that, model changes re-run validation and refresh the description text. connect disables
 * every registered control and runs detection; the detection callback re-enables the controls
 * through the UI thread. The form-based variant adds a HostFormBuilder extension that contributes
 * extra controls, a usage label and password validation.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.task.Cancellable;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.hosts.components.FormStatusListener;
import com.lannevan.ui.controller.DetectionRunner;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.event.DataSourceEventListener;
import com.lannevan.ui.hosts.tab.HostTabFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

public class ShellConnectionFormComponent {

    private final Composite parent;
    final ShellHostFormModel formModel;
    private final ValidatableCollection validatables;
    private final DetectionRunner duplicateChecker;
    final ConfigurationController configController;
    private final DataSourceEventListener modelListener;
    private final ConnectionOptions sourceHandler;
    private final Optional<HostFormBuilder> extensionHandler;

    /**
     * Every control that the UI factories and the extension register, so that setFormEnabled can
     * disable or re-enable the whole form in one pass.
     */
    private final List<Control> controls = new ArrayList<>();

    BasicShellConnectionUI ui;
    private SelectionSummaryLabelUpdater usageDetail;
    private ShellHostDescription hostDescription;
    private StatusLabelUpdater hostSection;
    private ShellConnectionFormValidator validator;
    private ModelBindings panel;
    /**
     * Token created anew by each connect call; reconnect and the dispose listener cancel it.
     */
    private Cancellable detectionTask;
    private FormStatusListener busyCallback;
    private DataSourceActions formSource;
    /**
     * Last data source handed to the form, either loaded from the selection or passed to
     * setDataSource; saveChanges treats it as the previous state.
     */
    private ShellDataSource currentSource;

    /**
     * Delegates first, so formSource is still unset while the other constructor runs; configure
     * runs last so the extension can add its controls to the shared list.
     */
    private ShellConnectionFormComponent(Composite parent, DataSourceActions formSource, HostFormBuilder extensionHandler) {
        this(parent, formSource.getView().getFormModel(), ConnectionOptions.createDisabled(), Optional.of(extensionHandler));
        this.formSource = formSource;
        extensionHandler.configure(parent, formSource, controls);
    }

    /**
     * The model listener is registered here, but it calls validator and hostDescription, which
     * exist only once initialize has run createWidgets.
     */
    private ShellConnectionFormComponent(Composite parent, ShellHostFormModel formModel, ConnectionOptions sourceHandler, Optional<HostFormBuilder> extensionHandler) {
        this.parent = parent;
        this.formModel = formModel;
        this.validatables = new ValidatableCollection();
        this.duplicateChecker = new DetectionRunner();
        this.configController = ApplicationRegistry.getBean(ConfigurationController.class);
        this.modelListener = createModelListener();
        this.formModel.addChangeListener(modelListener);
        this.sourceHandler = sourceHandler;
        this.sourceHandler.initDetails();
        this.extensionHandler = extensionHandler;
    }

    public static ShellConnectionFormComponent create(Composite parent, ShellHostFormModel formData, ConnectionOptions sourceHandler) {
        return new ShellConnectionFormComponent(parent, formData, sourceHandler, Optional.empty());
    }

    public static ShellConnectionFormComponent createForForm(Composite parent, DataSourceActions formSource, HostFormBuilder extensionHandler) {
        return new ShellConnectionFormComponent(parent, formSource, extensionHandler);
    }

    /**
     * Order matters: createWidgets must come first because every later step reads ui, and
     * initPanel must come before loadDataSource because applyDataSource calls panel.refresh().
     */
    public void initialize() {
        createWidgets(parent);
        ui.validate();
        refreshUsage();
        bindButtons();
        initPanel();
        focusHostName();
        loadDataSource();
        registerDisposeListener();
    }

    /**
     * The validator receives the busyCallback value held at this moment.
     */
    private void createWidgets(Composite parent) {
        ui = createUi();
        hostDescription = ShellHostDescription.newBuilder()
            .setParent(parent)
            .setName(ui.hostText)
            .setHost(ui.hostNameText)
            .setPath(ui.portText)
            .setUser(ui.nameText)
            .build();
        hostSection = new StatusLabelUpdater(parent, ui.headerLabel);
        validator = new ShellConnectionFormValidator(validatables, formModel, hostSection, busyCallback);
        // Only the form variant has a usage label and a password field that this validator checks.
        extensionHandler.ifPresent(h -> {
            usageDetail = new ShellHostUsageDetailBuilder(formSource, ui.hostStatusLabel).build();
            extensionHandler.get().getPasswordText().setValidator(validator);
        });
    }

    private DataSourceEventListener createModelListener() {
        // Each model change re-validates, and rewrites the name field only when the description
        // reports a change, so unrelated edits leave the user's text alone.
        return event -> {
            validator.validate();
            if (hostDescription.isChanged()) {
                ui.hostText.setText(hostDescription.formatDescription());
            }
        };
    }

    private BasicShellConnectionUI createUi() {
        if (extensionHandler.isPresent()) {
            return ShellConnectionPanel.create(parent, validatables, controls, formModel, sourceHandler, extensionHandler.get());
        } else {
            return BasicShellConnectionUI.create(parent, validatables, controls, formModel, sourceHandler);
        }
    }

    private void refreshUsage() {
        extensionHandler.ifPresent(c -> usageDetail.refresh());
    }

    private void bindButtons() {
        bindPasswordButton(ui.primaryOptionButton);
        bindPasswordButton(ui.secondaryOptionButton);
        bindBrowseButton(ui.browseButton);
    }

    private void initPanel() {
        panel = new BindingsCoordinator(ui, formModel, sourceHandler, extensionHandler);
        panel.bindAll();
    }

    private void focusHostName() {
        if (ui.hostNameText.getValue().isEmpty()) {
            ui.hostNameText.getControl().setFocus();
        }
    }

    /**
     * Does nothing without a formSource. A selected source is pushed into the model only when it
     * differs from the model's current one, and is then applied. Unless strictMode is on, the
     * method returns there. Otherwise, and whenever nothing was selected, a default source is
     * created if the model still has none.
     */
    private void loadDataSource() {
        if (formSource != null) {
            Optional<?> ds = formSource.getSelectedDataSource();
            if (ds.isPresent()) {
                currentSource = (ShellDataSource) ds.get();
                if (!Objects.equals(currentSource, currentDataSource())) {
                    formModel.setDataSource(currentSource);
                }
                applyDataSource(currentDataSource());
                if (!DirectoriesSelectorComponent.strictMode) {
                    return;
                }
            }
            if (currentDataSource() == null) {
                setDataSource(ShellDataSourceFactory.createDefault());
            }
        }
    }

    /**
     * When shouldKeepSource is true, the model keeps its own data source, but the widgets and
     * currentSource still take the given one.
     */
    public void setDataSource(ShellDataSource dataSource) {
        this.currentSource = dataSource;
        if (!shouldKeepSource()) {
            formModel.setDataSource(dataSource);
        }
        applyDataSource(dataSource);
    }

    private boolean shouldKeepSource() {
        // True only when a host tab is being created and the user has already edited the model.
        return HostTabFactory.isCreating() && formModel.isDirty();
    }

    private void registerDisposeListener() {
        // Detaches the listener from the model and cancels any detection, so later model events
        // and callbacks have no live form to reach.
        parent.addDisposeListener(e -> {
            formModel.removeChangeListener(modelListener);
            if (detectionTask != null) {
                detectionTask.cancel();
            }
            busyCallback = null;
        });
    }

    public ShellDataSource currentDataSource() {
        return formModel.getDataSource();
    }

    /**
     * Cancels only a detection that is still running, then always re-enables every registered
     * control.
     */
    public void reconnect() {
        if (detectionTask != null && detectionTask.isRunning()) {
            detectionTask.cancel();
        }
        setFormEnabled(true);
    }

    public void setBusyCallback(FormStatusListener busyCallback) {
        this.busyCallback = busyCallback;
    }

    public void clearBusyCallback() {
        this.busyCallback = null;
    }

    /**
     * When the previous source used its default description and the new one does not, asks on the
     * UI thread whether to restore the default. A yes sets both the model's description and the
     * name field. The save steps run only if confirmUnique passes.
     */
    public void saveChanges() {
        ShellDataSource oldDataSource = currentSource;
        ShellDataSource newDataSource = formModel.getDataSource();
        if (oldDataSource != null && oldDataSource.isDefaultDescription() && !newDataSource.isDefaultDescription()
            && !oldDataSource.getDescription().equals(newDataSource)) {

            Display.getDefault().syncExec(() -> {
                MessageBox msgBox = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                msgBox.setText(messages[8]);
                msgBox.setMessage(messages[7] + newDataSource.getDefaultDescription() + messages[6]);
                if (msgBox.open() == SWT.YES) {
                    newDataSource.setDescription(newDataSource.getDefaultDescription());
                    ui.hostText.setText(newDataSource.getDefaultDescription());
                }
            });
        }
        if (confirmUnique(newDataSource)) {
            configController.removeDataSource(formModel.getDataSource());
            notifySaved();
        }
    }

    /**
     * Nothing starts when confirmUnique fails.
     */
    public void connect(ApiCallback<DataSource> callback) {
        if (confirmUnique(formModel.getDataSource())) {
            // The token has to exist before wrapDetectionCallback runs, because the wrapper is
            // built with the current detectionTask.
            detectionTask = new CancellationToken();
            setFormEnabled(false);
            validator.clearMessage();
            notifyBusy(true);
            DetectionRunner.startDetection(formModel.getDataSource(), wrapDetectionCallback(callback));
        }
    }

    /**
     * Both outcomes end with resetAfterDetectionAsync. On success, confirmCallback receives the
     * model's data source only after the save steps and the reset have been queued.
     */
    private ApiCallback<DetectionResult> wrapDetectionCallback(final ApiCallback<DataSource> confirmCallback) {
        return new ApiCallback<DetectionResult>(detectionTask) {

            @Override
            public void onError(Exception error) {
                showError(error.getMessage());
                resetAfterDetectionAsync();
            }

            @Override
            public void onSuccess() {
                configController.removeDataSource(formModel.getDataSource());
                notifySaved();
                resetAfterDetectionAsync();
                confirmCallback.onResult(formModel.getDataSource());
            }
        };
    }

    private void showError(final String message) {
        // Posted asynchronously and skipped once the parent is disposed, so an error that arrives
        // after the form has closed shows nothing.
        Display.getDefault().asyncExec(() -> {
            if (!parent.isDisposed()) {
                new MessageDialog(
                    parent.getShell(),
                    messages[5],
                    null,
                    message,
                    MessageDialog.ERROR,
                    new String[]{messages[4]},
                    0
                ).open();
            }
        });
    }

    /**
     * Queues the reset on the UI thread. The disposed check keeps a late callback from touching
     * widgets that are gone.
     */
    final void resetAfterDetectionAsync() {
        Display.getDefault().asyncExec(() -> {
            if (!parent.isDisposed()) {
                resetAfterDetection();
            }
        });
    }

    private void resetAfterDetection() {
        setFormEnabled(true);
        notifyBusy(false);
        validator.validate();
    }

    public void setFormEnabled(boolean enabled) {
        // Applies the same flag to every control in the shared list, including controls the
        // extension added.
        controls.forEach(c -> c.setEnabled(enabled));
    }

    /**
     * Pushes a source into every dependent piece in turn: auth radios, option handler, extension,
     * usage label, bindings, description, then validation. panel must already exist.
     */
    private void applyDataSource(ShellDataSource dataSource) {
        updateAuthSelection(dataSource);
        ui.validate();
        sourceHandler.applySource(dataSource);
        extensionHandler.ifPresent(c -> c.applySource(dataSource));
        refreshUsage();
        panel.refresh();
        hostDescription.refresh();
        validator.validate();
        focusHostName();
    }

    private void updateAuthSelection(ShellDataSource dataSource) {
        // Any authenticator other than PasswordAuthenticator selects the second option, and the
        // model's pwdMethod flag mirrors that choice.
        boolean usePassword = dataSource.getAuthenticator() instanceof PasswordAuthenticator;
        ui.primaryOptionButton.setSelection(usePassword);
        ui.secondaryOptionButton.setSelection(!usePassword);
        ui.primaryOptionButton.setEnabled(true);
        ui.secondaryOptionButton.setEnabled(true);
        formModel.setPwdMethod(usePassword);
    }

    private void bindBrowseButton(final Button b) {
        b.addSelectionListener(new SelectionAdapter() {

            private static final String filterName = decode("", 64, 108, 41, 19, 55);

            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(WorkbenchUtils.getActiveShell(), SWT.NONE);
                dialog.setFilterNames(new String[]{filterName});
                // An empty pattern is passed as the single filter extension.
                dialog.setFilterExtensions(new String[]{""});
                String filename = dialog.open();

                // FileDialog.open returns null when cancelled, so keyText changes only when a path
                // is actually chosen.
                if (StringUtils.isNotBlank(filename)) {
                    ui.keyText.setText(filename);
                }
            }
        });
    }

    private void bindPasswordButton(final Button button) {
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Radio buttons also fire on deselection, so the check makes only the newly
                // selected option re-validate and clear the password field.
                if (button.getSelection()) {
                    ui.validate();
                    ui.passwordText.setText("");
                }
            }
        });
    }

    final void notifySaved() {
        // Runs synchronously on the UI thread and calls setBusy(true) only while the form is alive
        // and a callback is set.
        Display.getDefault().syncExec(() -> {
            if (!parent.isDisposed() && busyCallback != null) {
                busyCallback.setBusy(true);
            }
        });
    }

    private void notifyBusy(boolean busy) {
        // Passes the flag to the callback's setEnabled under the same disposed and null checks as
        // notifySaved.
        Display.getDefault().syncExec(() -> {
            if (!parent.isDisposed() && busyCallback != null) {
                busyCallback.setEnabled(busy);
            }
        });
    }

    /**
     * EDIT mode always passes. In any other mode, a position of 1 or more passes. Position -1
     * shows message 0 with the description, or message 1 with toString when strictMode is on.
     * Position 0 shows message 1. Any message is followed by a return of false.
     */
    private boolean confirmUnique(ShellDataSource ds) {
        final Set<ShellDataSource> dataSources = configController.getDataSourcesOfType(ShellDataSource.class);
        int pos = duplicateChecker.locateSource(dataSources, ds);
        if (formModel.getMode() != ShellHostFormModel.Mode.EDIT) {
            if (pos < 1) {
                String message;
                if (pos == -1) {
                    message = String.format(messages[0], ds.getDescription());
                    if (DirectoriesSelectorComponent.strictMode) {
                        message = String.format(messages[1], ds.toString());
                    }
                } else {
                    message = String.format(messages[1], ds.toString());
                }
                new MessageDialog(WorkbenchUtils.getActiveShell(),
                    messages[3],
                    null,
                    message,
                    MessageDialog.INFORMATION,
                    new String[]{messages[2]},
                    0
                ).open();
                return false;
            }
        }
        return true;
    }

    /**
     * Index use: 0 and 1 are duplicate-warning formats, 2 and 3 are that dialog's button and
     * title, 4 and 5 are the error dialog's button and title, 6 and 7 wrap the default description
     * in the save question, and 8 is that question's title.
     */
    private static final String[] messages;
    static {
        String[] messages_ = new String[9];
        messages_[0] = decode("", 66, 83, 111, 127, 21);
        messages_[1] = decode("", 66, 83, 111, 127, 21);
        messages_[2] = decode("", 66, 83, 111, 127, 21);
        messages_[3] = decode("", 66, 83, 111, 127, 21);
        messages_[4] = decode("", 66, 83, 111, 127, 21);
        messages_[5] = decode("", 66, 83, 111, 127, 21);
        messages_[6] = decode("", 66, 83, 111, 127, 21);
        messages_[7] = decode("", 66, 83, 111, 127, 21);
        messages_[8] = decode("", 66, 83, 111, 127, 21);
        messages = messages_;
    }

    // Reverses the XOR scrambling of the string constants, cycling through five key values
    private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles by position; for example, the character at index 7 uses key2 because
            // 7 % 5 is 2.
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
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

}
