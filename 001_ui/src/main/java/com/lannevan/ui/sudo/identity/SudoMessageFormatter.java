/*
 * Builds a message for a data source from its authenticator's username, choosing the pattern by
 * authenticator kind. format asks the IdentityChangePasswordText checker whether key or password
 * authentication is in use, then casts the authenticator to match. The checker's answer and the
 * authenticator's actual type must therefore agree. Sources using neither get an empty string.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

final class SudoMessageFormatter
{
  private static final String EMPTY = "";
  private static final String prefixText = decode("");
  private static final String suffixText = decode("");
  private final MessageFormat keyMessageFormat;
  private final MessageFormat passwordMessageFormat;
  private final IdentityChangePasswordText approachChecker;
  private static final String[] strings = { decode(""), decode(""), decode("") };
  
  SudoMessageFormatter(IdentityChangePasswordText approachChecker)
  {
    // Each MessageFormat is parsed once here and reused by every format call on this instance.
    keyMessageFormat = new MessageFormat(strings[1]);
    passwordMessageFormat = new MessageFormat(strings[0]);
    this.approachChecker = approachChecker;
  }
  
  String format(ShellDataSource dataSource)
  {
    // Key authentication is tested first, so a source for which both checks hold is formatted as
    // key auth.
    if (approachChecker.usesKeyAuthenticator(dataSource)) {
      return formatKeyAuth(dataSource);
    }
    if (approachChecker.usesPasswordAuthenticator(dataSource)) {
      return formatPasswordAuth(dataSource);
    }
    return EMPTY;
  }
  
  private String formatKeyAuth(ShellDataSource dataSource)
  {
    String mayBeUsername = getKeyUsername(dataSource);
    // Argument 0 gets the extra text only for a non-blank username. Example: "root" gives
    // {strings[2], "root"}, while null gives {"", ""}.
    String suffix = StringUtils.isNotBlank(mayBeUsername) ? strings[2] : EMPTY;
    return keyMessageFormat.format(new Object[] { suffix, mayBeUsername });
  }
  
  private String getKeyUsername(ShellDataSource dataSource)
  {
    // defaultIfEmpty turns a null username into an empty string before it reaches the pattern.
    return (String)StringUtils.defaultIfEmpty(((KeyAuthenticator)dataSource.getAuthenticator()).getUsername(), EMPTY);
  }
  
  private String formatPasswordAuth(ShellDataSource dataSource)
  {
    String mayBeUsername = getPasswordUsername(dataSource);
    return passwordMessageFormat.format(new Object[] { mayBeUsername });
  }
  
  private String getPasswordUsername(ShellDataSource dataSource)
  {
    return (String)StringUtils.defaultIfEmpty(((PasswordAuthenticator)dataSource.getAuthenticator()).getUsername(), EMPTY);
  }
  
  // Strings are stored XOR-masked with a five-character repeating key.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 118;
          break;
        case 1:
          mask = 65;
          break;
        case 2:
          mask = 126;
          break;
        case 3:
          mask = 80;
          break;
        default:
          mask = 35;
          break;
      }
      chars[index] = (char)(chars[index] ^ mask);
      index++;
    }
    return new String(chars).intern();
  }
}
