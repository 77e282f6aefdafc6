package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.shell.connection.ControlProvider;

/**
 * A part of the identity change section that follows the login of the edited host.
 */
public abstract class AuthenticationSection implements ControlProvider
{
  /** Shows what the section tells about the login of the given host. */
  public abstract void applySource(ShellDataSource source);
}
