package com.lannevan.core.api.service;

import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.preview.PreviewResult;

import java.util.List;

/** Finds split strategies and encodings of data paths; previews their content. */
public interface AutofindService {

    /** Detects the split strategy of each path (at most maxFiles files each) and hands back the updated paths. */
    void autofind(List<DataPath> paths, ResultCallback<DataPath> callback, int maxFiles);

    void preview(DataPath path, ResultCallback<PreviewResult> callback, int maxFiles);
}
