package com.lannevan.core.api.errors;

public final class ErrorReporter {
}
