/*
 * Holds the host form's state: it edits a copy of the given host (the data source) while keeping
 * the host as given, so that clear() can drop the edits and isDirty() can compare against it.
 * Every setter goes through update() or notifies directly, so the registered
 * DataSourceEventListeners hear about each change. Username, password, key path and login method
 * go through an AuthenticatorState bound to the same reference as the edited copy. setDataSource()
 * switches to EDIT mode and replaces both the baseline and the copy, and cloneModel() gives an
 * independent copy of the edit.
 */
package com.lannevan.ui.c.d.c;

import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.shell.host.form.event.AuthenticatorPairEvent;
import com.lannevan.ui.shell.host.form.event.ChangedDataSourceEvent;
import com.lannevan.ui.shell.host.form.event.DataSourceEvent;
import com.lannevan.ui.shell.host.form.event.DataSourceEventListener;
import com.lannevan.ui.shell.host.form.event.InitialDataSourceEvent;
import com.lannevan.ui.shell.host.form.event.RefreshedDataSourceEvent;
import com.lannevan.ui.shell.host.form.event.ResetDataSourceEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Model of the host form. The form edits a copy of the host it was given (the bean properties below), so that the
 * changes can be discarded; {@link #getDataSource()} is the edited copy, with the uuid of the host.
 */
public class ShellHostFormModel implements CloneableModel {

    public static boolean flag;

    /** A new host, or one that the configuration holds. */
    public enum Mode {
        CREATE, EDIT
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyListeners is iterating;
     * the running loop works on a snapshot.
     */
    private final List<DataSourceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final HostFormConnectionModel hostConnectionModel = new HostFormConnectionModel();
    /**
     * The reference is handed to AuthenticatorState, so that object always reads and writes the
     * copy that is current in this model.
     */
    private final AtomicReference<ShellDataSource> dataSourceRef = new AtomicReference<>();
    private AuthenticatorState authenticatorState;
    /**
     * The host as given; setters never change it. It is the baseline for isDirty() and the source
     * that clear() reloads.
     */
    private ShellDataSource original;
    private Mode mode = Mode.CREATE;

    public ShellHostFormModel() {
        this(Optional.empty());
    }

    /** A model of a new host, in the given group when one is given. */
    public ShellHostFormModel(Optional<String> cluster) {
        ShellDataSource source = ShellDataSourceFactory.createDefault();
        cluster.ifPresent(source::setCluster);
        load(source);
    }

    /**
     * The order matters: the copy must be in dataSourceRef before the AuthenticatorState is
     * rebuilt on that reference.
     */
    private void load(ShellDataSource source) {
        original = source;
        dataSourceRef.set(copy(source));
        authenticatorState = new AuthenticatorState(dataSourceRef);
    }

    /**
     * Builds a new data source from the factory's fields, then sets the fields the factory does
     * not take. The uuid is copied so the edited copy still identifies the same host.
     */
    private static ShellDataSource copy(ShellDataSource source) {
        ShellDataSource copy = ShellDataSourceFactory.create(source.getCluster(), source.getHost(), source.getPort(),
            source.getAuthenticator(), source.getJumpThroughHost(), source.getSudoConfig(),
            source.getNiceAdjustment(), source.getMaximalConnectionCount(), source.getTerminalEncoding());
        copy.setUuid(source.getUuid());
        copy.setDescription(source.getDescription());
        copy.setTerminalType(source.getTerminalType());
        copy.setCounteractDateDifference(source.isCounteractDateDifference());
        return copy;
    }

    /** Edits the given host from now on; its earlier edits are dropped. */
    public void setDataSource(ShellDataSource dataSource) {
        // Mode is set before loading. clear() does not reset the mode, so it stays EDIT after a
        // clear.
        mode = Mode.EDIT;
        load(dataSource);
        // Listeners get a reset event first and then the initial event for the newly loaded host.
        notifyListeners(new ResetDataSourceEvent(getDataSource()));
        notifyListeners(new InitialDataSourceEvent(getDataSource()));
    }

    public ShellDataSource getDataSource() {
        return dataSourceRef.get();
    }

    /** Drops the edits: the form shows the host as it was given. */
    public void clear() {
        // Reloads from the baseline, so all edits and the rebuilt authenticator state are dropped.
        // Listeners get a reset event and then a refreshed event.
        load(original);
        notifyListeners(new ResetDataSourceEvent(getDataSource()));
        notifyListeners(new RefreshedDataSourceEvent(getDataSource()));
    }

    /** Whether the edited host differs from the one given. */
    public boolean isDirty() {
        // Compares seven values element by element with List.equals. Changing only the description
        // from "a" to "b" makes the lists differ, so the result is true. The uuid and terminal
        // type are not among the compared values.
        return !state(original).equals(state(getDataSource()));
    }

    private static List<Object> state(ShellDataSource source) {
        return Arrays.asList(source.getLogicallyEquivalentComparable(), source.getDescription(), source.getCluster(),
            source.getNiceAdjustment(), source.getMaximalConnectionCount(), source.getTerminalEncoding(),
            source.isCounteractDateDifference());
    }

    public Mode getMode() {
        return mode;
    }

    public HostFormConnectionModel getHostConnectionModel() {
        return hostConnectionModel;
    }

    public void addChangeListener(DataSourceEventListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(DataSourceEventListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(DataSourceEvent event) {
        listeners.forEach(listener -> listener.onDataSourceEvent(event));
    }

    /**
     * Runs the setter and sends one ChangedDataSourceEvent only when the values differ by
     * Objects.equals. For example, setPort(22) on a host already at port 22 changes nothing and
     * sends no event. Primitive values are boxed before they are compared.
     */
    private <T> void update(T oldValue, T newValue, Consumer<T> setter) {
        if (!Objects.equals(oldValue, newValue)) {
            setter.accept(newValue);
            notifyListeners(new ChangedDataSourceEvent(getDataSource()));
        }
    }

    public String getDescription() {
        return getDataSource().getDescription();
    }

    public void setDescription(String description) {
        update(getDescription(), description, getDataSource()::setDescription);
    }

    public String getHostName() {
        return getDataSource().getHost();
    }

    public void setHostName(String hostName) {
        update(getHostName(), hostName, getDataSource()::setHost);
    }

    public int getPort() {
        return getDataSource().getPort();
    }

    public void setPort(int port) {
        update(getPort(), port, getDataSource()::setPort);
    }

    public String getUsername() {
        return authenticatorState.getUsername();
    }

    public void setUsername(String username) {
        update(getUsername(), username, authenticatorState::setUsername);
    }

    public String getPassword() {
        return authenticatorState.getPassword();
    }

    public void setPassword(String password) {
        update(getPassword(), password, authenticatorState::setPassword);
    }

    public String getSshKeyPath() {
        return authenticatorState.getKeyPath();
    }

    public void setSshKeyPath(String sshKeyPath) {
        update(getSshKeyPath(), sshKeyPath, authenticatorState::setKeyPath);
    }

    /** Whether the host logs in with a password (else with a key). */
    public boolean isPwdMethod() {
        return authenticatorState.getUsePasswordAuth();
    }

    public void setPwdMethod(boolean pwdMethod) {
        // The previous authenticator is read before the switch and the current one after it. The
        // event therefore carries the authenticator in place after the switch and the one before.
        // No event is sent when the method is unchanged.
        if (pwdMethod != isPwdMethod()) {
            ShellDataSource source = getDataSource();
            Authenticator previous = source.getAuthenticator();
            authenticatorState.setUsePasswordAuth(pwdMethod);
            notifyListeners(new AuthenticatorPairEvent(source, source.getAuthenticator(), previous));
        }
    }

    public boolean isCounteractDateDifference() {
        return getDataSource().isCounteractDateDifference();
    }

    public void setCounteractDateDifference(boolean counteract) {
        update(isCounteractDateDifference(), counteract, getDataSource()::setCounteractDateDifference);
    }

    public String getTerminalEncoding() {
        return getDataSource().getTerminalEncoding();
    }

    public void setTerminalEncoding(String terminalEncoding) {
        update(getTerminalEncoding(), terminalEncoding, getDataSource()::setTerminalEncoding);
    }

    public int getMaximalConnectionCount() {
        return getDataSource().getMaximalConnectionCount();
    }

    public void setMaximalConnectionCount(int count) {
        update(getMaximalConnectionCount(), count, getDataSource()::setMaximalConnectionCount);
    }

    public ShellDataSource getJumpThroughHost() {
        return getDataSource().getJumpThroughHost();
    }

    public void setJumpThroughHost(ShellDataSource jumpThroughHost) {
        update(getJumpThroughHost(), jumpThroughHost, getDataSource()::setJumpThroughHost);
    }

    /** The niceness added to the commands run on the host. */
    public int getExecutionPriority() {
        return getDataSource().getNiceAdjustment();
    }

    public void setExecutionPriority(int niceAdjustment) {
        update(getExecutionPriority(), niceAdjustment, getDataSource()::setNiceAdjustment);
    }

    public SudoConfig getSudoConfig() {
        return getDataSource().getSudoConfig();
    }

    public void setSudoConfig(SudoConfig sudoConfig) {
        // Unlike the other setters, this one does not compare values: it always stores the value
        // and always notifies.
        getDataSource().setSudoConfig(sudoConfig);
        notifyListeners(new ChangedDataSourceEvent(getDataSource()));
    }

    @Override
    public CloneableModel cloneModel() {
        // The new model starts as a default host and then receives this model's mode, baseline and
        // a fresh copy of the edited host. Its listener list and connection model are its own, and
        // both start empty or idle.
        ShellHostFormModel clone = new ShellHostFormModel();
        clone.mode = mode;
        // The same baseline object is shared, so both models compare against and clear to the same
        // host.
        clone.original = original;
        clone.dataSourceRef.set(copy(getDataSource()));
        // The authenticator state is bound to the clone's reference, not to this model's, so login
        // edits on the clone go to the clone's copy.
        clone.authenticatorState = authenticatorState.copyWithDataSource(clone.dataSourceRef);
        return clone;
    }
}
