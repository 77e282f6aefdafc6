/*
 * Spring component that forwards detection to the injected DetectService and wraps discovery of a
 * remote location in a QueryResult. detect passes the service result through unchanged. discover
 * turns a DesktopStorageException or any RuntimeException into an error QueryResult instead of
 * propagating it, and it logs only the runtime case. Both services are field-injected and also
 * exposed through getters and setters, so they can be replaced outside injection.
 */
package com.lannevan.ui.controller;

import com.lannevan.core.api.DesktopStorageException;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.service.DetectService;
import com.lannevan.core.api.service.DiscoverService;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.tracing.TraceLog;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DiscoveryHandler {
	public static final String emptyValue = "";
	/**
	 * Prefix for the error log line; the remote location is appended to it.
	 */
	private static final String logPrefix = decode("");
	private static final Logger log = Logger.getLogger(DiscoveryHandler.class);

	/**
	 * Stays null until injection or the setter runs; detect or discover called before that throws
	 * NullPointerException.
	 */
	@Autowired
	private DiscoverService discoveryService = null;

	@Autowired
	private DetectService detectService = null;

	// Decodes a string constant stored in XOR-obfuscated form.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 48;
				break;
			case 1:
				key = 105;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 80;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public DiscoverService getDiscoverService() {
		return discoveryService;
	}

	public void setDiscoverService(DiscoverService discoverService) {
		this.discoveryService = discoverService;
	}

	public DetectService getDetectService() {
		return detectService;
	}

	public void setDetectService(DetectService detectService) {
		this.detectService = detectService;
	}

	public DetectionResult detect(ShellDataSource dataSource, ApiRequestContext requestContext) {
		return detectService.detect(dataSource, requestContext);
	}

	public QueryResult discover(FileSystemPath remoteLocation, CancellationToken cancellationToken) {
		// The exit trace is not in a finally block, so it runs only for a normal result and for
		// the two caught exception kinds.
		TraceLog.enter(new Object[] { remoteLocation });
		QueryResult queryResult;
		try {
			queryResult = QueryResult.fromSearchResult(discoveryService.discover(remoteLocation, cancellationToken));
		} catch (DesktopStorageException e) {
			queryResult = QueryResult.fromError(e);
		} catch (RuntimeException e) {
			log.error(logPrefix + remoteLocation, e);
			queryResult = QueryResult.fromError(e);
		}
		TraceLog.exit(queryResult);
		return queryResult;
	}
}
