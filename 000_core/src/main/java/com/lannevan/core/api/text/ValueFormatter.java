package com.lannevan.core.api.text;

public final class ValueFormatter {
}
