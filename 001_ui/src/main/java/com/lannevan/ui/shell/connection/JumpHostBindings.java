/*
 * Binds the jump host, identity change and priority widgets held by a HostFormBuilder to two
 * models: the ShellHostFormModel and the IdentityChangeModel that the builder's identity facade
 * supplies. It shares its DataBindingContext with other binders, so refresh updates every target
 * in that context. Several bindings are handed back to builder components after creation: the jump
 * host combo and the terminal settings controller. bindAll and refresh do nothing without a
 * builder, but the constructor itself needs one.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.labels.PojoObservableValueFactory;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.model.IdentityChangeModel;
import com.lannevan.ui.jumphost.combo.JumpHostFromValueConverter;
import com.lannevan.ui.jumphost.combo.JumpHostToValueConverter;
import com.lannevan.ui.sudo.identity.ModeToSudoApproachConverter;
import com.lannevan.ui.sudo.identity.SudoApproachToModeConverter;
import com.lannevan.ui.status.InputValidation;

import java.util.Optional;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.IViewerObservableValue;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.swt.SWT;

class JumpHostBindings implements ModelBindings {

    private final DataBindingContext bindingContext;
    private final ShellHostFormModel model;
    private final Optional<HostFormBuilder> jumpHostOptional;
    private final PojoObservableValueFactory<ShellHostFormModel> modelFactory;
    /**
     * Observes properties of the identity facade taken from the builder, not of the host model.
     */
    private final PojoObservableValueFactory<IdentityChangeModel> sessionFactory;

    JumpHostBindings(ShellHostFormModel model, Optional<HostFormBuilder> jumpHostOptional, DataBindingContext bindingContext) {
        this.model = model;
        this.jumpHostOptional = jumpHostOptional;
        this.bindingContext = bindingContext;
        this.modelFactory = createModelFactory(RealmUtil.getRealm(), this.model);
        // formBuilder() calls get() on the Optional, so constructing with an empty Optional throws
        // NoSuchElementException; BindingsCoordinator creates this class only when a builder is
        // present.
        this.sessionFactory = createSessionFactory(RealmUtil.getRealm(), formBuilder().getIdentityFacade());
    }

    @Override
    public void refresh() {
        if (jumpHostOptional.isPresent()) {
            bindingContext.updateTargets();
        }
    }

    @Override
    public void bindAll() {
        if (jumpHostOptional.isPresent()) {
            bindMaximalConnections();
            bindJumpThroughHost();
            bindSudoApproach();
            bindPasswordRequired();
            bindSimulateInitialLogin();
            bindIdentityChangePassword();
            bindIdentityChangeUsername();
            bindExecutionPriority();
        }
    }

    private void bindMaximalConnections() {
        // The approach section's combo selection feeds the maximal connection count.
        ISWTObservableValue swtObservable = SWTObservables.observeSelection(formBuilder().getLayout().getCombo());
        IObservableValue maximalConnections = modelFactory.observeValue(modelFactory.getProxy().getMaximalConnectionCount());
        bindingContext.bindValue(swtObservable, maximalConnections);
    }

    private void bindJumpThroughHost() {
        // Tracks the viewer's single selected element rather than the combo's text.
        IViewerObservableValue observable = ViewersObservables.observeSingleSelection(formBuilder().getJumpHostCombo().getComboViewer());
        IObservableValue jumpThroughHost = modelFactory.observeValue(modelFactory.getProxy().getJumpThroughHost());

        UpdateValueStrategy modelToTarget = new UpdateValueStrategy();
        modelToTarget.setConverter(new JumpHostToValueConverter());
        UpdateValueStrategy targetToModel = new UpdateValueStrategy();
        // A null selection is rejected right after it is read, before the converter runs, so the
        // model keeps its current jump host.
        targetToModel.setAfterGetValidator(InputValidation::statusForNull);
        targetToModel.setConverter(new JumpHostFromValueConverter());
        Binding binding = bindingContext.bindValue(observable, jumpThroughHost, targetToModel, modelToTarget);
        // The combo is given the binding object, which exists only after bindValue returns.
        formBuilder().getJumpHostCombo().setBinding(binding);
    }

    private void bindSudoApproach() {
        IViewerObservableValue observable = ViewersObservables.observeSingleSelection(formBuilder().getIdentityTypeCombo().getViewer());

        // Unlike the bindings above, this observes the identity change model through
        // sessionFactory.
        IObservableValue sudoApproach = sessionFactory.observeValue(sessionFactory.getProxy().getSudoApproach());

        UpdateValueStrategy modelToTarget = new UpdateValueStrategy();
        modelToTarget.setConverter(new SudoApproachToModeConverter());
        UpdateValueStrategy targetToModel = new UpdateValueStrategy();
        // No validator is set here, so every read selection goes straight to the converter.
        targetToModel.setConverter(new ModeToSudoApproachConverter());

        bindingContext.bindValue(observable, sudoApproach, targetToModel, modelToTarget);
    }

    private void bindPasswordRequired() {
        // WidgetProperties.selection() observes the checkbox's checked state; the resulting
        // binding goes to the terminal settings controller as its auth binding.
        ISWTObservableValue swtObservable = WidgetProperties.selection().observe(formBuilder().getIdentityDisplay().getCheckbox());
        IObservableValue observable = sessionFactory.observeValue(sessionFactory.getProxy().getIsPasswordRequired());
        Binding binding = bindingContext.bindValue(swtObservable, observable);
        formBuilder().getTerminalSettings().setAuthBinding(binding);
    }

    private void bindSimulateInitialLogin() {
        ISWTObservableValue swtObservable = WidgetProperties.selection().observe(formBuilder().getIdentityChangeRow().getButton());
        IObservableValue observable = sessionFactory.observeValue(sessionFactory.getProxy().getIsSimulateInitialLogin());
        Binding binding = bindingContext.bindValue(swtObservable, observable);
        // The login button binding is stored through setSudoConfigBinding, alongside the auth
        // binding stored above.
        formBuilder().getTerminalSettings().setSudoConfigBinding(binding);
    }

    private void bindIdentityChangePassword() {
        // The text control comes from the password section's validated field, and its binding is
        // stored as the approach binding.
        ISWTObservableValue swtObservable = SWTObservables.observeText(formBuilder().getPasswordText().getValidatedField().getControl(), SWT.Modify);
        IObservableValue password = sessionFactory.observeValue(sessionFactory.getProxy().getIdentityChangePassword());
        Binding binding = bindingContext.bindValue(swtObservable, password);
        formBuilder().getTerminalSettings().setApproachBinding(binding);
    }

    private void bindIdentityChangeUsername() {
        // The username is read from the text control inside the key text section, and its binding
        // is stored as the sudo binding.
        ISWTObservableValue swtObservable = SWTObservables.observeText(formBuilder().getKeyText().getPasswordText().getControl(), SWT.Modify);
        IObservableValue username = sessionFactory.observeValue(sessionFactory.getProxy().getIdentityChangeUsername());
        Binding binding = bindingContext.bindValue(swtObservable, username);
        formBuilder().getTerminalSettings().setSudoBinding(binding);
    }

    private void bindExecutionPriority() {
        // Selection of the priority control maps to the host model's execution priority, not to
        // the identity model.
        ISWTObservableValue swtObservable = SWTObservables.observeSelection(formBuilder().getExecutionPriority().getSelectionControl());
        IObservableValue priority = modelFactory.observeValue(modelFactory.getProxy().getExecutionPriority());
        bindingContext.bindValue(swtObservable, priority);
    }

    private HostFormBuilder formBuilder() {
        // Throws when the Optional is empty; every caller here is either the constructor or code
        // guarded by isPresent.
        return jumpHostOptional.get();
    }
}
