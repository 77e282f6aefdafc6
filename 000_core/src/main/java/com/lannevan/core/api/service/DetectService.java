package com.lannevan.core.api.service;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.shell.datasource.ShellDataSource;

/** Probes a shell host: connection, login and the remote environment. */
public interface DetectService {

    DetectionResult detect(ShellDataSource dataSource, ApiRequestContext context);
}
