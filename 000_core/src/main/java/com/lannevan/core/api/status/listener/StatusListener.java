/*
 * Takes a notification level and its message; report is a default that forwards both unchanged to
 * notifyStatus.
 */
package com.lannevan.core.api.status.listener;

import com.lannevan.core.api.status.report.Notification;

/** Receives status notifications of the core. */
public interface StatusListener {

    void notifyStatus(Notification notification, String message);

    default void report(Notification notification, String message) {
        notifyStatus(notification, message);
    }
}
