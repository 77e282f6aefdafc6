/*
 * Which command performs the user switch in SudoConfig.
 */
package com.lannevan.core.shell.config;

public enum SudoApproach {

    SUDO, SU
}
