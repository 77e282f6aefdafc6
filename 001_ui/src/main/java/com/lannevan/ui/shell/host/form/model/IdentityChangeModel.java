/*
 * Read and write access to the identity change settings: sudo approach, password-required flag,
 * username, password and the simulate-initial-login flag. Implementations here either back them
 * with a SudoConfig or reject every write.
 */
package com.lannevan.ui.shell.host.form.model;

import com.lannevan.core.shell.config.SudoApproach;

public interface IdentityChangeModel {

	SudoApproach getSudoApproach();

	void setSudoApproach(SudoApproach approach);

	boolean getIsPasswordRequired();

	void setIsPasswordRequired(boolean isRequired);

	String getIdentityChangeUsername();

	void setIdentityChangeUsername(String username);

	String getIdentityChangePassword();

	void setIdentityChangePassword(String password);

	void setIsSimulateInitialLogin(boolean isInitialLogin);

	boolean getIsSimulateInitialLogin();
}
