/*
 * SWT composite that hosts the terminal widget for one SSH console model and keeps it in step with
 * the user's SSH console preferences. The constructor lays out the terminal, applies preferences,
 * and then registers for preference events so later changes are applied again. It also queues a
 * UI-thread task that runs disposeIfClosed on the terminal and shows any exception in an error
 * dialog. executeCommand waits on the UI thread for the connection before sending a command, and
 * dispose frees the font and terminal this composite owns.
 */
package com.lannevan.ui.ssh.view;

import com.lannevan.core.api.preferences.SshConsolePreferences;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.config.event.MarkerEvent;
import com.lannevan.ui.converter.FontToStringConverter;
import com.lannevan.ui.converter.StringToFontConverter;
import com.lannevan.ui.d.b.TabItemSSHConsoleModel;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.terminal.view.widget.TerminalComposite;
import com.lannevan.ui.observer.Listener2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * SSH-console component.
 */
public class SSHConsole extends Composite implements Listener2<MarkerEvent> {
        private final ShellDataSource dataSource;
  private TerminalComposite terminal;
  /**
   * Owned here: disposed when replaced in applyPreferences and again in dispose, since SWT fonts
   * are not freed automatically.
   */
  private Font font;

  public SSHConsole(Composite parent, TabItemSSHConsoleModel tabItemSSHConsoleModel) {
    super(parent, SWT.NONE);
    this.dataSource = tabItemSSHConsoleModel.getDataSource();
    // The terminal must exist before preferences are applied or events arrive, because onEvent and
    // applyPreferences dereference it; registration therefore comes after.
    initTerminal(tabItemSSHConsoleModel);
    registerForPreferences();
    initAsync();
  }

  private void initTerminal(TabItemSSHConsoleModel tabItemSSHConsoleModel) {
    setLayout(new FillLayout());
    this.terminal = new TerminalComposite(this, tabItemSSHConsoleModel);
    applyPreferences();
  }

  @Override
  public void onEvent(MarkerEvent event) {
    // Once the terminal widget is disposed, preference events are ignored.
    if (!terminal.isDisposed()) {
      applyPreferences();
    }
  }

  private void registerForPreferences() {
    ApplicationRegistry.getBean(UserPreferencesController.class).addListener(this);
  }

    public void applyPreferences() {
    UserPreferencesController preferencesController = ApplicationRegistry.getBean(UserPreferencesController.class);
    SshConsolePreferences consolePreferences = preferencesController.getPreferences().getSshConsolePreferences();
    
    // The line count is stored as a string, so a value like "1000" becomes 1000, and non-numeric
    // text throws NumberFormatException.
    terminal.setScrollbackLimit(Integer.parseInt(consolePreferences.getBufferLineCount()));
    terminal.setForegroundColor(ColorPalette.parseRgb(consolePreferences.getCursorColor()));
    terminal.setReadOnly(consolePreferences.isCursorBlinking());
    terminal.setEchoEnabled(consolePreferences.isKeyboardShortcutsEnabled());
    terminal.setWrapEnabled(consolePreferences.isQuickCopyPasteMode());
    RGB bg = ColorPalette.parseRgb(consolePreferences.getBgColor());
    RGB fg = ColorPalette.parseRgb(consolePreferences.getFgColor());
    terminal.setColors(fg, bg);

    // The previous font is freed before a new one is created, so repeated preference events do not
    // pile up font handles.
    if (font != null) {
      font.dispose();
    }
    font = loadFont(consolePreferences);
    terminal.setFont(font);
  }

  private Font loadFont(SshConsolePreferences consolePreferences) {
    String fontData = consolePreferences.getFont();
    if (fontData == null) {
      // With no stored font, the string form of what parseFont returns for null is used as the
      // font description.
      fontData = FontToStringConverter.formatFont(StringToFontConverter.parseFont(null));
    }
    return StringToFontConverter.parseFont(fontData);
  }

  private void initAsync() {
    // Deferred to a later UI-thread cycle, so it runs after the constructor and tab setup finish.
    Display.getDefault().asyncExec(() -> {
      try {
        terminal.disposeIfClosed();
      } catch (Exception e) {
        showError(e);
      }
    });
  }

  private void showError(Exception e) {
    final MessageBox alert = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
    alert.setText(errorTitle);
    // The dialog text is the exception's message.
    alert.setMessage(e.getMessage());
    alert.open();
  }

  public void sendCommand(String cmd) {
    // Sends right away, whether or not the terminal is connected.
    terminal.getTerminal().send(cmd);
  }

    public void executeCommand(String command) {
    
    // Polls on the UI thread every 250 ms until connected, then waits 500 ms more before sending.
    // For example, a connection seen at 1 s leads to a send at about 1.5 s. If no connection is
    // seen before the 15 s deadline, the command is silently dropped.
    Display.getDefault().asyncExec(new Runnable() {
      final int timeout = 15000;
      final int sleep = 250;
      final int sleepConnected = 500;
      // The deadline is fixed when executeCommand is called, not when polling starts.
      final long deathLine = System.currentTimeMillis() + timeout;
      boolean executed = false;

      @Override
      public void run() {
        // The command goes out only on a second connected check, after the extra 500 ms delay.
        if (isConnected() && executed) {
          sendCommand(command);
        } else if (isConnected()) {
          executed = true;
          Display.getDefault().timerExec(sleepConnected, this);
        } else if (System.currentTimeMillis() < deathLine) {
          Display.getDefault().timerExec(sleep, this);
        }
      }
    });
  }

  public boolean isConnected() {
    return terminal.getTerminal().isConnected();
  }

  public ShellDataSource getDataSource() {
    return dataSource;
  }

  @Override
  public void dispose() {
    // Frees the font and terminal before the base composite is disposed.
    if (font != null) {
      font.dispose();
    }
    if (terminal != null) {
      terminal.dispose();
    }
    super.dispose();
  }

  private static final String errorTitle = "";
}
