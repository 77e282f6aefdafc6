/*
 * Runs submitted progress jobs one at a time on a background thread, reporting to the progress
 * monitor of the table progress composite tied to the given shell. Each submitted runnable is
 * wrapped so registered listeners hear onRunStart before the job and onRunEnd after it, and the
 * monitor is marked done whatever the outcome. Checked exceptions from the job are logged, not
 * propagated to the submitter. dispose stops new submissions and drops all listeners.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.ui.application.h.TableProgressBarsManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * <h2>JobQueue Class</h2><br>
 */
public class JobQueue
{

    private static final Logger logger = Logger.getLogger(JobQueue.class);

    private final ExecutorService    executor;
    private final List<JobListener> listeners = new ArrayList<>();
    private final Shell           shell;


    /**
     * Instantiates a new JobQueue object.<br>
     * 
     * @param shell the shell whose progress monitor the jobs report to
     */
    public JobQueue(Shell shell)
    {
        this.shell = shell;
        // A single worker thread makes jobs run strictly in submission order and never overlap.
        executor = Executors.newSingleThreadExecutor();
    }


    private IProgressMonitor getProgressMonitor()
    {
        // The monitor is looked up through the manager on every call rather than cached, so the
        // run and the later done call each fetch it at that moment.
        return TableProgressBarsManager.getInstance().getProgressComposite(shell).getProgressMonitor();
    }


    public void submit(IRunnableWithProgress progress)
    {
        // Returns at once; the job runs later on the worker thread.
        executor.execute(new RunnableWrapper(progress));
    }


    private void fireBeforeRun()
    {
        for (JobListener l : listeners)
        {
            l.onRunStart();
        }
    }


    private void fireAfterRun()
    {
        for (JobListener l : listeners)
        {
            l.onRunEnd();
        }
    }



    /**
     * Method addListener adds a listener.<br>
     * 
     * @param l the listener to add
     */
    public void addListener(JobListener l)
    {
        listeners.add(l);
    }


    /**
     * Method removeListener removes a listener.<br>
     * 
     * @param l the listener to remove
     */
    public void removeListener(JobListener l)
    {
        listeners.remove(l);
    }


    public void dispose()
    {
        // shutdown lets jobs already queued finish but makes later submit calls be rejected.
        executor.shutdown();
        listeners.clear();

    }

    private final class RunnableWrapper implements Runnable
    {
        private final IRunnableWithProgress progress;


        private RunnableWrapper(IRunnableWithProgress progress)
        {
            this.progress = progress;
        }


        @Override
        public void run()
        {
            try
            {
                // Notifying inside the try means the finally block still marks the monitor done
                // and fires onRunEnd even if a listener throws.
                fireBeforeRun();
                progress.run(getProgressMonitor());
            }
            catch (InvocationTargetException | InterruptedException e)
            {
                // InterruptedException is logged and swallowed here, so the worker goes on to the
                // next queued job.
                logger.error(e.getMessage(), e);
            }
            finally
            {
                getProgressMonitor()
                    .done();
                fireAfterRun();
            }

        }
    }



}
