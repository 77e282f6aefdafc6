/*
 * Turns IProgressMonitor calls made on a worker thread into UI updates. beginTask, worked, subTask
 * and done each queue a Runnable through Display.asyncExec, which forwards to the supplied
 * callbacks on the UI thread. Cancellation is a plain flag that is read and written directly and
 * reset by beginTask. setTaskName and internalWorked do nothing.
 */
package com.lannevan.ui.application.h;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Implements a ProgressMonitor that executes in an asynchronous way. Call the
 * appropriate methods like done(), beginTask(), worked() etc. from a separate
 * thread.
 */
final class AsyncProgressMonitor implements IProgressMonitor {

    /**
     * Called only from Runnables queued on the display, so implementations can update widgets
     * directly.
     */
    public interface IAsyncProgressMonitorUiModifications {

        void finish();

        void setTotalWork(int totalWork);

        void advance(int work);

        void setSubTask(String subTask);

    }

    private final Display display;
    private final IAsyncProgressMonitorUiModifications uiModifications;

    /**
     * Prefixed to every subtask name, separated by a single space.
     */
    protected String taskName;

    public AsyncProgressMonitor(final Display display, IAsyncProgressMonitorUiModifications monitorModifications) {
        this.display = display;
        this.uiModifications = monitorModifications;
    }

    @Override
    public void worked(final int work) {
        // asyncExec returns at once, so the worker never waits on the UI. Updates run later, in
        // the order they were queued.
        this.display.asyncExec(new Runnable() {
            @Override
            public void run() {
                AsyncProgressMonitor.this.uiModifications.advance(work);
            }
        });
    }

    @Override
    public void subTask(final String name) {
        this.display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // taskName is read when the Runnable runs on the UI thread, not when subTask was
                // called.
                AsyncProgressMonitor.this.uiModifications.setSubTask(AsyncProgressMonitor.this.taskName + " " + name);
            }
        });
    }

    @Override
    public void setTaskName(String name) {
        // ignore
    }

    /**
     * Set only by setCanceled and cleared by beginTask. The monitor never sets it to true on its
     * own.
     */
    private boolean canceled;

    @Override
    public void setCanceled(boolean value) {
        this.canceled = value;
    }

    @Override
    public boolean isCanceled() {
        return this.canceled;
    }

    @Override
    public void internalWorked(double work) {
        // ignore
    }

    @Override
    public void done() {
        this.display.asyncExec(new Runnable() {
            @Override
            public void run() {
                AsyncProgressMonitor.this.uiModifications.finish();
            }
        });
    }

    @Override
    public void beginTask(final String name, final int totalWork) {
        // The flag is reset on the calling thread before the UI update is queued, so a cancel left
        // over from an earlier task does not stop the new one.
        this.canceled = false;
        this.display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // The total is set before the subtask text so the UI has the work range before it
                // shows the task name.
                AsyncProgressMonitor.this.uiModifications.setTotalWork(totalWork);
                AsyncProgressMonitor.this.uiModifications.setSubTask(name);
            }
        });
    }
}
