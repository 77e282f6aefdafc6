package com.lannevan.core.kernel.task;

import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.task.Cancellable;

public abstract class CancellationToken implements ApiRequestContext, Cancellable {
}
