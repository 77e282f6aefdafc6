/*
 * Keeps a viewer's window slider current by calling the viewer's refreshWindow on the UI thread.
 * Construction hooks two sources: events delivered to a listener on the viewer, and row changes in
 * the data set through a ChartUpdateListener. Row additions and removals share one timestamp and
 * schedule at most one refresh per second, while clearing the data always schedules one. dispose
 * detaches the data listener and nulls both references, which makes any refresh still queued do
 * nothing.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

class WindowSliderUpdater
{

    private DataModelViewerComponent            viewer;
    private DataSet            model;
    private ChartUpdateListener dataListener;


    WindowSliderUpdater(DataModelViewerComponent viewer, DataSet model)
    {
        this.viewer = viewer;
        this.model = model;
        registerListeners();
    }


    private void registerListeners()
    {
        // Each event delivered to this listener schedules a refresh, with trace calls around it.
        viewer.addListener((Listener) event -> {
            ApplicationTrace.enter(new Object[] { event });
            scheduleRefresh();
            ApplicationTrace.exit();
        });

        dataListener = new SliderUpdaterDataListener();
        model.addDataListener(dataListener);
    }


    private void scheduleRefresh()
    {
        // asyncExec runs refresh later on the SWT UI thread, so data callbacks on other threads
        // can call this.
        Display.getDefault()
            .asyncExec(
                 this::refresh
                );

    }


    void refresh()
    {
        // The null checks make a refresh that asyncExec delivers after dispose a no-op.
        if (model != null && viewer != null)
        {
            viewer.refreshWindow();
        }
    }


    void dispose()
    {
        model.removeDataListener(dataListener);
        model = null;
        viewer = null;
    }

    private class SliderUpdaterDataListener implements ChartUpdateListener
    {

        /**
         * Shared by onRowsAdded and onRowsRemoved, so an addition also suppresses a removal
         * refresh within the same second; starting at 0 lets the first event through.
         */
        private long lastUpdateTime = 0L;

        @Override
        public void onRowsAdded(List<TableRow> rows)
        {
            ApplicationTrace.enter(new Object[0]);
            long now = System.currentTimeMillis();

            // throttle refreshes to at most one per second
            if (now - lastUpdateTime < 1000L)
            {
                // Exits the trace with its own message to mark an event skipped by the throttle.
                ApplicationTrace.exit(messages[1]);
                return;
            }

            lastUpdateTime = now;
            scheduleRefresh();
            ApplicationTrace.exit();
        }


        @Override
        public void onRowsRemoved(List<TableRow> rows)
        {
            ApplicationTrace.enter(new Object[0]);
            long now = System.currentTimeMillis();

            // throttle refreshes to at most one per second
            if (now - lastUpdateTime < 1000L)
            {
                ApplicationTrace.exit(messages[0]);
                return;
            }

            lastUpdateTime = now;
            scheduleRefresh();
            ApplicationTrace.exit();
        }


        @Override
        public void onDataCleared()
        {
            // Clearing bypasses the throttle and leaves lastUpdateTime unchanged.
            scheduleRefresh();
        }


        // XOR-decodes one entry of the obfuscated message table
        private static String decodeMessage(String encoded)
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 113;
                        break;
                    default:
                        key = 80;
                        break;
                }
                // Same position-based scheme as in WindowComponent, with a different set of five
                // keys.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * Index 0 is traced for skipped removals and index 1 for skipped additions.
         */
        private static final String[] messages = new String[] {
            decodeMessage(""),
            decodeMessage("")
        };
    }
}
