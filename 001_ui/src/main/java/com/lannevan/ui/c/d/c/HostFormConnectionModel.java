package com.lannevan.ui.c.d.c;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the connection test of the host form: its status, the messages of the last test, and the listeners
 * that a reset stops.
 */
public class HostFormConnectionModel {

    public enum ConnectionStatus {
        IDLE, BUSY, ERROR, OK
    }

    /** Told when the model is reset, so that a running test leaves the form alone. */
    public interface HostFormConnectionModelResetListener {
        void onReset();
    }

    private final List<HostFormConnectionModelResetListener> resetListeners = new ArrayList<>();
    private ConnectionStatus connectionStatus = ConnectionStatus.IDLE;
    private List<String> connectionMessages;

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public List<String> getConnectionMessages() {
        return connectionMessages;
    }

    public void setConnectionMessages(List<String> connectionMessages) {
        this.connectionMessages = connectionMessages == null ? null : new ArrayList<>(connectionMessages);
    }

    public synchronized void addResetListener(HostFormConnectionModelResetListener listener) {
        resetListeners.add(listener);
    }

    public synchronized void removeResetListener(HostFormConnectionModelResetListener listener) {
        resetListeners.remove(listener);
    }

    /** Back to idle without messages; the listeners are told (they may remove themselves). */
    public void resetModel() {
        List<HostFormConnectionModelResetListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(resetListeners);
        }
        listeners.forEach(HostFormConnectionModelResetListener::onReset);
        connectionStatus = ConnectionStatus.IDLE;
        connectionMessages = null;
    }
}
