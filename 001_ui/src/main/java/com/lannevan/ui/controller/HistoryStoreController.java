/*
 * Singleton that loads the typed text history from its XML file once, on the first getInstance,
 * and keeps it in memory in a HistoryStore. Reads are served from memory. Each accepted addEntry
 * updates memory and queues a snapshot write on one background thread, so writes happen in order.
 * A missing or unreadable file yields an empty history. Write failures are only logged, so memory
 * stays the authority for the session.
 */
package com.lannevan.ui.controller;

import com.lannevan.Application2;
import com.lannevan.core.charset.Encoding;
import com.lannevan.ui.c.e.b.HistoryRootBean;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.labels.XmlMarshaller;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class HistoryStoreController {
	/**
	 * Index 0 is the warning for a failed read, index 1 the warning for a failed write.
	 */
	private static final String[] messages = { decode(""), decode("") };
	private static final Logger log = Logger.getLogger(HistoryStoreController.class);

	private final HistoryStore historyStore;
	private final Executor executor = Executors.newSingleThreadExecutor();

	// Decodes a string constant stored in XOR-obfuscated form.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 23;
				break;
			case 1:
				key = 45;
				break;
			case 2:
				key = 103;
				break;
			case 3:
				key = 58;
				break;
			default:
				key = 58;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private HistoryStoreController() {
		HistoryRootBean historyStore = readFromFile();
		// Stamped with the running release version in memory, so the next write records it.
		historyStore.setVersion(Application2.getInstance().getReleaseVersion());
		this.historyStore = new HistoryStore(historyStore);
	}

	public static HistoryStoreController getInstance() {
		return HistoryStoreControllerHolder.instance;
	}

	public List<String> getTexts(HistoryType type) {
		return historyStore.getTexts(type);
	}

	public void addEntry(HistoryType type, String text) {
		// Null, empty and whitespace-only texts are ignored; other texts are stored untrimmed, so
		// " a " is kept with its spaces.
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		historyStore.addEntry(type, text);
		saveAsync();
	}

	private void saveAsync() {
		executor.execute(() -> {
			// The snapshot is taken when the task runs, not when it is queued, so one write may
			// already include entries added later.
			writeToFile(historyStore.snapshot());
		});
	}

	/**
	 * Called from the constructor, inside the holder's class initialization.
	 */
	private synchronized HistoryRootBean readFromFile() {
		try {
			String xml = FileUtils.readFileToString(new File(AppPaths.INSTANCE
					.pathToHistoryStoreFile()), Encoding.UTF8.toString());
			HistoryRootBean historyStore = XmlMarshaller.getInstance().fromXml(HistoryRootBean.class, xml);
			if (historyStore != null)
				return historyStore;
		} catch (IOException e) {
			log.warn(messages[0], e);
		}
		return new HistoryRootBean();
	}

	private synchronized void writeToFile(HistoryRootBean historyStore) {
		try {
			String xml = XmlMarshaller.getInstance().toXml(HistoryRootBean.class, historyStore);
			FileUtils.write(new File(AppPaths.INSTANCE.pathToHistoryStoreFile
					()), xml, Encoding.UTF8.toString());
		} catch (IOException e) {
			log.warn(messages[1], e);
		}
	}

	/**
	 * Class initialization builds the instance once, on the first getInstance call.
	 */
	private static class HistoryStoreControllerHolder {
		private static final HistoryStoreController instance = new HistoryStoreController();
	}
}
