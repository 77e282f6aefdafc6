/*
 * Saves a DesktopPojo as UTF-8 XML in the desktop folder. It marshals the pojo first, then, under
 * a class-wide lock, creates the folder if it is missing and writes the file at the path
 * DesktopFilePaths builds from the given name. Each caught failure goes through failWrite, which
 * logs it, records an ERROR SAVE_VIEW event and throws ViewException.
 */
package com.lannevan.ui.desktop;

import static com.lannevan.core.api.status.Severity.ERROR;
import static com.lannevan.core.charset.Encoding.UTF8;
import static com.lannevan.ui.status2.BookmarkCategory.SAVE_VIEW;

import com.lannevan.core.api.DesktopStorageException;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.labels.XmlMarshaller;
import com.lannevan.ui.debug.DesktopPojo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

class DesktopWriter {

	private static final Logger log = Logger.getLogger(DesktopWriter.class);

	void saveDesktop(final DesktopPojo desktopPojo, final String viewFilePath) throws ViewException {
		try {
			log.debug(messages[3] + viewFilePath);
			// Marshalling happens outside the lock, so only folder creation and the file write are
			// serialised between concurrent saves in this JVM.
			final String xml = XmlMarshaller.getInstance().toXml(DesktopPojo.class, desktopPojo);
			synchronized (DesktopWriter.class) {
				ensureDesktopFolder(viewFilePath);
				writeFile(Paths.get(DesktopFilePaths.desktopFilePath(viewFilePath)), xml);
			}
		} catch (final DesktopStorageException e) {
			failWrite(String.format(messages[2], viewFilePath, e.getMessage()), e);
		}
	}

	private void ensureDesktopFolder(final String viewName) throws ViewException {
		final Path path = Paths.get(AppPaths.INSTANCE.pathToDesktopFolder());
		// The existence check and creation both run inside saveDesktop's lock, so two saves
		// through this class cannot both try to create the folder.
		if (Files.exists(path)) {
			return;
		}
		try {
			// Files.createDirectory creates only the last path element, so a missing parent folder
			// raises an IOException and the save fails.
			Files.createDirectory(path);
		} catch (final IOException e) {
			failWrite(String.format(messages[4], path.toString(), viewName, e.getMessage()), e);
		}
	}

	private void writeFile(final Path path, final String xml) throws ViewException {
		try {
			FileUtils.write(path.toFile(), xml, UTF8.toString());
			log.debug(messages[0]);
		} catch (final IOException e) {
			failWrite(String.format(messages[1], path.toString()), e);
		}
	}

	/**
	 * Always throws, so callers need no return statement after calling it.
	 */
	private void failWrite(final String error, final Exception e) throws ViewException {
		log.error(error, e);
		StatusController.getInstance().recordEvent(ERROR, SAVE_VIEW, error);
		throw new ViewException(error, e);
	}

	/**
	 * Index 3 is the debug prefix before a save, 0 the debug line after a write, 1 a write
	 * failure, 2 a storage failure and 4 a folder creation failure.
	 */
	private static final String[] messages = Arrays.stream(new String[] { "", // 0
			"", // 1
			"", // 2
			"", // 3
			"" // 4
	}).map(new Transform()).toArray(String[]::new);

	/**
	 * Character i is XORed with encoding[i % 5], and the result is interned.
	 */
	private static final class Transform implements Function<String, String> {
		@Override
		public String apply(final String string) {
			final char[] chars = string.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ encoding[i % encoding.length]);
			}
			return new String(chars).intern();
		}

		private static final int[] encoding = { 16, 72, 85, 79, 121 };
	}
}
