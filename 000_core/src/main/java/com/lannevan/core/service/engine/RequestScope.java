package com.lannevan.core.service.engine;

import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.kernel.task.CancellationToken;

/** The context of one request as a service sees it: whether it was cancelled, and its end. */
public final class RequestScope {

    private final ApiRequestContext context;

    private final CancellationToken token;

    public RequestScope(ApiRequestContext context) {
        this.context = context;
        this.token = context instanceof CancellationToken ? (CancellationToken) context : new CancellationToken();
        token.tryStart();
    }

    /** The token to hand to file accesses. */
    public CancellationToken token() {
        return token;
    }

    public boolean isCancelled() {
        return context != null && !context.isActive() || token.isCancelled();
    }

    /** Marks the request's context as done, unless it was cancelled. */
    public void end() {
        if (context != null && !isCancelled()) {
            context.done();
        }
    }
}
