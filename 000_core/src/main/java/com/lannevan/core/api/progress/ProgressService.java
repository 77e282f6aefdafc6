package com.lannevan.core.api.progress;

public interface ProgressService {
}
