/*
 * Converts an IdentityChangeMode into its SudoApproach for data binding, after checkType confirms
 * the value's exact class.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.config.SudoApproach;

public final class ModeToSudoApproachConverter extends ApproachConverter
{
  public ModeToSudoApproachConverter()
  {
    super(IdentityChangeMode.class, SudoApproach.class);
  }
  
  public Object convert(Object fromObject)
  {
    checkType(fromObject);
    return ((IdentityChangeMode)fromObject).toSudoApproach();
  }
}
