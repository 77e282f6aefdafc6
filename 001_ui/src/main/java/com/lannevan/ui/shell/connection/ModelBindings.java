/*
 * Contract for objects that bind form widgets to models: bindAll creates the bindings and refresh
 * pushes model values back. Default helpers build observable factories over a host model or an
 * identity change model on a given realm.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.labels.PojoObservableValueFactory;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.model.IdentityChangeModel;

import org.eclipse.core.databinding.observable.Realm;

interface ModelBindings {

    void bindAll();

    void refresh();

    default PojoObservableValueFactory<ShellHostFormModel> createModelFactory(Realm realm, ShellHostFormModel model) {
        return new PojoObservableValueFactory.Builder<ShellHostFormModel>(realm, model).build();
    }

    default PojoObservableValueFactory<IdentityChangeModel> createSessionFactory(Realm realm, IdentityChangeModel facade) {
        return new PojoObservableValueFactory<IdentityChangeModel>(realm, facade);
    }
}
