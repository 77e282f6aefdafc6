/*
 * Forwards status notifications to the status controller on the SWT display thread, for the
 * message sink it was built with. Notifications without a status type are dropped before any
 * thread hop.
 */
package com.lannevan.ui.table.service;

import com.lannevan.core.api.status.report.Notification;
import com.lannevan.core.api.status.listener.StatusListener;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.notification.sink.MessageSink;

import org.eclipse.swt.widgets.Display;

class StatusNotifier implements StatusListener {

    private final MessageSink widget;

    StatusNotifier(MessageSink widget) {
        this.widget = widget;
    }

    @Override
    public void notifyStatus(Notification notification, String msg) {
        if (notification.toStatusType()
                .isPresent()) {
            Display.getDefault()
                    .asyncExec(() ->
                    {
                        // Checked inside the deferred task because the sink may be disposed
                        // between scheduling and execution.
                        if (!this.widget.isDisposed()) {
                            StatusController.getInstance()
                                    .report(notification.toStatusType()
                                                    .get(),
                                            this.widget,
                                            msg);
                        }
                    });
        }
    }
}
