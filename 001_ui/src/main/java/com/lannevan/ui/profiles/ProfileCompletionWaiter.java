package com.lannevan.ui.profiles;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;

import java.util.List;

/**
 * Waits in the background until the profile is no longer in progress, then notifies the callback.
 */
public class ProfileCompletionWaiter extends Thread {
    private final DataProfile profile;
    private final List<DataPath> paths;
    private final ImportListener callback;

    // paths may be null; the callback is then notified without them
    public ProfileCompletionWaiter(DataProfile profile, List<DataPath> paths, ImportListener callback) {
        this.profile = profile;
        this.paths = paths;
        this.callback = callback;
    }

    @Override
    public void run() {
        while (profile.isInProgress()) {
            try {
                sleep(500L);
            } catch (InterruptedException e) {
                // keep waiting
            }
        }
        notifyCompletion();
    }

    public void notifyCompletion() {
        if (paths != null) {
            callback.refreshSelection(paths);
            if (!ProfilesUsedBySearchOrTailController.altBranchFlag) {
                return;
            }
        }
        callback.selectCurrent();
    }
}
