/*
 * Builds the password field for sudo or su inside a hinted container and keeps it in step with the
 * edited host. update decides from the host's sudo config and authenticator whether a password is
 * needed and whether the login password is used. From that it sets the field's enabled state,
 * prompt, required flag and place in the shared form control list. Typing in the field reruns the
 * form validator once one is set.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.shell.connection.ControlProvider;
import com.lannevan.ui.shell.connection.ShellConnectionFormValidator;
import com.lannevan.ui.timeframe.PasswordPolicy;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * The password that sudo or su asks for. When the host logs in with a password and the switch needs one, sudo
 * gets the login password: the field is then disabled and left out of the form controls that the form enables.
 */
public final class IdentityChangePasswordText implements ControlProvider
{
  /**
   * List shared with the form and edited in place by update, so it must be modifiable.
   */
  private final List<Control> formControls;
  private final HintLayoutBuilder layoutHelper = new HintLayoutBuilder(new DefaultHintSource(new StyledTextBuilder(
      "Asked for by sudo or su; with a password login and sudo, the login password is given")));
  private final SudoMessageFormatter messageFormatter = new SudoMessageFormatter(this);
  private ValidatableText passwordText;
  private ShellConnectionFormValidator validator;

  public IdentityChangePasswordText(List<Control> formControls)
  {
    this.formControls = formControls;
  }

  public Text create(Composite parent)
  {
    Composite container = layoutHelper.createContainer(parent);
    passwordText = new ValidatableText(container, SWT.BORDER | SWT.PASSWORD, new PasswordPolicy());
    // Before a validator is set, typing validates nothing.
    passwordText.getControl().addModifyListener(event -> {
      if (validator != null) {
        validator.validate();
      }
    });
    layoutHelper.addHint(container);
    return passwordText.getControl();
  }

  public ValidatableText getValidatedField()
  {
    return passwordText;
  }

  public void setValidator(ShellConnectionFormValidator validator)
  {
    this.validator = validator;
  }

  public void applySource(ShellDataSource dataSource)
  {
    update(dataSource);
  }

  /** Enables the field, or takes it out of the form, after the login or the switch of the host changed. */
  public void update(ShellDataSource dataSource)
  {
    // Does nothing before create or after the field is disposed.
    if (passwordText == null || passwordText.getControl().isDisposed()) {
      return;
    }
    SudoConfig sudo = dataSource.getSudoConfig();
    // True only when a switch approach is set and the config asks for a password; with no approach
    // it is false.
    boolean required = sudo != null && sudo.getApproach() != null && sudo.isPasswordRequired();
    // For a key login with sudo needing a password this is false, so the field stays enabled and
    // required.
    boolean fromLogin = required && usesPasswordAuthenticator(dataSource);
    Text text = passwordText.getControl();
    // Removed first and added back only when the user must type, so the list holds the field at
    // most once however often update runs.
    formControls.remove(text);
    if (!fromLogin) {
      formControls.add(text);
    }
    text.setEnabled(!fromLogin);
    // The prompt shows only when a password is needed and is blank otherwise.
    text.setMessage(required ? messageFormatter.format(dataSource) : "");
    // Required only when the user has to type the password.
    passwordText.setRequired(required && !fromLogin);
  }

  public boolean usesKeyAuthenticator(ShellDataSource dataSource)
  {
    return dataSource.getAuthenticator() instanceof KeyAuthenticator;
  }

  public boolean usesPasswordAuthenticator(ShellDataSource dataSource)
  {
    return dataSource.getAuthenticator() instanceof PasswordAuthenticator;
  }

  @Override
  public List<Control> getControls()
  {
    return Arrays.asList(layoutHelper.getContainer(), passwordText.getControl());
  }
}
