/*
 * IdentityChangeModel backed by one SudoConfig that it edits in place; each effective write calls
 * saveConfig, which passes the config to the facade's updater so the form model receives a clone.
 * Only the password-required switch also notifies listeners, through the facade's notifier.
 */
package com.lannevan.ui.shell.host.form.model;

import com.google.common.base.Preconditions;
import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.config.SudoConfig;

import org.apache.commons.lang3.StringUtils;

class SudoConfigIdentityModel implements IdentityChangeModel {

	private final SudoConfig config;
	private final ShellHostFormIdentityChangeModelFacade.IdentityChangeEventNotifier notifier;
	private final ShellHostFormIdentityChangeModelFacade.SudoConfigUpdater updater;

	SudoConfigIdentityModel(
			SudoConfig config,
			ShellHostFormIdentityChangeModelFacade.IdentityChangeEventNotifier notifier,
			ShellHostFormIdentityChangeModelFacade.SudoConfigUpdater updater) {
		// A null config fails here with NullPointerException, so every getter can dereference it.
		Preconditions.checkNotNull(config);
		this.config = config;
		this.notifier = notifier;
		this.updater = updater;
	}

	@Override
	public SudoApproach getSudoApproach() {
		return this.config.getApproach();
	}

	@Override
	public void setSudoApproach(SudoApproach approach) {
		// Saved even when the approach is unchanged; the facade filters equal references before
		// calling.
		this.config.setApproach(approach);
		this.saveConfig();
	}

	@Override
	public boolean getIsPasswordRequired() {
		return this.config.isPasswordRequired();
	}

	@Override
	public void setIsPasswordRequired(boolean isRequired) {
		// Nothing is saved or announced unless the flag actually flips. Turning it off also drops
		// the stored password; either direction saves and sends an IdentityClearedEvent.
		if (isRequired != this.config.isPasswordRequired()) {
			this.config.setPasswordRequired(isRequired);
			if (!isRequired) {
				this.config.setPassword(null);
			}
			saveConfig();
			this.notifier.notifyCleared();
		}
	}

	@Override
	public String getIdentityChangeUsername() {
		return this.config.getUser();
	}

	@Override
	public void setIdentityChangeUsername(String username) {
		// Blank names are stored as null: null, "" and "  " all become null, while " admin " is
		// kept unchanged.
		this.config.setUser(StringUtils.defaultIfBlank(username, null));
		saveConfig();
	}

	@Override
	public String getIdentityChangePassword() {
		return this.config.getPassword();
	}

	@Override
	public void setIdentityChangePassword(String password) {
		// While no password is required the write is ignored and nothing is saved.
		if (this.getIsPasswordRequired()) {
			this.config.setPassword(password);
			saveConfig();
		}
	}

	@Override
	public boolean getIsSimulateInitialLogin() {
		return this.config.isSimulateInitialLogin();
	}

	@Override
	public void setIsSimulateInitialLogin(boolean simulate) {
		this.config.setSimulateInitialLogin(simulate);
		saveConfig();
	}

	private void saveConfig() {
		this.updater.update(this.config);
	}
}
