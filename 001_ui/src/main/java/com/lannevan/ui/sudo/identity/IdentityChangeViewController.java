/*
 * Keeps a host form's sudo identity controls in step with its data source. The form calls
 * onDataSourceEvent and onIdentityChanged, and each one dispatches on the event's concrete type.
 * Depending on the type, it refreshes the approach section and either pushes model values into the
 * controls or pulls control values into the model through whichever bindings are set. It then
 * always hands the event's data source to the auth section. Approach changes also show or hide the
 * registered control groups and relayout the form, so controls and bindings must be added before
 * events arrive.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.ui.labels.SwtControlUtils;
import com.lannevan.ui.shell.connection.ControlProvider;
import com.lannevan.ui.shell.connection.HostFormBuilder;
import com.lannevan.ui.shell.host.form.event.ApproachChangedEvent;
import com.lannevan.ui.shell.host.form.event.AuthenticatorPairEvent;
import com.lannevan.ui.shell.host.form.event.ChangedDataSourceEvent;
import com.lannevan.ui.shell.host.form.event.DataSourceEvent;
import com.lannevan.ui.shell.host.form.event.DataSourceEventListener;
import com.lannevan.ui.shell.host.form.event.IdentityChangeListener;
import com.lannevan.ui.shell.host.form.event.IdentityClearedEvent;
import com.lannevan.ui.shell.host.form.event.IdentityEvent;
import com.lannevan.ui.shell.host.form.event.RefreshedDataSourceEvent;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.databinding.Binding;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class IdentityChangeViewController implements IdentityChangeListener, DataSourceEventListener
{
  private final PasswordFieldSection passwordSection;
  private final IdentityChangePasswordText approachSection;
  private final AuthenticationSection authSection;
  /**
   * These sets keep insertion order, so a control added twice is stored once. The first primary
   * control added is the one whose visibility stands for the whole group.
   */
  private final Set<Control> primaryControls = new LinkedHashSet<Control>();
  private final Set<Control> secondaryControls = new LinkedHashSet<Control>();
  private final Composite parent;
  /**
   * Bindings are optional; each push or sync method below does nothing while its binding is null.
   */
  private Binding sudoBinding;
  private Binding approachBinding;
  private Binding authBinding;
  private Binding sudoConfigBinding;
  
  public IdentityChangeViewController(Composite parent, HostFormBuilder builder)
  {
    this.parent = parent;
    passwordSection = builder.getKeyText();
    approachSection = builder.getPasswordText();
    authSection = builder.getPortField();
  }
  
  public void addPrimaryControlsFrom(ControlProvider controlProvider)
  {
    primaryControls.addAll(controlProvider.getControls());
  }
  
  public void addSecondaryControlsFrom(ControlProvider controlProvider)
  {
    secondaryControls.addAll(controlProvider.getControls());
  }
  
  public void addPrimaryControl(Control control)
  {
    primaryControls.add(control);
  }
  
  public void addSecondaryControl(Control control)
  {
    secondaryControls.add(control);
  }
  
  public void setApproachBinding(Binding approachBinding)
  {
    this.approachBinding = approachBinding;
  }
  
  public void setAuthBinding(Binding authBinding)
  {
    this.authBinding = authBinding;
  }
  
  public void setSudoBinding(Binding sudoBinding)
  {
    this.sudoBinding = sudoBinding;
  }
  
  public void setSudoConfigBinding(Binding sudoConfigBinding)
  {
    this.sudoConfigBinding = sudoConfigBinding;
  }
  
  @Override
  public void onDataSourceEvent(DataSourceEvent event)
  {
    if ((event instanceof AuthenticatorPairEvent)) {
      applySudoChange((AuthenticatorPairEvent)event);
    } else if ((event instanceof RefreshedDataSourceEvent)) {
      applyRefresh((RefreshedDataSourceEvent)event);
    } else if ((event instanceof ChangedDataSourceEvent)) {
      applyChange((ChangedDataSourceEvent)event);
    }
    // Runs for every event, including types not matched above, so the auth section always receives
    // the latest source.
    applySource(event.getDataSource());
  }
  
  @Override
  public void onIdentityChanged(IdentityEvent event)
  {
    if ((event instanceof ApproachChangedEvent)) {
      applyApproachSwitch((ApproachChangedEvent)event);
    } else if ((event instanceof IdentityClearedEvent)) {
      applyModeChange((IdentityClearedEvent)event);
    }
    // As with data source events, the auth section is updated even for identity event types not
    // matched above.
    applySource(event.getDataSource());
  }
  
  private void applySource(ShellDataSource source)
  {
    authSection.applySource(source);
  }
  
  private void applyChange(ChangedDataSourceEvent event)
  {
    approachSection.update(event.getDataSource());
  }
  
  private void applyRefresh(RefreshedDataSourceEvent event)
  {
    pushApproachBinding();
  }
  
  private void applySudoChange(AuthenticatorPairEvent event)
  {
    approachSection.update(event.getDataSource());
    // If a sudo config exists and the event pairs a secondary password with a primary key, the
    // approach control's current value is written back to the model. Otherwise the model value is
    // pushed to the control and overwrites it.
    if (isSudoRequired(event)) {
      syncApproachBinding();
    } else {
      pushApproachBinding();
    }
  }
  
  private boolean isSudoRequired(AuthenticatorPairEvent event)
  {
    return (event.getDataSource().getSudoConfig() != null) && (event.isSecondaryPassword()) && (event.isPrimaryKey());
  }
  
  private void syncApproachBinding()
  {
    if (approachBinding != null) {
      approachBinding.updateTargetToModel();
    }
  }
  
  private void applyModeChange(IdentityClearedEvent event)
  {
    approachSection.update(event.getDataSource());
    pushApproachBinding();
  }
  
  private void applyApproachSwitch(ApproachChangedEvent event)
  {
    // Visibility is settled first. The four bindings are then refreshed from the model in this
    // order, and the approach section is updated last with the event's data source.
    onIdentityChanged(event.getApproach());
    passwordSection.applySource(event.getDataSource());
    pushAuthBinding();
    pushSudoBinding();
    pushSudoConfigBinding();
    pushApproachBinding();
    approachSection.update(event.getDataSource());
  }
  
  private void onIdentityChanged(IdentityChangeMode mode)
  {
    // Acts only when visibility must flip, so repeated events in the same mode do not relayout the
    // form. Example: with the controls hidden and NO_IDENTITY_CHANGE, false != false, so nothing
    // happens; any other mode makes them visible and enabled.
    if (isPrimaryVisible() != isIdentityChange(mode))
    {
      setPrimaryVisible(isIdentityChange(mode));
      setPrimaryEnabled(isIdentityChange(mode));
      relayoutParent();
    }
  }
  
  private boolean isPrimaryVisible()
  {
    // Reads only the first primary control, so at least one must be registered; on an empty set
    // next() throws NoSuchElementException.
    return ((Control)primaryControls.iterator().next()).getVisible();
  }
  
  private boolean isIdentityChange(IdentityChangeMode mode)
  {
    return mode != IdentityChangeMode.NO_IDENTITY_CHANGE;
  }
  
  private void pushAuthBinding()
  {
    if (authBinding != null) {
      authBinding.updateModelToTarget();
    }
  }
  
  private void pushSudoBinding()
  {
    if (sudoBinding != null) {
      sudoBinding.updateModelToTarget();
    }
  }
  
  private void pushSudoConfigBinding()
  {
    if (sudoConfigBinding != null) {
      sudoConfigBinding.updateModelToTarget();
    }
  }
  
  private void pushApproachBinding()
  {
    if (approachBinding != null) {
      approachBinding.updateModelToTarget();
    }
  }
  
  public void applySudoConfig(ShellDataSource dataSource)
  {
    // A null data source changes nothing. A source without a sudo config is treated as
    // NO_IDENTITY_CHANGE, which hides the controls.
    if (dataSource != null)
    {
      SudoConfig sudoConfig = dataSource.getSudoConfig();
      if (sudoConfig != null) {
        onIdentityChanged(IdentityChangeMode.fromSudoApproach(sudoConfig.getApproach()));
      } else {
        onIdentityChanged(IdentityChangeMode.NO_IDENTITY_CHANGE);
      }
    }
  }
  
  private void setPrimaryVisible(boolean visible)
  {
    for (Control control : primaryControls) {
      control.setVisible(visible);
    }
    
    // Secondary controls share the primary visibility but are left out of the enable toggle below.
    for (Control control : secondaryControls) {
      control.setVisible(visible);
    }
  }
  
  private void setPrimaryEnabled(boolean enabled)
  {
    for (Control control : primaryControls) {
      if (enabled) {
        SwtControlUtils.enable(control);
      } else {
        SwtControlUtils.disable(control);
      }
    }
  }
  
  private void relayoutParent()
  {
    Composite grandParent = parent.getParent();
    if (grandParent != null) {
      // Lays out from the grandparent with the changed and all flags set, so this composite and
      // every descendant are laid out again after controls appear or disappear.
      grandParent.layout(true, true);
    }
  }
}
