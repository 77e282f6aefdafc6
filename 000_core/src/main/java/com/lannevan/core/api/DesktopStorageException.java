package com.lannevan.core.api;

public class DesktopStorageException extends RuntimeException {
}
