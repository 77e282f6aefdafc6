package com.lannevan.core.local.path;

import com.lannevan.core.api.data.FileSystemPath;

public class LocalPath extends FileSystemPath {

    public static class LocalPathFactory {
    }
}
