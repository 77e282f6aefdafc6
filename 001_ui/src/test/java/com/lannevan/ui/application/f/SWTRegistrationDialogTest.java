/*
 * Checks that a dash-grouped key typed by the user is not taken for an activation key.
 */
package com.lannevan.ui.application.f;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SWTRegistrationDialogTest {

	@Test
	public void aTypedKeyIsNotTakenAsAnActivationKey() {
		assertFalse(SWTRegistrationDialog.isActivationKey("ABCD-EFGH-IJKL-MNOP"));
	}
}
