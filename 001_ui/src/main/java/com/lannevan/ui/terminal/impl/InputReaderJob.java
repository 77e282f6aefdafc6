/*
 * Background job that calls the terminal's input reader over and over until it is cancelled. Each
 * call waits up to one blink interval for session output and feeds it to the screen. Any exception
 * other than an interrupt disconnects the terminal and ends the job with an error status.
 */
package com.lannevan.ui.terminal.impl;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that handles reading on Terminal's input stream
 */
class InputReaderJob extends Job {
  final TerminalControlImpl terminal;

  InputReaderJob(TerminalControlImpl terminal, String name) {
    super(name);
    this.terminal = terminal;
  }

  protected IStatus run(IProgressMonitor monitor) {
    IStatus status = Status.OK_STATUS;
    try {
      while (!monitor.isCanceled()) {
        try {
          terminal.inputReader.readInput(monitor);
        } catch (InterruptedException e) {
          // The interrupt flag is restored and the loop keeps going; only cancellation or another
          // exception ends it.
          Thread.currentThread().interrupt();
        } catch (Exception e) {
          terminal.disconnect();
          status = new Status(IStatus.ERROR, "?", e.getLocalizedMessage(), e);
          break;
        }
      }
      if (monitor.isCanceled())
        status = Status.CANCEL_STATUS;
      return status;
    } finally {
      // The field is cleared only if it still points to this job, so a newer job scheduled by
      // reconnect is not lost. The lock is the same monitor that reconnect and disconnect use.
      synchronized (terminal) {
        if (terminal.readerJob == this)
          terminal.readerJob = null;
      }
    }
  }
}
