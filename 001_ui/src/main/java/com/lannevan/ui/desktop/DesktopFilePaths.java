/*
 * Builds a view's file path from the desktop folder, the system file separator, the view name and
 * the XML suffix, in that order.
 */
package com.lannevan.ui.desktop;

import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.FileSeparators;
import com.lannevan.ui.images.FileSuffixes;

class DesktopFilePaths {

	static String desktopFilePath(String viewName) {
		return AppPaths.INSTANCE.pathToDesktopFolder() + FileSeparators.SYSTEM_FILE_SEPARATOR.get() + viewName
				+ FileSuffixes.XML_FILE_SUFFIX.get();
	}
}
