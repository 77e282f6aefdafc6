/*
 * Reads a saved desktop file as UTF-8 text and unmarshals it into a DesktopPojo through the shared
 * XmlMarshaller. A read failure is not thrown to the caller. Instead it is logged and recorded as
 * a WARN LOAD_VIEW event, and an empty string is handed to the unmarshaller.
 */
package com.lannevan.ui.desktop;

import static com.lannevan.core.charset.Encoding.UTF8;
import static com.lannevan.ui.status2.BookmarkCategory.LOAD_VIEW;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.labels.XmlMarshaller;
import com.lannevan.ui.debug.DesktopPojo;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

class DesktopLoader {

	private static final Logger log = Logger.getLogger(DesktopLoader.class);
	/**
	 * Mapped once at class load through Transform and then used as a format template with the file
	 * path as its argument.
	 */
	private static final String readErrorMessage = new Transform().apply("");

	DesktopPojo loadDesktop(final String viewFilePath) {
		return XmlMarshaller.getInstance().fromXml(DesktopPojo.class, readFile(viewFilePath));
	}

	private String readFile(final String viewFilePath) {
		try {
			return FileUtils.readFileToString(new File(viewFilePath), UTF8.toString());
		} catch (final IOException e) {
			final String errorMessage = String.format(readErrorMessage, viewFilePath);
			log.error(errorMessage, e);
			StatusController.getInstance().recordEvent(Severity.WARN, LOAD_VIEW, errorMessage);
		}
		return "";
	}

	/**
	 * Each character i is XORed with encoding[i % 5] and the result is interned.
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

		private static final int[] encoding = { 65, 37, 71, 112, 74 };
	}

}
