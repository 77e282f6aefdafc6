/*
 * Backs the shell host form's identity settings with a SudoConfig delegate and keeps the form
 * model and registered listeners in step. applySudoConfig or the first non-null approach installs
 * a SudoConfigIdentityModel that shares this object's notifier and updater; a null approach or
 * config falls back to the no-op delegate and clears the form model's config. Approach changes are
 * announced here, and passwords are redirected to the form model when the data source
 * authenticates by password.
 */
package com.lannevan.ui.shell.host.form.model;

import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.event.ApproachChangedEvent;
import com.lannevan.ui.shell.host.form.event.IdentityChangeListener;
import com.lannevan.ui.shell.host.form.event.IdentityClearedEvent;
import com.lannevan.ui.shell.host.form.event.IdentityEvent;
import com.lannevan.ui.sudo.identity.IdentityChangeMode;

import java.util.ArrayList;
import java.util.List;

public class ShellHostFormIdentityChangeModelFacade extends DelegatingIdentityChangeModel {

	private final IdentityChangeEventNotifier notifier = new IdentityChangeEventNotifier();
	private final SudoConfigUpdater configUpdater = new SudoConfigUpdater();
	private final ShellHostFormModel model;
	private final List<IdentityChangeListener> listeners = new ArrayList<>();

	public ShellHostFormIdentityChangeModelFacade() {
		super();
		this.model = null;
	}

	public ShellHostFormIdentityChangeModelFacade(ShellHostFormModel model) {
		super();
		this.model = model;
	}

	/**
	 * Raises no event. A null config, or one whose approach is null, resets to the no-op delegate
	 * and clears the form model's config.
	 */
	public void applySudoConfig(SudoConfig sudoConfig) {
		if ((sudoConfig == null) || isNullApproach(sudoConfig.getApproach())) {
			this.resetDelegate();
		} else {
			this.replaceDelegate(sudoConfig.clone());
		}
	}

	@Override
	public void setSudoApproach(SudoApproach approach) {
		// Acts only when the approach is not the same reference as the current one. Example: from
		// the no-op state (approach null), a non-null approach installs an empty-config delegate,
		// stores and saves the approach, then notifies; passing null later resets the delegate and
		// notifies again.
		if (approach != super.getSudoApproach()) {
			this.applySudoApproach(approach);
			this.notifier.notifyApproachChanged(approach);
		}
	}

	private void applySudoApproach(SudoApproach approach) {
		if (isNullApproach(approach)) {
			this.resetDelegate();
			return;
		}
		// Required because the no-op delegate throws on setSudoApproach.
		if (isNoOpDelegate()) {
			this.resetToEmptyConfig();
		}
		super.setSudoApproach(approach);
	}

	private boolean isNullApproach(SudoApproach approach) {
		return approach == null;
	}

	void resetDelegate() {
		this.setDelegate(DelegatingIdentityChangeModel.noOpModel);
		this.model.setSudoConfig(null);
	}

	private void resetToEmptyConfig() {
		this.replaceDelegate(new SudoConfig());
	}

	private void replaceDelegate(SudoConfig sudoConfig) {
		this.setDelegate(new SudoConfigIdentityModel(sudoConfig, this.notifier, this.configUpdater));
	}

	@Override
	public String getIdentityChangePassword() {
		// With a password required and a password-authenticating data source, the form's login
		// password is returned instead of the stored one.
		if (this.isPasswordRequired() && this.usesPasswordAuthenticator()) {
			return this.model.getPassword();
		} else {
			return super.getIdentityChangePassword();
		}
	}

	@Override
	public void setIdentityChangePassword(String password) {
		// In that case null is stored; otherwise the value passes on, and the no-op delegate
		// throws.
		if (this.isPasswordRequired() && this.usesPasswordAuthenticator()) {
			super.setIdentityChangePassword(null);
		} else {
			super.setIdentityChangePassword(password);
		}
	}

	private boolean isPasswordRequired() {
		return super.getIsPasswordRequired();
	}

	private boolean usesPasswordAuthenticator() {
		return this.model.getDataSource().getAuthenticator() instanceof PasswordAuthenticator;
	}

	public void addListener(IdentityChangeListener identityChangeListener) {
		this.listeners.add(identityChangeListener);
	}

	public void removeListener(IdentityChangeListener listener) {
		this.listeners.remove(listener);
	}

	class IdentityChangeEventNotifier {

		void notifyCleared() {
			notifyListeners(new IdentityClearedEvent(model.getDataSource()));
		}

		private void notifyApproachChanged(SudoApproach approach) {
			notifyListeners(new ApproachChangedEvent(model.getDataSource(), IdentityChangeMode.fromSudoApproach(approach)));
		}

		private void notifyListeners(IdentityEvent identityEvent) {
			// A listener must not add or remove listeners during notification, or the ArrayList
			// iterator throws ConcurrentModificationException.
			for (IdentityChangeListener listener : listeners) {
				listener.onIdentityChanged(identityEvent);
			}
		}
	}

	class SudoConfigUpdater {

		void update(SudoConfig sudoConfig) {
			model.setSudoConfig(sudoConfig.clone());
		}
	}
}
