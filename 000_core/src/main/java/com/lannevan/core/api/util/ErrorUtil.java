package com.lannevan.core.api.util;

public final class ErrorUtil {
}
