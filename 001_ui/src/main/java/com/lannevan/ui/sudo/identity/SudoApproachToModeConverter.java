/*
 * Converts a SudoApproach into an IdentityChangeMode for data binding, after checkType confirms
 * the value's exact class.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.config.SudoApproach;

public final class SudoApproachToModeConverter extends ApproachConverter
{
  public SudoApproachToModeConverter()
  {
    super(SudoApproach.class, IdentityChangeMode.class);
  }
  
  public Object convert(Object fromObject)
  {
    checkType(fromObject);
    return IdentityChangeMode.fromSudoApproach((SudoApproach)fromObject);
  }
}
