package com.lannevan.core.api.request;

/** Identity and state of one running core request; usable as a map key. */
public interface ApiRequestContext {

    /** True while the request runs and has not been cancelled. */
    boolean isActive();

    /** Asks the request to stop. */
    void cancel();

    /** Marks the request as finished. */
    void done();
}
