package com.lannevan.core.api.progress;

import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.outcome.AutofindOutcome;

/** Publishes the progress of running requests. */
public interface ProgressService {

    /** Sends the progress of the request of the callback's request context to the callback until it ends. */
    void subscribe(ResultCallback<AutofindOutcome> callback);
}
