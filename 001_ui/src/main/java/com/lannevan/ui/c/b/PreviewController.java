package com.lannevan.ui.c.b;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.preview.PreviewResult;

/**
 * Simple preview controller.
 */
public interface PreviewController {

    /**
     * Runs autofind on a single source.
     * @param path file to analyze
     * @param callback callback event handler
     */
    void showPreview(DataPath path, ApiCallback<PreviewResult> callback);
}
