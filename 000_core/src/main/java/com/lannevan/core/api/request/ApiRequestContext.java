package com.lannevan.core.api.request;

public interface ApiRequestContext {
}
