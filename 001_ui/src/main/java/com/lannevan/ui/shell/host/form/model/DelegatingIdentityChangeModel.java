/*
 * Forwards every IdentityChangeModel call to a replaceable delegate, which starts as the shared
 * no-op model. Subclasses in this package swap the delegate with setDelegate and test for the
 * no-op state with isNoOpDelegate, so callers keep one stable object while the backing model
 * changes underneath.
 */
package com.lannevan.ui.shell.host.form.model;

import com.lannevan.core.shell.config.SudoApproach;

class DelegatingIdentityChangeModel implements IdentityChangeModel {

	/**
	 * One shared instance for all delegating models; its setters throw IllegalStateException and
	 * its getters return null or false.
	 */
	static final IdentityChangeModel noOpModel = new UnsupportedIdentityChangeModel();

	private IdentityChangeModel delegate;

	public DelegatingIdentityChangeModel() {
		this.delegate = DelegatingIdentityChangeModel.noOpModel;
	}

	@Override
	public SudoApproach getSudoApproach() {
		return this.delegate.getSudoApproach();
	}

	@Override
	public void setSudoApproach(SudoApproach approach) {
		this.delegate.setSudoApproach(approach);
	}

	@Override
	public boolean getIsPasswordRequired() {
		return this.delegate.getIsPasswordRequired();
	}

	@Override
	public void setIsPasswordRequired(boolean isRequired) {
		this.delegate.setIsPasswordRequired(isRequired);
	}

	@Override
	public String getIdentityChangeUsername() {
		return this.delegate.getIdentityChangeUsername();
	}

	@Override
	public void setIdentityChangeUsername(String username) {
		this.delegate.setIdentityChangeUsername(username);
	}

	@Override
	public String getIdentityChangePassword() {
		return this.delegate.getIdentityChangePassword();
	}

	@Override
	public void setIdentityChangePassword(String password) {
		this.delegate.setIdentityChangePassword(password);
	}

	@Override
	public void setIsSimulateInitialLogin(boolean simulate) {
		this.delegate.setIsSimulateInitialLogin(simulate);
	}

	@Override
	public boolean getIsSimulateInitialLogin() {
		return this.delegate.getIsSimulateInitialLogin();
	}

	/**
	 * Compares by reference, so only this exact static instance counts as no-op, not another
	 * UnsupportedIdentityChangeModel.
	 */
	boolean isNoOpDelegate() {
		return this.delegate == DelegatingIdentityChangeModel.noOpModel;
	}

	void setDelegate(IdentityChangeModel identityChangeModel) {
		this.delegate = identityChangeModel;
	}
}
