package com.lannevan.ui.profile.naming;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.labels.ProfileNames;

import java.util.List;

/**
 * Names a profile after its data paths.
 */
public final class ProfileNamer {

    private ProfileNamer() {
    }

    public static String createName(List<DataPath> paths) {
        return ProfileNames.fromPaths(paths);
    }
}
