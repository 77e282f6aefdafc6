/*
 * Runs connection detection for a shell data source on a new thread and reports the outcome to a
 * response listener. startDetection builds a fresh runner, which fetches its DiscoveryHandler bean
 * from the application registry when it is constructed. detectInBackground moves the work off the
 * caller's thread into performDetection. That method drops the result if the request context went
 * inactive during detection; otherwise it calls onResponse and then onComplete or onError.
 * locateSource separately scans a set of sources with SourceComparator.
 */
package com.lannevan.ui.controller;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.operation.listener.ResponseListener;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;

import java.util.Set;

public class DetectionRunner {
	/**
	 * Fragments wrapped around the result message when a reachable source is not supported: index
	 * 1 goes before the message and index 0 after it.
	 */
	private static final String[] messages = { decode(""), decode("") };

	private final DiscoveryHandler discoveryHandler = ApplicationRegistry.getBean(DiscoveryHandler.class);

	// Decodes a string constant stored in XOR-obfuscated form.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 33;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 14;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static void startDetection(ShellDataSource dataSource,
									  ResponseListener<DetectionResult> responseListener) {
		new DetectionRunner().detectInBackground(dataSource, responseListener);
	}

	public void detectInBackground(ShellDataSource dataSource,
								   ResponseListener<DetectionResult> responseListener) {
		// A new thread is started for every call and no pool is used, so the caller returns at
		// once and all listener callbacks arrive on this thread.
		new Thread(() -> {
			performDetection(dataSource, responseListener);
		}).start();
	}

	private void performDetection(ShellDataSource dataSource,
								  ResponseListener<DetectionResult> responseListener) {
		DetectionResult result = discoveryHandler.detect(dataSource, responseListener.getRequestContext());
		// Detection may run long, and the request may be cancelled meanwhile; in that case the
		// listener gets no callbacks at all.
		if (!responseListener.getRequestContext().isActive()) {
			return;
		}
		// onResponse always comes first, whatever the outcome, so the listener sees the full
		// result even before an error callback.
		responseListener.onResponse(result);
		if (result.isSuccess()) {
			responseListener.onComplete();
			return;
		}
		if (!result.connected) {
			responseListener.onError(new Exception(result.getMessage()));
			return;
		}
		if (!result.supported) {
			String errorMessage = new StringBuilder(messages[1]).append(result.getMessage()).append(messages[0])
					.toString();
			responseListener.onError(new Exception(errorMessage));
			return;
		}
		// Reached when a failed result reports both connected and supported; that case ends with
		// only onResponse delivered.
		throw new AssertionError();
	}

	/**
	 * Returns the first EQUAL or LESS met while iterating, so with mixed matches the set's
	 * iteration order decides which one wins. It returns GREATER when nothing matches or the set
	 * is empty; for example, a set holding one source with the same host, port and password
	 * username yields EQUAL.
	 */
	public int locateSource(Set<ShellDataSource> dataSources, ShellDataSource dataSource) {
		SourceComparator sourceComparator = new SourceComparator();
		for (ShellDataSource dataSource2 : dataSources) {
			int compareResult = sourceComparator.compare(dataSource2, dataSource);
			if (compareResult == SourceComparator.EQUAL || compareResult == SourceComparator.LESS)
				return compareResult;
		}
		return SourceComparator.GREATER;
	}
}
