package com.lannevan.ui.table.service;

import com.lannevan.core.api.result.notification.Notification;
import com.lannevan.core.api.result.notification.StatusListener;
import com.lannevan.ui.status.controller.StatusController;
import com.lannevan.ui.view.widget.MessageSink;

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
                        if (!this.widget.isDisposed()) {
                            StatusController.getInstance()
                                    .showStatus(notification.toStatusType()
                                                    .get(),
                                            this.widget,
                                            msg);
                        }
                    });
        }
    }
}
