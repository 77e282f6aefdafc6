/*
 * Holds the state behind one SSH console tab: a shell data source and a terminal control built for
 * it when the model is constructed. The model registers with the configuration controller, so a
 * data source event that carries an equal data source renames the tab to that data source's
 * description. For saving, it becomes a TabItemSSHConsolePojo that keeps only the data source's
 * UUID. createTabItem builds the SSHConsoleTab widget, and disposeModel closes the terminal before
 * the base class cleans up.
 */
package com.lannevan.ui.d.b;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.config.event.DataSourcesEvent;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.terminal.control.model.core.CellRange;
import com.lannevan.ui.terminal.control.model.core.ConnectionState;
import com.lannevan.ui.terminal.api.TerminalListener;
import com.lannevan.ui.terminal.impl.TerminalControlImpl;
import com.lannevan.ui.m.b.a.TerminalAdapter;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.observer.Listener2;
import com.lannevan.ui.ssh.view.SSHConsoleTab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;

/**
 * UI representation of an SSH-console tab in the UI.
 */
public class TabItemSSHConsoleModel extends AbstractItemModel implements Listener2<ConfigurationEvent> {
  /**
   * Fetched from the registry as a field initializer, so it is already set when the constructor
   * registers this model as a listener.
   */
  private final ConfigurationController configurationController = ApplicationRegistry.getBean(ConfigurationController.class);

  private final ShellDataSource dataSource;
  private final TerminalControlImpl terminalControl;

  public TabItemSSHConsoleModel(ShellDataSource dataSource) {
    // The data source description is the initial tab name.
    super(dataSource.getDescription(), true);

    this.dataSource = dataSource;
    // Each model instance gets its own terminal control, so clones do not share a terminal.
    terminalControl = createTerminalControl(dataSource);
    configurationController.addListener(this);
  }

  private TerminalControlImpl createTerminalControl(ShellDataSource dataSource) {
    // The terminal dimensions are taken from the data source through TerminalAdapter.
    CellRange dim = TerminalAdapter.createDimensions(dataSource);
    // Terminal callbacks are discarded by NullTerminalListener.
    return new TerminalControlImpl(dataSource.getTerminalType(), new NullTerminalListener(), dim, dataSource);
  }

  @Override
  public TabItemSSHConsoleModel cloneModel() {
    // Going through the constructor gives the clone a new terminal control and its own listener
    // registration; the copied name then replaces the description the constructor set.
    TabItemSSHConsoleModel clone = new TabItemSSHConsoleModel(getDataSource());
    clone.setId(getId());
    clone.setName(getName());
    clone.setOrder(getOrder());
    return clone;
  }

  @Override
  public TabItemSSHConsolePojo toPojo3() {
    TabItemSSHConsolePojo pojo = new TabItemSSHConsolePojo();

    pojo.setId(getId());
    pojo.setName(getName());
    pojo.setOrder(getOrder());
    // Only the UUID is stored; TabItemSSHConsolePojo.locateDataSource resolves it back to a data
    // source on load.
    pojo.setDataSourceId(getDataSource().getUuid());
    return pojo;
  }

  public TerminalControlImpl getTerminalControl() {
    return terminalControl;
  }

  public ShellDataSource getDataSource() {
    return dataSource;
  }

  @Override
  public void onEvent(ConfigurationEvent configurationEvent) {
    // Other configuration events are ignored.
    if (configurationEvent instanceof DataSourcesEvent) {
      for (Object obj : configurationEvent.getValues()) {
        // Matching uses equals against the held data source; the first match renames the tab and
        // ends the scan.
        if (obj.equals(dataSource)) {
          setName(((ShellDataSource) obj).getDescription());
          break;
        }
      }
    }
  }

  @Override
  public BaseTabItem createTabItem(CTabFolder parent, int index) {
    // SWT.CLOSE gives the tab a close button.
    return new SSHConsoleTab(parent, this, SWT.CLOSE, index);
  }

  @Override
  public void disposeModel() {
    // The terminal is closed only for a disposable model; super.disposeModel runs either way.
    if (isDisposable()) {
      terminalControl.close();
    }
    super.disposeModel();
  }

  /**
   * No-op listener: received text and connection state changes are not acted on by the model.
   */
  private static class NullTerminalListener implements TerminalListener {
    @Override
    public void textReceived(String text) {
    }

    @Override
    public void selectionChanged(ConnectionState connectionState) {
    }
  }
}
