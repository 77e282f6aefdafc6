/*
 * Builds one DataBindingContext on the realm from RealmUtil and shares it between a
 * ConnectionFieldBindings and, when a HostFormBuilder is present, a JumpHostBindings. It then
 * forwards bindAll and refresh to each of them. The constructor only creates these objects;
 * nothing is bound until bindAll is called.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.c.d.c.ShellHostFormModel;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.databinding.DataBindingContext;

class BindingsCoordinator implements ModelBindings {

    private final BasicShellConnectionUI panel;
    private final ShellHostFormModel model;
    private final ConnectionOptions optionsHolder;
    private final Optional<HostFormBuilder> jumpHostOptional;
    private final DataBindingContext bindingContext;

    /**
     * A HashSet gives no fixed iteration order, so bindAll and refresh may visit the two binders
     * in either order.
     */
    private final Set<ModelBindings> bindings = new HashSet<>();

    BindingsCoordinator(BasicShellConnectionUI panel, ShellHostFormModel model, ConnectionOptions options, Optional<HostFormBuilder> jumpHostOptional) {
        this.panel = panel;
        this.model = model;
        this.optionsHolder = options;
        this.jumpHostOptional = jumpHostOptional;
        this.bindingContext = new DataBindingContext(RealmUtil.getRealm());
        // Runs last because it reads the fields assigned above; an empty builder Optional yields
        // only the connection-field bindings.
        createBindings();
    }

    private void createBindings() {
        bindings.add(new ConnectionFieldBindings(panel, model, optionsHolder, bindingContext));
        if (jumpHostOptional.isPresent()) {
            bindings.add(new JumpHostBindings(model, jumpHostOptional, bindingContext));
        }
    }

    @Override
    public void bindAll() {
        bindings.forEach(b -> b.bindAll());
    }

    @Override
    public void refresh() {
        bindings.forEach(b -> b.refresh());
    }

}
