package com.lannevan.ui.c.a.a;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;

import java.util.List;

/**
 * Simple autofind controller.
 */
public interface AutofindStrategiesController {

    /**
     * Runs autofind on the given list of paths.
     * @param report paths to search
     * @param callback event feedback
     */
    public void runAutofind(List<DataPath> report, ApiCallback<DataPath> callback);
}
