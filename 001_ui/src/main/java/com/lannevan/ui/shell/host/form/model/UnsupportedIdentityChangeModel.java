/*
 * Null-object identity model used while no sudo config is set: getters report null or false, and
 * each setter throws IllegalStateException with a message built by String.format from the
 * class-level format and the calling setter's name.
 */
package com.lannevan.ui.shell.host.form.model;

import com.lannevan.core.shell.config.SudoApproach;

class UnsupportedIdentityChangeModel implements IdentityChangeModel {

	// stored encoded, decoded when the class is loaded
	private final static String errorMessageFormat = decode("");

	/**
	 * Each character is XORed with a key picked by its index modulo 5, so index 7 takes case 2 and
	 * key 103; the result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 69;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 40;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public SudoApproach getSudoApproach() {
		return null;
	}

	@Override
	public void setSudoApproach(SudoApproach approach) {
		this.throwUnsupported();
	}

	@Override
	public boolean getIsPasswordRequired() {
		return false;
	}

	@Override
	public void setIsPasswordRequired(boolean isRequired) {
		this.throwUnsupported();
	}

	@Override
	public String getIdentityChangeUsername() {
		return null;
	}

	@Override
	public void setIdentityChangeUsername(String username) {
		this.throwUnsupported();
	}

	@Override
	public String getIdentityChangePassword() {
		return null;
	}

	@Override
	public void setIdentityChangePassword(String password) {
		this.throwUnsupported();
	}

	@Override
	public boolean getIsSimulateInitialLogin() {
		return false;
	}

	@Override
	public void setIsSimulateInitialLogin(boolean isInitialLogin) {
		this.throwUnsupported();
	}

	private void throwUnsupported() {
		// Frame 0 is getStackTrace, 1 is this method and 2 the setter that called it, so the
		// message names e.g. setSudoApproach.
		String method = Thread.currentThread().getStackTrace()[2].getMethodName();
		throw new IllegalStateException(String.format(errorMessageFormat, method));
	}
}
