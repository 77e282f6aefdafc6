package com.lannevan.core.api.context;

public final class BeanContextCreator {
}
