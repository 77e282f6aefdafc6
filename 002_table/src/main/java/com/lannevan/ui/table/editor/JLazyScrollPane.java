/*
 * Scroll pane whose vertical bar defers value changes. Each setValue schedules the value on a
 * one-thread scheduler to run after 100 ms and cancels an earlier one that is still pending. The
 * scheduled task then sets the real value on the Swing event thread.
 */
package com.lannevan.ui.table.editor;

import java.awt.Adjustable;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** Scroll pane whose vertical scroll bar applies new values only after a short delay */
public class JLazyScrollPane extends JScrollPane {

  private static final long serialVersionUID = 1L;
  private static final long SCROLL_DELAY_MS = 100L;

  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

  private ScheduledFuture<?> pendingScroll;

  public JLazyScrollPane() {
    setVerticalScrollBar(new LazyScrollBar());
  }

  private class LazyScrollBar extends javax.swing.JScrollPane.ScrollBar {

    private static final long serialVersionUID = 1L;

    LazyScrollBar() {
      super(Adjustable.VERTICAL);
    }

    @Override
    public void setValue(int value) {
      // Locking on the scheduler makes the cancel-and-replace of pendingScroll atomic across
      // threads; for example, values 10, 20 and 30 set within 100 ms leave only 30 to be applied.
      synchronized (scheduler) {
        if (pendingScroll != null && !pendingScroll.isDone()) {
          pendingScroll.cancel(false);
        }

        pendingScroll = scheduler.schedule(() -> applyValue(value), SCROLL_DELAY_MS, TimeUnit.MILLISECONDS);
      }
    }

    private void applyValue(int value) {
      try {
        System.err.println(LOG_PREFIX + value);
        // This runs on the scheduler thread, so the inherited setValue is handed to the event
        // thread and this thread waits for it.
        SwingUtilities.invokeAndWait(() -> super.setValue(value));
      } catch (final InvocationTargetException | InterruptedException eignore) {
        // ignored
      }
    }

    private static final String LOG_PREFIX = "".intern();
  }
}
