/*
 * Binds the connection widgets of a BasicShellConnectionUI to properties of a ShellHostFormModel
 * inside a DataBindingContext it is given. Each bind method observes one SWT text or selection,
 * selects a model property by calling its getter on the factory proxy, and binds the two. bindAll
 * must run once after the panel's widgets exist, and refresh later pushes model values back into
 * the widgets. Two bindings depend on ConnectionOptions, and the terminal encoding binding is
 * handed to the options' details object.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.labels.PojoObservableValueFactory;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.connection.encoding.TerminalEncodingFromValueConverter;
import com.lannevan.ui.shell.connection.encoding.TerminalEncodingToValueConverter;
import com.lannevan.ui.status.InputValidation;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;

class ConnectionFieldBindings implements ModelBindings {

    private final BasicShellConnectionUI panel;
    private final ConnectionOptions optionsHolder;

    private final DataBindingContext bindingContext;
    private final Realm realm;
    private final PojoObservableValueFactory<ShellHostFormModel> modelFactory;

    ConnectionFieldBindings(BasicShellConnectionUI panel, ShellHostFormModel model, ConnectionOptions options, DataBindingContext bindingContext) {
        this.panel = panel;
        this.optionsHolder = options;
        this.bindingContext = bindingContext;
        this.realm = RealmUtil.getRealm();
        // The factory wraps the given model on the UI realm, and every model observable below
        // comes from it.
        this.modelFactory = createModelFactory(this.realm, model);
    }

    @Override
    public void refresh() {
        // The context may be shared with other binders, so this updates every target in it, not
        // only the fields bound here.
        bindingContext.updateTargets();
    }

    @Override
    public void bindAll() {
        bindDescription();
        bindHostName();
        bindPort();
        bindUsername();
        bindPassword();
        bindKeyPath();
        bindPwdMethod();
        // Date-difference and terminal-encoding widgets are bound only when the options report
        // disabled; when enabled, the seven bindings above are all that exist.
        if (!optionsHolder.isEnabled()) {
            bindCounteractDateDifference();
            bindTerminalEncoding();
        }
    }

    private void bindDescription() {
        ISWTObservableValue swtObservable = SWTObservables.observeText(panel.hostText.getControl(), SWT.Modify);
        // The proxy getter call is what selects the property passed to observeValue; every bind
        // method here follows the same pattern.
        IObservableValue description = modelFactory.observeValue(modelFactory.getProxy().getDescription());
        bindingContext.bindValue(swtObservable, description);
    }

    private void bindHostName() {
        ISWTObservableValue swtObservable = SWTObservables.observeText(panel.hostNameText.getControl(), SWT.Modify);
        IObservableValue hostName = modelFactory.observeValue(modelFactory.getProxy().getHostName());
        bindingContext.bindValue(swtObservable, hostName);
    }

    private void bindPort() {
        ISWTObservableValue swtObservable = SWTObservables.observeText(panel.portText.getControl(), SWT.Modify);
        IObservableValue port = modelFactory.observeValue(modelFactory.getProxy().getPort());
        // Only model-to-target gets a converter, turning the integer port into text; passing null
        // leaves target-to-model to the context's default strategy.
        UpdateValueStrategy modelToTarget = new UpdateValueStrategy();
        modelToTarget.setConverter(IntegerToStringConverter.INSTANCE);
        bindingContext.bindValue(swtObservable, port, null, modelToTarget);
    }

    private void bindUsername() {
        ISWTObservableValue swtObservable = SWTObservables.observeText(panel.nameText.getControl(), SWT.Modify);
        IObservableValue username = modelFactory.observeValue(modelFactory.getProxy().getUsername());
        bindingContext.bindValue(swtObservable, username);
    }

    private void bindPassword() {
        ISWTObservableValue swtObservable = SWTObservables.observeText(panel.passwordText.getControl(), SWT.Modify);
        IObservableValue password = modelFactory.observeValue(modelFactory.getProxy().getPassword());
        bindingContext.bindValue(swtObservable, password);
    }

    private void bindKeyPath() {
        ISWTObservableValue swtObservable = SWTObservables.observeText(panel.keyText.getControl(), SWT.Modify);
        IObservableValue sshKeyPath = modelFactory.observeValue(modelFactory.getProxy().getSshKeyPath());
        bindingContext.bindValue(swtObservable, sshKeyPath);
    }

    private void bindPwdMethod() {
        // Bound to the selection state of the primary option button, so a true model value selects
        // it.
        ISWTObservableValue swtObservable = SWTObservables.observeSelection(panel.primaryOptionButton);
        IObservableValue pwdMethod = modelFactory.observeValue(modelFactory.getProxy().isPwdMethod());
        bindingContext.bindValue(swtObservable, pwdMethod);
    }

    private void bindCounteractDateDifference() {
        ISWTObservableValue swtObservable = SWTObservables.observeSelection(panel.checkButton);
        IObservableValue counteractDateDifference = modelFactory.observeValue(modelFactory.getProxy().isCounteractDateDifference());
        bindingContext.bindValue(swtObservable, counteractDateDifference);
    }

    private void bindTerminalEncoding() {
        // Unlike the other text fields, no SWT event type is given here.
        ISWTObservableValue swtObservable = SWTObservables.observeText(panel.extraPanel.getControl());
        IObservableValue terminalEncoding = modelFactory.observeValue(modelFactory.getProxy().getTerminalEncoding());

        UpdateValueStrategy modelToTarget = new UpdateValueStrategy();
        modelToTarget.setConverter(new TerminalEncodingToValueConverter());
        UpdateValueStrategy targetToModel = new UpdateValueStrategy();
        targetToModel.setConverter(new TerminalEncodingFromValueConverter());
        // Blank input is checked right after the value is read from the widget and before
        // conversion; an error status stops the update, so the model keeps its previous encoding.
        targetToModel.setAfterGetValidator(InputValidation::statusForBlank);

        Binding binding = bindingContext.bindValue(swtObservable, terminalEncoding, targetToModel, modelToTarget);
        // The binding is passed to the options' details so that code outside this class can reach
        // it.
        optionsHolder.getDetails().setBinding(binding);
    }
}
