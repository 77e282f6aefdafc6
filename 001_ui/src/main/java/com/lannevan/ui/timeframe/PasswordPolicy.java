package com.lannevan.ui.timeframe;

/**
 * Password rule of the identity change (sudo) password: the same as for the login password.
 */
public class PasswordPolicy extends PasswordValidator {
}
