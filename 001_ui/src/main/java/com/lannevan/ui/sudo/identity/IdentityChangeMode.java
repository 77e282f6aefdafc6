package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.config.SudoApproach;

/**
 * The choices of the identity change combo: no change of user, or one per way of switching.
 */
public enum IdentityChangeMode
{
  NO_IDENTITY_CHANGE("No change of user", null),
  SUDO("sudo", SudoApproach.SUDO),
  SU("su", SudoApproach.SU);

  private final String label;
  private final SudoApproach approach;

  private IdentityChangeMode(String label, SudoApproach approach)
  {
    this.label = label;
    this.approach = approach;
  }

  public String getLabel()
  {
    return label;
  }

  public SudoApproach toSudoApproach()
  {
    return approach;
  }

  public static IdentityChangeMode fromSudoApproach(SudoApproach approach)
  {
    for (IdentityChangeMode mode : values()) {
      if (mode.approach == approach) {
        return mode;
      }
    }
    throw new IllegalArgumentException(String.valueOf(approach));
  }
}
