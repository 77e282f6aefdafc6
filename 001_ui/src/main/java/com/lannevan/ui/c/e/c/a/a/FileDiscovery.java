/*
 * Runs a path discovery on a background thread and reports its progress to registered listeners on
 * the SWT UI thread. start stores a fresh CancellationToken and spawns a thread that calls scan
 * only if that token's tryStart returns true. scan hands the path to the DiscoveryHandler, then
 * fans the outcome out as onStart, onResult and onFinished through Display.syncExec, so listeners
 * run on the UI thread while the worker thread waits for them. cancel acts on whichever token the
 * latest start stored.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.FileSystemPaths;
import com.lannevan.ui.controller.DiscoveryHandler;
import com.lannevan.ui.controller.QueryResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class FileDiscovery
{
    //~ Static variables/initializers ----------------------------------------------------------------------------------

    public static int flag = 0;

    //~ Instance variables ---------------------------------------------------------------------------------------------

    final List<DiscoveryListener> listeners = new ArrayList<DiscoveryListener>();
    /**
     * Performs the actual discovery; every scan goes through its discover call, which runs on the
     * worker thread.
     */
    private final DiscoveryHandler  handler;
    /**
     * Replaced on every start; until the first start it is null, which is why cancel checks it
     * before use.
     */
    CancellationToken               cancelToken;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public FileDiscovery()
    {
        // Looks the handler up in the ApplicationRegistry; the protected constructor lets a caller
        // supply its own DiscoveryHandler instead.
        this(ApplicationRegistry.getBean(DiscoveryHandler.class));
    }

    protected FileDiscovery(DiscoveryHandler handler)
    {
        this.handler = handler;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Adds a discovery listener.
     */
    public void addListener(DiscoveryListener listener) {
        // The list does not reject duplicates, so a listener added twice receives every callback
        // twice.
        listeners.add(listener);
    }

    /**
     * Removes a discovery listener.
     */
    public void removeListener(DiscoveryListener listener) {
        // List.remove drops only the first matching entry, so one call undoes one matching
        // addListener.
        listeners.remove(listener);
    }

    /**
     * Cancel the discovery.
     */
    public void cancel() {
        if (cancelToken != null) {
            cancelToken.cancel();
        }
    }

    /**
     * Starts a discovery for the given path on a new thread.
     */
    public void start(final FileSystemPath path)
    {
        // A new token per run means a token cancelled for an earlier discovery does not block this
        // one.
        cancelToken = new CancellationToken();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The token's tryStart decides whether this run goes ahead; when it returns false
                // no listener hears anything.
                if (cancelToken.tryStart()) {
                    scan(path, cancelToken);
                }
            }
        };
        // Each start creates its own thread; nothing pools or joins these threads.
        new Thread(task).start();
    }

    /**
     * Starts a discovery at the "~" path of the given data source.
     */
    public void startFromPathSpec(DataSource source) {
        // Expands "~" for the given source and then behaves exactly like start; if the expansion
        // yields null, scan returns without any callback.
        FileSystemPath path = FileSystemPaths.expand(source, "~");
        start(path);
    }

    //~ Inner Interfaces -----------------------------------------------------------------------------------------------

    /**
     * Discovery callbacks.
     */
    public interface DiscoveryListener {
        /**
         * Called on the UI thread before the handler runs, so implementations can touch widgets
         * directly.
         */
        void onStart();

        void onResult(QueryResult result);

        void onFinished(QueryResult result);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Scans the specified path.
     */
    protected void scan(FileSystemPath path, CancellationToken cancelToken)
    {
        // A null path ends the run before onStart, so listeners see no callbacks at all.
        if (path == null) {
            return;
        }
        dispatchStart();
        // Blocks the worker thread until the handler returns.
        QueryResult result = handler.discover(path, cancelToken);
        // An error result goes to onResult, a result with a data source goes to onFinished; one
        // result can trigger both, in that order, or neither.
        if (result.hasErrorMessage()) {
            dispatchResult(result);
        }
        if (result.hasDataSource()) {
            dispatchFinished(result);
        }
    }

    /**
     * Invoke start callback.
     */
    private void dispatchStart() {
        // syncExec blocks the worker until every listener has handled the event, so the three
        // dispatch steps never overlap.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Iterator<DiscoveryListener> localIterator = listeners.iterator();
                while (localIterator.hasNext()) {
                    DiscoveryListener listener = localIterator.next();
                    listener.onStart();
                }
            }
        });
    }

    /**
     * Invoke result callback.
     */
    private void dispatchResult(final QueryResult result) {
        Display.getDefault().syncExec(new Runnable() {

            public void run()
            {
                Iterator<DiscoveryListener> localIterator = listeners.iterator();
                while (localIterator.hasNext()) {
                    DiscoveryListener listener = localIterator.next();
                    listener.onResult(result);
                }
            }

        });
    }

    /**
     * Invoke finished callback.
     */
    private void dispatchFinished(final QueryResult result) {
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                Iterator<DiscoveryListener> localIterator = listeners.iterator();
                while (localIterator.hasNext()) {
                    DiscoveryListener listener = localIterator.next();
                    listener.onFinished(result);
                }
            }
        });
    }
}
