/*
 * Persists the favorite-locations list as UTF-8 XML in the file named by AppPaths, through a
 * lazily created singleton. load reads synchronously and stamps the bean with the running release
 * version. save queues the write on one background thread, so callers return immediately and
 * writes run one at a time in submission order. Reading and writing synchronize on the instance,
 * so a read never overlaps a write from this process. A read failure falls back to an empty bean,
 * and a write failure is only logged.
 */
package com.lannevan.ui.controller;

import com.lannevan.Application2;
import com.lannevan.core.charset.Encoding;
import com.lannevan.ui.c.e.b.FavoriteLocationsBean;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.labels.XmlMarshaller;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class FavoriteLocationsController {
	/**
	 * Index 1 is the warning for a failed read, index 0 the warning for a failed write.
	 */
	private static final String[] messages = { decode(""), decode("") };
	private static final Logger log = Logger.getLogger(FavoriteLocationsController.class);

	private final Executor executor = Executors.newSingleThreadExecutor();

	// Decodes a string constant stored in XOR-obfuscated form.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 38;
				break;
			case 1:
				key = 8;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 23;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Private, so the holder class below creates the only instance.
	 */
	private FavoriteLocationsController() {
	}

	public static FavoriteLocationsController getInstance() {
		return FavoriteLocationsControllerHolder.instance;
	}

	public FavoriteLocationsBean load() {
		FavoriteLocationsBean favoriteLocations = readFromFile();
		// The version is overwritten on every load, whatever the file contained.
		favoriteLocations.setVersion(Application2.getInstance().getReleaseVersion());
		return favoriteLocations;
	}

	public void save(FavoriteLocationsBean locationlist) {
		// The bean is captured by reference, so changes made to it after save returns but before
		// the task runs end up in the file.
		executor.execute(() -> {
			writeToFile(locationlist);
		});
	}

	private synchronized FavoriteLocationsBean readFromFile() {
		try {
			String xml = FileUtils.readFileToString(new File(AppPaths.INSTANCE.pathToLocationsFile()),
					Encoding.UTF8.toString());
			FavoriteLocationsBean favoriteLocations = XmlMarshaller.getInstance().fromXml(FavoriteLocationsBean.class,
					xml);
			// A missing file makes readFileToString throw IOException, and unmarshalling may yield
			// null; both cases end in an empty bean.
			if (favoriteLocations != null) {
				return favoriteLocations;
			}
		} catch (IOException e) {
			log.warn(messages[1], e);
		}
		return new FavoriteLocationsBean();
	}

	/**
	 * Replaces the whole file with the serialized bean on each call.
	 */
	final synchronized void writeToFile(FavoriteLocationsBean locationlist) {
		try {
			String xml = XmlMarshaller.getInstance().toXml(FavoriteLocationsBean.class, locationlist);
			FileUtils.write(new File(AppPaths.INSTANCE.pathToLocationsFile()), xml, Encoding.UTF8.toString());
		} catch (IOException e) {
			log.warn(messages[0], e);
		}
	}

	/**
	 * The instance is built on the first getInstance call; class initialization makes that
	 * creation happen once, even across threads.
	 */
	private static class FavoriteLocationsControllerHolder {
		private static final FavoriteLocationsController instance = new FavoriteLocationsController();
	}
}
