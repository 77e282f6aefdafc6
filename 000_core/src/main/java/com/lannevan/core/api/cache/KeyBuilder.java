package com.lannevan.core.api.cache;

public final class KeyBuilder {
}
