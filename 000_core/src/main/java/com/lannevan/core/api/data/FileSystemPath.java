package com.lannevan.core.api.data;

public abstract class FileSystemPath extends AbstractDataPath {
}
