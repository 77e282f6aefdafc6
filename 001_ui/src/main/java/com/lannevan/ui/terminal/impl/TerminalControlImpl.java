/*
 * Connects a session's data source to a StyledText. reconnect starts an InputReaderJob, which
 * takes the text queued in InputReader and feeds it to the nested Screen emulator under the
 * screen's lock. It then writes any replies back to the session and schedules a render on the UI
 * thread. render copies new scrollback lines and the screen text under that lock, patches the
 * widget outside it and paints the cursor as a style range. Keys become VT sequences written to
 * the adapter's output stream, and resizes set the same grid on Screen and the adapter.
 */
package com.lannevan.ui.terminal.impl;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.m.b.a.TerminalAdapter;
import com.lannevan.ui.terminal.api.TerminalControl;
import com.lannevan.ui.terminal.api.TerminalListener;
import com.lannevan.ui.terminal.control.model.core.CellRange;
import com.lannevan.ui.terminal.control.model.core.ConnectionState;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.URLHyperlink;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;

/**
 * Terminal of an SSH console: a VT100/xterm screen fed by the session's output and shown with its scrollback in a
 * StyledText. Keys typed into it go to the session, size changes of the widget reach the session's pty.
 */
public class TerminalControlImpl implements TerminalControl {
  private static final Logger LOG = Logger.getLogger(TerminalControlImpl.class);
  /**
   * Matches http and https links up to whitespace, a quote or an angle bracket. hyperlinkHitTest
   * applies it to one widget line at a time.
   */
  private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+");
  /**
   * Half-period of the cursor blink, and also how long the reader waits for each poll of the
   * queue.
   */
  private static final int BLINK_MS = 500;
  /**
   * Numbers of the tilde sequences for F5 through F12, indexed by keyCode - SWT.F5, so F5 sends
   * ESC [15~ and F12 sends ESC [24~.
   */
  private static final int[] FUNCTION_KEY_CODES = { 15, 17, 18, 19, 20, 21, 23, 24 };

  private final String terminalType;
  private final TerminalListener listener;
  private final ShellDataSource dataSource;
  private final TerminalAdapter adapter;
  private final Screen screen;
  private final AcceleratorTable accelerators = new AcceleratorTable();
  /**
   * Set while a render is queued on the display, so a burst of output queues at most one
   * asyncExec.
   */
  private final AtomicBoolean renderPending = new AtomicBoolean();

  /**
   * Package-visible so that InputReaderJob can call readInput on it.
   */
  final InputReader inputReader = new InputReader();
  /**
   * Guarded by this object's monitor; the job clears it when it ends.
   */
  Job readerJob;
  /**
   * Cleared by close, after which SelectionMouseListener ignores presses.
   */
  boolean mouseEnabled = true;

  /**
   * Written by the reader thread and the UI thread, hence volatile.
   */
  private volatile ConnectionState state = ConnectionState.CLOSED;
  private volatile boolean readOnly;
  private volatile StyledText text;
  private volatile String title;
  private boolean locked;
  private boolean cursorShown = true;
  private boolean cursorBlinking = true;
  private boolean blinkOn = true;
  private boolean shortcutsEnabled = true;
  private boolean quickCopyPaste;
  private Clipboard clipboard;
  private Font font;
  private Color foreground;
  private Color background;
  /**
   * The cursor cell is drawn with this colour as its background and the widget background as its
   * text colour.
   */
  private Color cursorColor = new Color(0, 255, 0);
  /** Scrollback lines the widget holds above the screen, and the screen's push count they go up to. */
  private int renderedHistory;
  /**
   * Value of screen.pushed at the last render, used to count the lines pushed since then.
   */
  private long renderedPushed;
  /**
   * Widget offset of the cursor cell, or -1 while the cursor is hidden.
   */
  private int cursorOffset = -1;

  public TerminalControlImpl(String terminalType, TerminalListener listener, CellRange dimensions,
      ShellDataSource dataSource) {
    this.terminalType = terminalType;
    this.listener = listener;
    this.dataSource = dataSource;
    this.adapter = new TerminalAdapter(dataSource);
    this.screen = new Screen(dimensions.getRows(), dimensions.getColumns());
  }

  /** Creates the widget of the terminal in the given parent. */
  public void attachTo(Composite parent) {
    // The widget is never edited directly: keys are intercepted and the caret is replaced by the
    // painted cursor.
    StyledText widget = new StyledText(parent, SWT.V_SCROLL);
    widget.setEditable(false);
    widget.setCaret(null);
    widget.setMargins(2, 2, 2, 2);
    widget.setFont(font != null ? font : JFaceResources.getTextFont());
    // This clipboard belongs to the widget and is disposed by the dispose listener below.
    Clipboard ownClipboard = new Clipboard(parent.getDisplay());
    clipboard = ownClipboard;
    // Every key goes through keyPressed, which cancels the widget's own handling.
    widget.addVerifyKeyListener((VerifyKeyListener) this::keyPressed);
    // Tab and the other traversal keys reach the session instead of moving focus. Only page
    // traversal is left to the widget.
    widget.addTraverseListener(e -> {
      if (e.detail != SWT.TRAVERSE_PAGE_NEXT && e.detail != SWT.TRAVERSE_PAGE_PREVIOUS) {
        e.doit = false;
      }
    });
    widget.addMouseListener(new HyperlinkMouseListener(this));
    widget.addMouseListener(new SelectionMouseListener(this));
    // in quick copy/paste mode the right button pastes (see showContextMenu)
    widget.addMenuDetectListener(e -> e.doit = !quickCopyPaste);
    widget.addListener(SWT.Resize, e -> resized());
    widget.addDisposeListener(e -> ownClipboard.dispose());
    text = widget;
    applyColors();
    // Forces the first render to rebuild all the text, because the new widget holds no scrollback.
    synchronized (screen) {
      screen.full = true;
    }
    render();
    // Starts a blink loop tied to this widget. The loop stops once the terminal is attached to
    // another widget or this one is disposed.
    widget.getDisplay().timerExec(BLINK_MS, () -> blink(widget));
  }

  public Control getWidget() {
    return text;
  }

  public Control getControl() {
    return text;
  }

  @Override
  public Control getContentControl() {
    return text;
  }

  @Override
  public Control getTextControl() {
    return text;
  }

  public IAdaptable getAdaptable() {
    return adapter;
  }

  public ConnectionState getConnectionState() {
    return state;
  }

  @Override
  public ConnectionState getSelection() {
    return state;
  }

  @Override
  public boolean isConnected() {
    return state == ConnectionState.CONNECTED;
  }

  /** True once the console is closed for good: it does not connect again. */
  public boolean isLocked() {
    return locked;
  }

  /** Logs in and starts reading the session's output; a failed login leaves the terminal closed. */
  public synchronized void reconnect() {
    // Only a closed terminal that is not locked connects. Calls made while connecting or connected
    // return at once.
    if (locked || state != ConnectionState.CLOSED) {
      return;
    }
    setState(ConnectionState.CONNECTING);
    try {
      // Session text reaches the reader's queue through offer, and the adapter is given disconnect
      // as its second callback.
      adapter.connect(inputReader::offer, this::disconnect);
    } catch (IOException | RuntimeException e) {
      setState(ConnectionState.CLOSED);
      // The state is set back to CLOSED before the failure is rethrown unchecked, so a later call
      // may try again.
      throw new IllegalStateException(e.getMessage(), e);
    }
    setState(ConnectionState.CONNECTED);
    // Each connection gets a new job. An old job clears readerJob only while the field still holds
    // it.
    readerJob = new InputReaderJob(this, "Terminal " + dataSource.getDescription());
    readerJob.setSystem(true);
    readerJob.schedule();
    // The pty size is sent right after connecting: from the widget when one exists, otherwise from
    // the screen's size with zero pixel sizes.
    StyledText widget = text;
    if (widget != null && !widget.isDisposed()) {
      resized();
    } else {
      synchronized (screen) {
        adapter.resize(screen.columns, screen.rows, 0, 0);
      }
    }
  }

  @Override
  public void disconnect() {
    // The lock is held only to read the job field. Cancelling and the adapter call run outside it.
    Job job;
    synchronized (this) {
      job = readerJob;
    }
    if (job != null) {
      // Cancel only marks the job. Its loop sees the mark within one poll interval.
      job.cancel();
    }
    adapter.disconnect();
    setState(ConnectionState.CLOSED);
  }

  /** Disconnects for good; called when the console's tab goes. */
  public void close() {
    // locked blocks any later reconnect, and mouseEnabled stops mouse presses.
    locked = true;
    mouseEnabled = false;
    disconnect();
  }

  private void setState(ConnectionState newState) {
    state = newState;
    // Each change notifies the listener and schedules a render, so the cursor shows or vanishes
    // with the new state.
    listener.selectionChanged(newState);
    scheduleRender();
  }

  @Override
  public String getTitle() {
    // Falls back to the terminal type until the session sets a title by OSC 0 or 2.
    return title != null ? title : terminalType;
  }

  public boolean send(String command) {
    return sendText(command);
  }

  @Override
  public boolean sendText(String selText) {
    // A read-only terminal drops the text and reports false.
    return !readOnly && write(selText);
  }

  @Override
  public void sendCharacter(char ascii) {
    sendText(String.valueOf(ascii));
  }

  /**
   * Returns false without writing when not connected or when the adapter has no stream. The
   * reader's replies also come through here, so they are sent even when the terminal is read-only.
   */
  private boolean write(String data) {
    OutputStream output = adapter.getOutput();
    if (!isConnected() || output == null) {
      return false;
    }
    try {
      // The data source's terminal encoding is used, or the platform default when it names none.
      // An I/O failure is logged and disconnects the terminal.
      String encoding = dataSource.getTerminalEncoding();
      output.write(data.getBytes(encoding == null ? Charset.defaultCharset() : Charset.forName(encoding)));
      output.flush();
      return true;
    } catch (IOException e) {
      LOG.warn(e.getMessage(), e);
      disconnect();
      return false;
    }
  }

  private void keyPressed(VerifyEvent e) {
    // The widget never inserts the key itself; the code below decides what the session gets.
    e.doit = false;
    // With a modifier held and the workbench running, the workbench's copy and paste keys act
    // locally instead of being sent to the session.
    if (shortcutsEnabled && (e.stateMask & SWT.MODIFIER_MASK) != 0 && PlatformUI.isWorkbenchRunning()) {
      int accelerator = SWTKeySupport.convertEventToUnmodifiedAccelerator(e);
      if (accelerators.isCopyKey(accelerator)) {
        copySelection();
        return;
      }
      if (accelerators.isPasteKey(accelerator)) {
        pasteText();
        return;
      }
    }
    // Shift+PageUp or Shift+PageDown scrolls the widget by one visible page and sends nothing.
    // With 30 visible lines and top index 100, PageUp moves the top index to 70.
    if (e.stateMask == SWT.SHIFT && (e.keyCode == SWT.PAGE_UP || e.keyCode == SWT.PAGE_DOWN)) {
      int page = visibleLines() * (e.keyCode == SWT.PAGE_UP ? -1 : 1);
      text.setTopIndex(Math.max(0, text.getTopIndex() + page));
      return;
    }
    // Keys that have neither a sequence nor a character are dropped.
    String sequence = keySequence(e.keyCode, e.character, e.stateMask);
    if (sequence != null) {
      sendText(sequence);
    }
  }

  private String keySequence(int keyCode, char character, int stateMask) {
    // Arrows, Home and End use ESC O in application cursor mode (CSI ?1h) and ESC [ otherwise. Up
    // therefore sends ESC O A or ESC [ A.
    String cursorPrefix = screen.applicationCursor ? "\u001bO" : "\u001b[";
    switch (keyCode) {
      case SWT.ARROW_UP:
        return cursorPrefix + 'A';
      case SWT.ARROW_DOWN:
        return cursorPrefix + 'B';
      case SWT.ARROW_RIGHT:
        return cursorPrefix + 'C';
      case SWT.ARROW_LEFT:
        return cursorPrefix + 'D';
      case SWT.HOME:
        return cursorPrefix + 'H';
      case SWT.END:
        return cursorPrefix + 'F';
      case SWT.PAGE_UP:
        return "\u001b[5~";
      case SWT.PAGE_DOWN:
        return "\u001b[6~";
      case SWT.INSERT:
        return "\u001b[2~";
      case SWT.DEL:
        return "\u001b[3~";
      case SWT.BS:
        // Backspace sends DEL, not BS.
        return "\u007f";
      case SWT.CR:
      case SWT.KEYPAD_CR:
        return "\r";
      default:
        break;
    }
    if (keyCode >= SWT.F1 && keyCode <= SWT.F4) {
      // F1 through F4 map to ESC O P through S, so F3 gives 'P' + 2 = 'R'.
      return "\u001bO" + (char) ('P' + keyCode - SWT.F1);
    }
    if (keyCode >= SWT.F5 && keyCode <= SWT.F12) {
      return "\u001b[" + FUNCTION_KEY_CODES[keyCode - SWT.F5] + '~';
    }
    // Keys without a character, such as lone modifiers, send nothing.
    if (character == 0) {
      return null;
    }
    // Alt puts ESC in front of the character, so Alt+b sends ESC b.
    return (stateMask & SWT.ALT) != 0 ? "\u001b" + character : String.valueOf(character);
  }

  // ---- output: screen model to widget

  private void scheduleRender() {
    // Callable from any thread. compareAndSet lets only the first caller queue an asyncExec. The
    // flag is cleared before rendering, so output that arrives during a render queues another one.
    StyledText widget = text;
    if (widget == null || widget.isDisposed() || !renderPending.compareAndSet(false, true)) {
      return;
    }
    Display display = widget.getDisplay();
    if (!display.isDisposed()) {
      display.asyncExec(() -> {
        renderPending.set(false);
        render();
      });
    }
  }

  /**
   * Runs on the UI thread. Under the screen lock it takes the lines pushed since the last render,
   * or all history when full is set. It also takes the number of old widget lines to drop because
   * the history was trimmed, plus the screen text and cursor. The widget is patched after the lock
   * is released.
   */
  private void render() {
    StyledText widget = text;
    if (widget == null || widget.isDisposed()) {
      return;
    }
    // New output is followed only if the user had not scrolled up before this render.
    boolean follow = !isScrollLocked();
    boolean full;
    List<String> added;
    int drop;
    String screenText;
    int cursorRow;
    int cursorColumn;
    boolean cursorVisible;
    synchronized (screen) {
      full = screen.full;
      screen.full = false;
      int kept = screen.history.size();
      // pushed counts every line ever pushed, so the difference stays right after trimming. The
      // cap at kept covers more pushes than the history holds.
      int fresh = full ? kept : (int) Math.min(screen.pushed - renderedPushed, kept);
      added = new ArrayList<>(screen.history.subList(kept - fresh, kept));
      // For example, with 1000 lines rendered, 5 new ones and the history held at 1000, fresh is 5
      // and drop is 1000 + 5 - 1000 = 5 lines to remove from the widget's top.
      drop = full ? 0 : Math.max(0, renderedHistory + fresh - kept);
      renderedPushed = screen.pushed;
      screenText = screen.text();
      cursorRow = screen.row;
      cursorColumn = screen.column;
      cursorVisible = screen.cursorVisible;
    }
    StringBuilder content = new StringBuilder();
    for (String line : added) {
      content.append(line).append('\n');
    }
    content.append(screenText);
    widget.setRedraw(false);
    try {
      // A full render replaces all the text. Otherwise the oldest widget lines are cut, and
      // everything from the old screen's first line onward is replaced by the new lines and the
      // screen.
      if (full) {
        widget.setText(content.toString());
        renderedHistory = 0;
      } else {
        if (drop > 0) {
          widget.replaceTextRange(0, widget.getOffsetAtLine(drop), "");
          renderedHistory -= drop;
        }
        int start = widget.getOffsetAtLine(renderedHistory);
        widget.replaceTextRange(start, widget.getCharCount() - start, content.toString());
      }
      renderedHistory += added.size();
      // The cursor offset is the widget offset of its screen line plus its column. text() pads the
      // cursor line so that this offset exists.
      cursorOffset = cursorVisible ? widget.getOffsetAtLine(renderedHistory + cursorRow) + cursorColumn : -1;
      // Each render shows the cursor at once, restarting the blink phase.
      blinkOn = true;
      paintCursor();
      if (follow) {
        widget.setTopIndex(widget.getLineCount() - 1);
      }
    } finally {
      // Redraw is switched back on even when a widget call throws.
      widget.setRedraw(true);
    }
  }

  /**
   * The cursor is the widget's only style range. Every call replaces all ranges, either with one
   * cell or with none when the cursor is hidden, disconnected, in its off phase or out of range.
   */
  private void paintCursor() {
    StyledText widget = text;
    if (widget == null || widget.isDisposed()) {
      return;
    }
    boolean show = cursorShown && isConnected() && (blinkOn || !cursorBlinking) && cursorOffset >= 0
        && cursorOffset < widget.getCharCount();
    widget.setStyleRanges(show ? new StyleRange[] {
        new StyleRange(cursorOffset, 1, widget.getBackground(), cursorColor) } : new StyleRange[0]);
  }

  /** Blinks the cursor while the widget is the terminal's (a moved tab attaches the terminal anew). */
  private void blink(StyledText widget) {
    if (widget != text || widget.isDisposed()) {
      return;
    }
    // The phase flips even while blinking is off, so switching blinking back on picks up the
    // current phase.
    blinkOn = !blinkOn;
    if (cursorBlinking) {
      paintCursor();
    }
    widget.getDisplay().timerExec(BLINK_MS, () -> blink(widget));
  }

  /**
   * Derives the grid from the client area minus the margins, using the width of W as the cell
   * width and the line height as the row height. A 644-pixel area with 2 + 2 margins and 8-pixel
   * cells gives 80 columns; both counts are at least 1.
   */
  private void resized() {
    StyledText widget = text;
    if (widget == null || widget.isDisposed()) {
      return;
    }
    GC gc = new GC(widget);
    int charWidth = Math.max(1, gc.stringExtent("W").x);
    gc.dispose();
    Rectangle area = widget.getClientArea();
    int width = Math.max(0, area.width - widget.getLeftMargin() - widget.getRightMargin());
    int height = Math.max(0, area.height - widget.getTopMargin() - widget.getBottomMargin());
    int columns = Math.max(1, width / charWidth);
    int rows = Math.max(1, height / widget.getLineHeight());
    // The screen model and the session's pty get the same cell size; only the adapter also gets
    // the pixel size.
    synchronized (screen) {
      screen.resize(rows, columns);
    }
    adapter.resize(columns, rows, width, height);
    render();
  }

  private int visibleLines() {
    // Whole lines that fit the client area, at least 1; the margins are not subtracted here.
    return Math.max(1, text.getClientArea().height / text.getLineHeight());
  }

  @Override
  public boolean isScrollLocked() {
    StyledText widget = text;
    // Scroll lock means the user is more than one line above the bottom. With 500 lines and 30
    // visible, top index 469 follows the output (469 + 30 + 1 = 500), while 468 is locked.
    return widget != null && !widget.isDisposed()
        && widget.getTopIndex() + visibleLines() + 1 < widget.getLineCount();
  }

  @Override
  public void scrollToBottom() {
    // Needs an attached widget, because text is null before attachTo.
    text.setTopIndex(text.getLineCount() - 1);
  }

  @Override
  public void scrollToLine(int line) {
    text.setTopIndex(line);
  }

  @Override
  public CellRange getVisibleRange() {
    synchronized (screen) {
      return new CellRange(screen.rows, screen.columns);
    }
  }

  @Override
  public int getLineCount() {
    synchronized (screen) {
      // Counts the history plus the screen rows down to the last non-blank one. A blank screen
      // with no history gives 0, which disables the clear and select-all actions.
      return screen.history.size() + screen.usedRows();
    }
  }

  @Override
  public void clearScreen() {
    synchronized (screen) {
      // The new screen keeps the cursor's line as row 0 and drops all history; the render runs at
      // once on the calling UI thread.
      screen.clear();
    }
    render();
  }

  public void setScrollbackLimit(int limit) {
    synchronized (screen) {
      // A negative limit becomes 0. The history is trimmed at once, and the widget is rebuilt
      // because its scrollback may now be longer than the history.
      screen.historyLimit = Math.max(0, limit);
      screen.trimHistory();
      screen.full = true;
    }
    scheduleRender();
  }

  @Override
  public void setWrapLines(boolean isWrap) {
    synchronized (screen) {
      // Takes effect the next time a character lands in the last column.
      screen.autoWrap = isWrap;
    }
  }

  // ---- selection, clipboard and mouse

  @Override
  public void beginSelection() {
    // Only focuses the widget; StyledText's own mouse handling makes the selection.
    text.setFocus();
  }

  @Override
  public boolean isSelectionEmpty() {
    return text == null || text.getSelectionCount() == 0;
  }

  @Override
  public String getSelectedText() {
    return text == null ? "" : text.getSelectionText();
  }

  public void selectAll() {
    text.selectAll();
  }

  @Override
  public Clipboard getClipboard() {
    return clipboard;
  }

  @Override
  public void copySelection() {
    copySelection(DND.CLIPBOARD);
  }

  /** Copies the selection to the given clipboard (DND.CLIPBOARD or DND.SELECTION_CLIPBOARD). */
  void copySelection(int clipboardType) {
    String selection = getSelectedText();
    // An empty selection leaves the clipboard unchanged.
    if (!selection.isEmpty()) {
      // In quick copy/paste mode every copy also reaches the system clipboard, so a mouse
      // selection for SELECTION_CLIPBOARD goes to SELECTION_CLIPBOARD | CLIPBOARD.
      int clipboards = quickCopyPaste ? clipboardType | DND.CLIPBOARD : clipboardType;
      clipboard.setContents(new Object[] { selection }, new Transfer[] { TextTransfer.getInstance() }, clipboards);
    }
  }

  @Override
  public void pasteText() {
    Object contents = clipboard.getContents(TextTransfer.getInstance());
    if (contents instanceof String) {
      // Line breaks are sent as carriage returns, as the Enter key sends, so "a\r\nb\n" becomes
      // "a\rb\r". Clipboard contents that are not text are ignored.
      sendText(((String) contents).replace("\r\n", "\r").replace('\n', '\r'));
    }
  }

  @Override
  public void showContextMenu() {
    if (quickCopyPaste) {
      pasteText();
      return;
    }
    // Otherwise the widget's own menu, if it has one, is opened by hand.
    Menu menu = text.getMenu();
    if (menu != null) {
      menu.setVisible(true);
    }
  }

  /** The web link under a Ctrl-click, if any. */
  IHyperlink hyperlinkHitTest(MouseEvent event) {
    // Needs MOD1 held and no selection, so a drag that selects text does not open a link.
    if ((event.stateMask & SWT.MOD1) == 0 || text.getSelectionCount() > 0) {
      return null;
    }
    // A negative offset means no character lies under the point.
    int offset = text.getOffsetAtPoint(new Point(event.x, event.y));
    if (offset < 0) {
      return null;
    }
    int line = text.getLineAtOffset(offset);
    int lineStart = text.getOffsetAtLine(line);
    Matcher matcher = LINK.matcher(text.getLine(line));
    while (matcher.find()) {
      // Only the clicked line is searched, so a link broken over two screen rows matches only its
      // part on that row. The match whose span contains the click wins: a match from column 4 to
      // 22 takes a click at column 12.
      if (matcher.start() <= offset - lineStart && offset - lineStart < matcher.end()) {
        return new URLHyperlink(new Region(lineStart + matcher.start(), matcher.end() - matcher.start()),
            matcher.group());
      }
    }
    return null;
  }

  // ---- appearance and behaviour

  @Override
  public void setFont(Font font) {
    // A font set before attachTo is kept and used when the widget is created. Once a widget
    // exists, resized recomputes the grid for the new cell size.
    this.font = font;
    if (text != null && !text.isDisposed()) {
      text.setFont(font);
      resized();
    }
  }

  @Override
  public Font getFont() {
    // Returns the font set here, or the widget's font when none was set and a widget exists, or
    // null when there is neither.
    return font != null || text == null ? font : text.getFont();
  }

  @Override
  public void setColors(RGB foreground, RGB background) {
    this.foreground = new Color(foreground);
    this.background = new Color(background);
    applyColors();
  }

  @Override
  public void setBackground(RGB background) {
    this.background = new Color(background);
    applyColors();
  }

  /**
   * Colours set before attachTo stay in the fields and are applied when the widget is created. The
   * cursor is repainted because its text colour is the widget background.
   */
  private void applyColors() {
    if (text != null && !text.isDisposed()) {
      text.setForeground(foreground);
      text.setBackground(background);
      paintCursor();
    }
  }

  public void setCursorColor(RGB rgb) {
    cursorColor = new Color(rgb);
    // Can be called before attachTo, since paintCursor skips a missing widget.
    paintCursor();
  }

  public void setCursorBlinking(boolean blinking) {
    cursorBlinking = blinking;
    paintCursor();
  }

  @Override
  public void setCursorVisible(boolean isVisible) {
    cursorShown = isVisible;
    paintCursor();
  }

  /** With shortcuts, the workbench's copy and paste keys copy and paste instead of going to the session. */
  public void setShortcutsEnabled(boolean enabled) {
    shortcutsEnabled = enabled;
  }

  /** Quick copy/paste: a selection is copied to the clipboard at once and the right button pastes. */
  public void setQuickCopyPaste(boolean enabled) {
    quickCopyPaste = enabled;
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public boolean isEditable() {
    // True only when text would actually be sent: not read-only and connected.
    return !readOnly && isConnected();
  }

  @Override
  public boolean isFocused() {
    return text != null && text.isFocusControl();
  }

  public boolean requestFocus() {
    return text != null && !text.isDisposed() && text.setFocus();
  }

  /** Takes the text the session sends and feeds it to the screen; run by the reader job. */
  final class InputReader {
    /**
     * Unbounded queue, filled through the adapter's callback and drained only by readInput.
     */
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

    void offer(String content) {
      queue.add(content);
    }

    /**
     * Waits up to BLINK_MS for one chunk, then drains every queued chunk in one pass, so a burst
     * costs a single render. Replies and a new title are taken out under the screen lock but
     * written and announced after it, so the lock is not held during I/O or listener calls.
     */
    void readInput(IProgressMonitor monitor) throws InterruptedException {
      String chunk = queue.poll(BLINK_MS, TimeUnit.MILLISECONDS);
      if (chunk == null) {
        return;
      }
      String replies;
      String newTitle;
      synchronized (screen) {
        // Stops draining on cancel; chunks still queued stay there.
        for (; chunk != null && !monitor.isCanceled(); chunk = queue.poll()) {
          screen.process(chunk);
        }
        replies = screen.replies.toString();
        screen.replies.setLength(0);
        newTitle = screen.title;
        screen.title = null;
      }
      if (!replies.isEmpty()) {
        write(replies);
      }
      if (newTitle != null) {
        title = newTitle;
        listener.textReceived(newTitle);
      }
      scheduleRender();
    }
  }

  /** VT100/xterm screen: cells, cursor, scroll region, the alternate screen and the scrollback. */
  private static final class Screen {
    /**
     * Parser states: plain text, after ESC, inside a CSI, inside an OSC, DCS, APC or PM string,
     * after ESC inside such a string, and one byte to skip after a charset-style ESC.
     */
    private static final int TEXT = 0;
    private static final int ESCAPE = 1;
    private static final int CSI = 2;
    private static final int STRING = 3;
    private static final int STRING_ESCAPE = 4;
    private static final int SKIP = 5;

    /**
     * Lines that scrolled off the top of the main screen, oldest first, trimmed to historyLimit.
     */
    final LinkedList<String> history = new LinkedList<>();
    int historyLimit = 1000;
    /** Lines ever pushed into the history. */
    long pushed;
    /** Set when the widget must show everything anew. */
    boolean full = true;
    int rows;
    int columns;
    /**
     * Cursor position, kept inside the grid by moveTo.
     */
    int row;
    int column;
    boolean autoWrap = true;
    boolean cursorVisible = true;
    /**
     * Set by CSI ?1h and read by keySequence to pick the cursor key prefix.
     */
    boolean applicationCursor;
    String title;
    /**
     * Answers to the host's queries, collected by process and sent by InputReader.
     */
    final StringBuilder replies = new StringBuilder();

    private char[][] cells;
    /**
     * The scroll region's rows, both inclusive. Line feeds at bottom scroll only these rows.
     */
    private int top;
    private int bottom;
    /**
     * Set after a character lands in the last column with auto-wrap on; every cursor move clears
     * it.
     */
    private boolean wrapPending;
    private int savedCursorRow;
    private int savedCursorColumn;
    /** The main screen while the alternate one is shown. */
    private char[][] mainScreen;
    /**
     * Cursor position restored when leaving the alternate screen.
     */
    private int mainRow;
    private int mainColumn;
    private int state = TEXT;
    /**
     * True when the current string is an OSC, the only kind that can set the title.
     */
    private boolean titleString;
    /**
     * Collects the CSI parameters or the string content until the sequence ends.
     */
    private final StringBuilder sequence = new StringBuilder();

    Screen(int rows, int columns) {
      this.rows = rows;
      this.columns = columns;
      cells = blank(rows, columns);
      bottom = rows - 1;
    }

    private static char[][] blank(int rows, int columns) {
      char[][] result = new char[rows][columns];
      for (char[] line : result) {
        Arrays.fill(line, ' ');
      }
      return result;
    }

    /**
     * Copies the rows from shift onward into a blank grid of the new size, cutting or padding each
     * line. With shift 2, source row 2 becomes row 0.
     */
    private static char[][] copy(char[][] source, int shift, int rows, int columns) {
      char[][] target = blank(rows, columns);
      for (int r = 0; r < rows && r + shift < source.length; r++) {
        System.arraycopy(source[r + shift], 0, target[r], 0, Math.min(columns, source[r + shift].length));
      }
      return target;
    }

    /**
     * Trailing blanks are dropped so history and widget lines carry no padding.
     */
    private static String trimEnd(char[] line) {
      int end = line.length;
      while (end > 0 && line[end - 1] == ' ') {
        end--;
      }
      return new String(line, 0, end);
    }

    void process(String chunk) {
      for (int i = 0; i < chunk.length(); i++) {
        process(chunk.charAt(i));
      }
    }

    private void process(char c) {
      switch (state) {
        case ESCAPE:
          escape(c);
          break;
        case CSI:
          // A CSI ends at its final byte (0x40 to 0x7e). Control characters inside it act at once,
          // and an ESC inside abandons it and starts a new sequence.
          if (c >= 0x40 && c <= 0x7e) {
            state = TEXT;
            csi(c);
          } else if (c < ' ') {
            control(c);
          } else {
            sequence.append(c);
          }
          break;
        case STRING:
          // A string ends at BEL or at ESC followed by a backslash.
          if (c == 7) {
            endString();
          } else if (c == 0x1b) {
            state = STRING_ESCAPE;
          } else {
            sequence.append(c);
          }
          break;
        case STRING_ESCAPE:
          // ESC always ends the string; any byte other than a backslash is then read as a new
          // escape.
          endString();
          if (c != '\\') {
            escape(c);
          }
          break;
        case SKIP:
          // Drops the single byte after ESC ( and the like, such as the B of ESC ( B.
          state = TEXT;
          break;
        default:
          // DEL goes to control, which ignores it.
          if (c < ' ' || c == 0x7f) {
            control(c);
          } else {
            put(c);
          }
      }
    }

    private void control(char c) {
      switch (c) {
        // Backspace moves left without erasing and stops at column 0.
        case 8:
          moveTo(row, column - 1);
          break;
        case 9:
          // Tab goes to the next multiple of 8, clamped at the last column, so column 13 goes to
          // 16.
          moveTo(row, (column / 8 + 1) * 8);
          break;
        // Vertical tab and form feed act as line feed, and the column is kept.
        case 10:
        case 11:
        case 12:
          lineFeed();
          break;
        case 13:
          moveTo(row, 0);
          break;
        case 0x1b:
          state = ESCAPE;
          break;
        default:
          break;
      }
    }

    private void escape(char c) {
      // Every escape empties the buffer and returns to TEXT unless it opens a CSI, a string or a
      // skip.
      state = TEXT;
      sequence.setLength(0);
      switch (c) {
        case '[':
          state = CSI;
          break;
        case ']':
        case 'P':
        case '_':
        case '^':
          titleString = c == ']';
          state = STRING;
          break;
        case '(':
        case ')':
        case '*':
        case '+':
        case '#':
        case '%':
          state = SKIP;
          break;
        case '7':
          // ESC 7 and ESC 8 save and restore only the position, in the same slots as CSI s and u.
          savedCursorRow = row;
          savedCursorColumn = column;
          break;
        case '8':
          moveTo(savedCursorRow, savedCursorColumn);
          break;
        case 'D':
          lineFeed();
          break;
        case 'E':
          moveTo(row, 0);
          lineFeed();
          break;
        case 'M':
          // Reverse index: at the top of the region the region scrolls down, anywhere else the
          // cursor moves up.
          if (row == top) {
            scrollDown(top, bottom);
          } else {
            moveTo(row - 1, column);
          }
          break;
        case 'c':
          // Full reset: a blank grid, the saved main screen is discarded, a whole-screen region,
          // default modes and the cursor at home. The history is kept.
          cells = blank(rows, columns);
          mainScreen = null;
          top = 0;
          bottom = rows - 1;
          autoWrap = true;
          cursorVisible = true;
          applicationCursor = false;
          moveTo(0, 0);
          break;
        default:
          break;
      }
    }

    private void endString() {
      state = TEXT;
      String content = sequence.toString();
      int separator = content.indexOf(';');
      // Only OSC 0 or 2 followed by a semicolon sets the title, so ESC ] 2;build BEL makes it
      // "build". Every other string is dropped.
      if (titleString && separator == 1 && (content.charAt(0) == '0' || content.charAt(0) == '2')) {
        title = content.substring(separator + 1);
      }
    }

    /**
     * Splits on semicolons and keeps empty fields, which become 0, as do non-numbers. "5;;x" gives
     * 5, 0, 0, and an empty string gives a single 0, so p[0] always exists.
     */
    private static int[] parameters(String text) {
      String[] parts = text.split(";", -1);
      int[] result = new int[parts.length];
      for (int i = 0; i < parts.length; i++) {
        try {
          result[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
          result[i] = 0;
        }
      }
      return result;
    }

    private void csi(char command) {
      String text = sequence.toString();
      // A leading ?, >, = or < is a private marker, and only the ? form is handled. Parameter
      // bytes below '0', such as a space or !, are intermediates and make the sequence ignored.
      char prefix = text.isEmpty() ? 0 : text.charAt(0);
      if ("?>=<".indexOf(prefix) >= 0 && prefix != 0) {
        text = text.substring(1);
      } else {
        prefix = 0;
      }
      if (text.chars().anyMatch(ch -> ch < '0') || prefix != 0 && prefix != '?') {
        return; // intermediate bytes or a private form this terminal does not know
      }
      int[] p = parameters(text);
      // n reads a missing or zero first parameter as 1. second holds the column for H and the
      // bottom row for r.
      int n = Math.max(1, p[0]);
      int second = p.length > 1 ? p[1] : 0;
      switch (command) {
        case 'A':
          // Cursor up stops at the region's top when the cursor is at or below it, otherwise at
          // row 0. With top 5 and row 8, CSI 10 A lands on row 5.
          moveTo(Math.max(row >= top ? top : 0, row - n), column);
          break;
        case 'B':
          moveTo(Math.min(row <= bottom ? bottom : rows - 1, row + n), column);
          break;
        case 'C':
          moveTo(row, column + n);
          break;
        case 'D':
          moveTo(row, column - n);
          break;
        case 'E':
          moveTo(Math.min(row <= bottom ? bottom : rows - 1, row + n), 0);
          break;
        case 'F':
          moveTo(Math.max(row >= top ? top : 0, row - n), 0);
          break;
        case 'G':
        case '`':
          moveTo(row, n - 1);
          break;
        case 'H':
        case 'f':
          // Positions are 1-based: CSI 3;7 H goes to row 2, column 6, and missing or zero values
          // count as 1.
          moveTo(n - 1, Math.max(1, second) - 1);
          break;
        case 'd':
          moveTo(n - 1, column);
          break;
        case 'J':
          eraseDisplay(p[0]);
          break;
        case 'K':
          // Mode 0 erases from the cursor to the end, mode 1 from the start through the cursor,
          // and other values the whole line. Mode 1 at column 4 clears columns 0 to 4.
          eraseLine(row, p[0] == 0 ? column : 0, p[0] == 1 ? column + 1 : columns);
          break;
        case 'X':
          eraseLine(row, column, column + n);
          break;
        case 'L':
        case 'M':
          // Insert and delete line act only inside the region, down to its bottom. Deleted lines
          // never go to history, and the cursor ends at column 0.
          if (row >= top && row <= bottom) {
            for (int i = 0; i < Math.min(n, bottom - row + 1); i++) {
              if (command == 'L') {
                scrollDown(row, bottom);
              } else {
                scrollUp(row, bottom, false);
              }
            }
            moveTo(row, 0);
          }
          break;
        case 'P':
        case '@':
          // The count is capped at the cells from the cursor to the end of the line. With 80
          // columns and the cursor at 75, CSI 10 P deletes 5 cells.
          shiftLine(command == 'P' ? -Math.min(n, columns - column) : Math.min(n, columns - column));
          break;
        case 'S':
        case 'T':
          // S feeds history only when the region starts at row 0 on the main screen. Both loops
          // stop after rows steps, since more would change nothing.
          for (int i = 0; i < Math.min(n, rows); i++) {
            if (command == 'S') {
              scrollUp(top, bottom, true);
            } else {
              scrollDown(top, bottom);
            }
          }
          break;
        case 'r':
          // 1-based top and bottom, so CSI 5;20 r gives rows 4 to 19. An empty or inverted region
          // resets to the full screen, and the cursor goes home.
          top = Math.min(rows - 1, n - 1);
          bottom = second > 0 ? Math.min(rows - 1, second - 1) : rows - 1;
          if (top >= bottom) {
            top = 0;
            bottom = rows - 1;
          }
          moveTo(0, 0);
          break;
        case 's':
          savedCursorRow = row;
          savedCursorColumn = column;
          break;
        case 'u':
          moveTo(savedCursorRow, savedCursorColumn);
          break;
        case 'h':
        case 'l':
          // Only DEC private modes are handled; h and l without ? do nothing.
          if (prefix == '?') {
            for (int mode : p) {
              setMode(mode, command == 'h');
            }
          }
          break;
        case 'c':
          if (prefix == 0 && p[0] == 0) {
            // Answers a primary device attributes query (CSI c or CSI 0 c) with a fixed reply.
            replies.append("\u001b[?1;2c");
          }
          break;
        case 'n':
          if (p[0] == 6) {
            // The report is 1-based, so row 2, column 9 is answered with ESC [3;10R. A status
            // query (5) gets ESC [0n.
            replies.append("\u001b[").append(row + 1).append(';').append(column + 1).append('R');
          } else if (p[0] == 5) {
            replies.append("\u001b[0n");
          }
          break;
        default:
          break; // m (colours and attributes) and the rest are not shown
      }
    }

    private void setMode(int mode, boolean on) {
      switch (mode) {
        case 1:
          applicationCursor = on;
          break;
        case 7:
          autoWrap = on;
          break;
        case 25:
          cursorVisible = on;
          break;
        case 47:
        // All three modes switch to a blank alternate screen, saving the main cells and cursor;
        // switching off restores them. Repeating a switch in the same direction does nothing.
        case 1047:
        case 1049:
          if (on && mainScreen == null) {
            mainScreen = cells;
            mainRow = row;
            mainColumn = column;
            cells = blank(rows, columns);
          } else if (!on && mainScreen != null) {
            cells = mainScreen;
            mainScreen = null;
            moveTo(mainRow, mainColumn);
          }
          break;
        default:
          break;
      }
    }

    private void moveTo(int newRow, int newColumn) {
      // Moves past an edge stop at the edge, and any move cancels a pending wrap.
      row = Math.max(0, Math.min(rows - 1, newRow));
      column = Math.max(0, Math.min(columns - 1, newColumn));
      wrapPending = false;
    }

    private void put(char c) {
      // Deferred wrap: the character after one written in the last column starts the next line, so
      // a line exactly columns wide adds no blank line.
      if (wrapPending) {
        moveTo(row, 0);
        lineFeed();
      }
      cells[row][column] = c;
      if (column < columns - 1) {
        column++;
      } else {
        // With auto-wrap off, later characters overwrite the last column.
        wrapPending = autoWrap;
      }
    }

    private void lineFeed() {
      // At the region's bottom the region scrolls. Below the region the cursor moves down until
      // the last row, where it stays.
      if (row == bottom) {
        scrollUp(top, bottom, true);
      } else {
        moveTo(row + 1, column);
      }
      wrapPending = false;
    }

    /** Moves the lines from..to up by one; the top line goes to the scrollback when it leaves the main screen. */
    private void scrollUp(int from, int to, boolean keep) {
      // keep is false for deleted lines, which never reach history. pushed counts a line even when
      // trimHistory removes it at once.
      if (keep && from == 0 && mainScreen == null) {
        history.add(trimEnd(cells[0]));
        pushed++;
        trimHistory();
      }
      // The freed row array is reused as the new blank last line, so scrolling allocates no rows.
      char[] freed = cells[from];
      System.arraycopy(cells, from + 1, cells, from, to - from);
      Arrays.fill(freed, ' ');
      cells[to] = freed;
    }

    private void scrollDown(int from, int to) {
      // The bottom row's array is reused as the blank line inserted at from.
      char[] freed = cells[to];
      System.arraycopy(cells, from, cells, from + 1, to - from);
      Arrays.fill(freed, ' ');
      cells[from] = freed;
    }

    void trimHistory() {
      // Drops the oldest lines first; a limit of 0 keeps none.
      while (history.size() > historyLimit) {
        history.removeFirst();
      }
    }

    private void eraseLine(int line, int from, int to) {
      // Bounds are clamped to the line, so callers may pass a column + n past the edge.
      Arrays.fill(cells[line], Math.max(0, from), Math.min(columns, to), ' ');
    }

    private void eraseDisplay(int mode) {
      // Mode 3 clears only the scrollback and forces a full render; the grid is untouched.
      if (mode == 3) {
        history.clear();
        full = true;
        return;
      }
      // Mode 0 erases below the cursor plus its line from the cursor on, mode 1 above plus its
      // line through the cursor, and other values every row. Mode 1 at row 3, column 5 clears rows
      // 0 to 2 and columns 0 to 5 of row 3.
      int from = mode == 0 ? row + 1 : 0;
      int to = mode == 1 ? row : rows;
      for (int r = from; r < to; r++) {
        eraseLine(r, 0, columns);
      }
      if (mode == 0) {
        eraseLine(row, column, columns);
      } else if (mode == 1) {
        eraseLine(row, 0, column + 1);
      }
    }

    /** Deletes (negative count) or inserts blank cells at the cursor. */
    private void shiftLine(int count) {
      char[] line = cells[row];
      if (count < 0) {
        // With count -3 at column 10 of 80, columns 13 to 79 move to 10 to 76 and columns 77 to 79
        // are blanked.
        System.arraycopy(line, column - count, line, column, columns - column + count);
        Arrays.fill(line, columns + count, columns, ' ');
      } else {
        // Insert: cells move right from the cursor, and those pushed past the end are lost.
        System.arraycopy(line, column, line, column + count, columns - column - count);
        Arrays.fill(line, column, column + count, ' ');
      }
    }

    void resize(int newRows, int newColumns) {
      if (newRows == rows && newColumns == columns) {
        return;
      }
      // When the cursor would fall below the new last row, the top rows go to history (main screen
      // only) so the cursor line stays on screen. A cursor on row 30 with 24 new rows gives shift
      // 7 and lands on row 23.
      int shift = Math.max(0, row - newRows + 1);
      for (int r = 0; r < shift && mainScreen == null; r++) {
        history.add(trimEnd(cells[r]));
        pushed++;
      }
      trimHistory();
      cells = copy(cells, shift, newRows, newColumns);
      if (mainScreen != null) {
        // The saved main screen is resized without a shift.
        mainScreen = copy(mainScreen, 0, newRows, newColumns);
      }
      rows = newRows;
      columns = newColumns;
      // The region resets to the full screen, and the widget is rebuilt on the next render.
      top = 0;
      bottom = rows - 1;
      moveTo(row - shift, column);
      full = true;
    }

    void clear() {
      // The cursor's line survives as row 0 and all history is dropped, while the column is kept.
      char[] current = cells[row];
      cells = blank(rows, columns);
      System.arraycopy(current, 0, cells[0], 0, columns);
      row = 0;
      history.clear();
      full = true;
    }

    int usedRows() {
      // Counts rows down to the last non-blank one, ignoring the cursor, so a blank screen gives
      // 0.
      for (int r = rows - 1; r >= 0; r--) {
        if (!trimEnd(cells[r]).isEmpty()) {
          return r + 1;
        }
      }
      return 0;
    }

    /** The screen's lines; the cursor's line reaches at least up to the cursor. */
    String text() {
      StringBuilder result = new StringBuilder();
      for (int r = 0; r < rows; r++) {
        if (r > 0) {
          result.append('\n');
        }
        String line = trimEnd(cells[r]);
        result.append(line);
        // Pads the cursor's line through the cursor column so the widget has a cell to paint. "ls"
        // with the cursor at column 3 becomes "ls" plus two spaces.
        for (int i = line.length(); r == row && i <= column; i++) {
          result.append(' ');
        }
      }
      return result.toString();
    }
  }
}
