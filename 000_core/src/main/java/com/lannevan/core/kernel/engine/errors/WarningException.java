package com.lannevan.core.kernel.engine.errors;

public class WarningException extends RuntimeException {
}
