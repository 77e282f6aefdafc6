package com.lannevan.ui.autofind;

import com.lannevan.core.api.data.DataPath;

/**
 * Simple callback interface for a data path result or an error.
 */
public interface ResponseCallback {

    /**
     * Handles a regular result.
     * @param param resulting data path
     */
    void onResult(DataPath param);

    /**
     * Handles an exception result.
     * @param exception native exception result
     */
    void onError(Exception exception);
}
