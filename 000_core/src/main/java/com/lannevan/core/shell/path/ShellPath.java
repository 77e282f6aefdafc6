package com.lannevan.core.shell.path;

import com.lannevan.core.api.data.FileSystemPath;

public class ShellPath extends FileSystemPath {

    public static class ShellPathFactory {
    }
}
