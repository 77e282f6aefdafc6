/*
 * Runs a terminal control against a live SSH server and reads its results off the StyledText it
 * renders into. connect builds a minimal Spring context, sizes and opens the shell, lets the sizes
 * settle, and then reconnects; close releases the terminal and the shell. Commands compute their
 * output with shell arithmetic, so the echoed command line never equals the awaited output line.
 * awaitText pumps events until the output appears on a line of its own.
 */
package com.lannevan.ui.terminal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.spring.ShellBeanExporter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.m.b.a.TerminalAdapter;
import com.lannevan.ui.terminal.api.TerminalListener;
import com.lannevan.ui.terminal.control.model.core.CellRange;
import com.lannevan.ui.terminal.control.model.core.ConnectionState;
import com.lannevan.ui.terminal.core.actions.CopyAction;
import com.lannevan.ui.terminal.core.actions.PasteAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/** An SSH console on the server named by the LANNEVAN_TEST_SSH_* variables (see .ci/sshd.sh). */
public class TerminalControlImplTest {
  private Shell shell;
  private TerminalControlImpl terminal;
  private StyledText text;

  @Before
  public void connect() {
    // When the host or port variable is missing, the assumption aborts here and terminal stays
    // null.
    String host = System.getenv("LANNEVAN_TEST_SSH_HOST");
    Assume.assumeNotNull(host, System.getenv("LANNEVAN_TEST_SSH_PORT"));
    // The context holds only a ShellFactory, taken from ShellBeanExporter. It is registered with
    // the application registry before the terminal is created.
    GenericApplicationContext context = new GenericApplicationContext();
    context.registerBean(ShellFactory.class, () -> ShellBeanExporter.getInstance().getShellResourceFactory());
    context.refresh();
    new ApplicationRegistry().setApplicationContext(context);
    ShellDataSource source = ShellDataSourceFactory.create(host, Integer.parseInt(System.getenv("LANNEVAN_TEST_SSH_PORT")),
        new PasswordAuthenticator(System.getenv("LANNEVAN_TEST_SSH_USER"), System.getenv("LANNEVAN_TEST_SSH_PASSWORD")));
    shell = new Shell(Display.getDefault());
    shell.setLayout(new FillLayout());
    shell.setSize(700, 400);
    // The listener ignores both callbacks; the tests read the StyledText instead.
    terminal = new TerminalControlImpl(source.getTerminalType(), new TerminalListener() {
      @Override
      public void textReceived(String title) {
      }

      @Override
      public void selectionChanged(ConnectionState state) {
      }
    }, TerminalAdapter.createDimensions(source), source);
    // Attaching, opening and settling come before reconnect, so the session starts with the
    // window's final size.
    terminal.attachTo(shell);
    text = (StyledText) terminal.getControl();
    shell.open();
    settle();
    terminal.reconnect();
  }

  @After
  public void close() {
    // Skips cleanup when the assumption aborted connect, because JUnit still runs @After.
    if (terminal != null) {
      terminal.close();
      shell.dispose();
    }
  }

  @Test
  public void showsTheOutputOfATypedCommand() {
    assertTrue(terminal.isConnected());
    // Each character becomes a KeyDown, with '\r' mapped to SWT.CR. The shell expands $((6*7)) to
    // 42, so "42-answer" appears only in the output line.
    for (char c : "echo $((6*7))-answer\r".toCharArray()) {
      Event key = new Event();
      key.character = c;
      key.keyCode = c == '\r' ? SWT.CR : c;
      text.notifyListeners(SWT.KeyDown, key);
    }
    awaitText("42-answer");
  }

  @Test
  public void resizingReachesTheSession() {
    // After the resize settles, stty size must print "rows columns" equal to the terminal's
    // visible range, for example "15 60" for a range of 15 rows and 60 columns.
    shell.setSize(520, 300);
    settle();
    CellRange size = terminal.getVisibleRange();
    terminal.sendText("stty size\r");
    awaitText(size.getRows() + " " + size.getColumns());
  }

  @Test
  public void copyAndPasteGoThroughTheClipboard() {
    // The output line is "clip2board", while the echoed command still contains $((1+1)).
    terminal.sendText("echo clip$((1+1))board\r");
    int start = awaitText("clip2board");
    // awaitText returns an offset into the StyledText's own text, so it can be used directly as
    // the selection start.
    text.setSelection(start, start + "clip2board".length());
    new CopyAction(terminal).run();
    assertEquals("clip2board", terminal.getClipboard().getContents(TextTransfer.getInstance()));

    // Typing "echo ", pasting "clip2board" and typing "$((1+2))" makes the line echo
    // clip2board$((1+2)), whose output is "clip2board3".
    terminal.sendText("echo ");
    new PasteAction(terminal).run();
    terminal.sendText("$((1+2))\r");
    awaitText("clip2board3");
  }

  /** Lets the window system's size changes arrive. */
  private void settle() {
    // Runs events for 500 ms, sleeping 20 ms whenever the queue is empty, so size changes from the
    // window system are handled.
    long end = System.currentTimeMillis() + 500;
    while (System.currentTimeMillis() < end) {
      if (!shell.getDisplay().readAndDispatch()) {
        sleep();
      }
    }
  }

  private static void sleep() {
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      // Restores the interrupt flag instead of swallowing it.
      Thread.currentThread().interrupt();
    }
  }

  /** Runs the event loop until the output shows the text on a line of its own; returns its offset. */
  private int awaitText(String expected) {
    // Allows 15 seconds for the remote output.
    long deadline = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < deadline) {
      while (shell.getDisplay().readAndDispatch()) {
        // handle pending events
      }
      // Wrapping the text in newlines lets a match on the first or last line count, and requires
      // the text to fill a whole line. The index found points at the added '\n', which is the
      // offset of the match in the unwrapped text.
      String content = "\n" + text.getText() + "\n";
      int index = content.indexOf("\n" + expected + "\n");
      if (index >= 0) {
        return index;
      }
      sleep();
    }
    // The failure message includes the whole terminal text, to help diagnose what was shown
    // instead.
    throw new AssertionError("not shown: " + expected + " in\n" + text.getText());
  }
}
