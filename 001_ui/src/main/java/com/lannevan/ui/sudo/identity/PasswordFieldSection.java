/*
 * Builds the password text field with its hint inside a container, and marks the field required or
 * optional from the data source. createText must run first, because it creates the container and
 * the ValidatableText. getPasswordText, applySource and getControls all read that field, which is
 * null until then.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.timeframe.PasswordPolicy;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.shell.connection.ControlProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public final class PasswordFieldSection implements ControlProvider
{
  private final HintLayoutBuilder layoutHelper;
  private static final String labelText = decode("");
  private ValidatableText passwordText;
  
  public PasswordFieldSection()
  {
    // The hint text comes from the static labelText, so the layout helper is ready before any
    // widget is created.
    layoutHelper = new HintLayoutBuilder(new DefaultHintSource(new StyledTextBuilder(labelText)));
  }
  
  public Text createText(Composite parent)
  {
    Composite cont = layoutHelper.createContainer(parent);
    passwordText = new ValidatableText(cont, new PasswordPolicy());
    // The hint is added after the text field, so it follows the field inside the container.
    layoutHelper.addHint(cont);
    return passwordText.getControl();
  }
  
  public ValidatableText getPasswordText()
  {
    return passwordText;
  }
  
  public void applySource(ShellDataSource shellDataSource)
  {
    // The field is required only when a data source is given and it carries a sudo config; a null
    // source makes it optional.
    if ((shellDataSource != null) && (shellDataSource.getSudoConfig() != null)) {
      passwordText.setRequired(true);
    } else {
      passwordText.setRequired(false);
    }
  }
  
  @Override
  public List<Control> getControls()
  {
    List<Control> controls = new ArrayList<Control>();
    // The text control comes first and its container second.
    controls.add(passwordText.getControl());
    controls.add(layoutHelper.getContainer());
    return controls;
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
          mask = 71;
          break;
        case 1:
          mask = 63;
          break;
        case 2:
          mask = 126;
          break;
        case 3:
          mask = 58;
          break;
        default:
          mask = 112;
          break;
      }
      chars[index] = (char)(chars[index] ^ mask);
      index++;
    }
    return new String(chars).intern();
  }
}
