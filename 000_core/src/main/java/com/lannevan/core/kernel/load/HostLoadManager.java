package com.lannevan.core.kernel.load;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

import com.lannevan.core.api.preferences.UserPreferencesDelegate;

/** Limits the connections and jobs that run at the same time on one host. */
public class HostLoadManager {

    private final ConcurrentMap<String, Semaphore> slots = new ConcurrentHashMap<>();

    private UserPreferencesDelegate preferencesDelegate;

    public void setPreferencesDelegate(UserPreferencesDelegate preferencesDelegate) {
        this.preferencesDelegate = preferencesDelegate;
    }

    public UserPreferencesDelegate getPreferencesDelegate() {
        return preferencesDelegate;
    }

    /** Runs the task holding one of at most {@code maxConnections} slots of the host, waiting for a free one. */
    public <T> T runLimited(String hostKey, int maxConnections, Callable<T> task) throws Exception {
        Semaphore semaphore = slots.computeIfAbsent(hostKey, key -> new Semaphore(Math.max(1, maxConnections), true));
        semaphore.acquire();
        try {
            return task.call();
        } finally {
            semaphore.release();
        }
    }
}
