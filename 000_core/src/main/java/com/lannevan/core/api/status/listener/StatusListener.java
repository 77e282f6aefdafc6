package com.lannevan.core.api.status.listener;

public interface StatusListener {
}
