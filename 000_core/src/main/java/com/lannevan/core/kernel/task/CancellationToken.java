package com.lannevan.core.kernel.task;

import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.task.Cancellable;

public class CancellationToken implements ApiRequestContext, Cancellable {
}
