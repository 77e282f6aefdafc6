/*
 * Lets the user pick a bookmarks file and reads it as UTF-8 lines. Files that VersionHelper flags
 * as unsupported are turned away; the rest are joined into one XML string and unmarshalled into a
 * BookmarkPojo. Imported entries are copied and appended to the shared BookmarkControllerImpl. An
 * incoming tab name that already exists among the current bookmarks is replaced through repeated
 * uniqueTabName calls until the new name clashes neither with existing entries nor with entries
 * already queued. Read failures become an error event and a failed result, an ImportException ends
 * in a warning dialog, and a finished or unreadable import is recorded on the StatusController.
 */
package com.lannevan.ui.handlers;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.charset.Encoding;
import com.lannevan.ui.application.importing.ImportException;
import com.lannevan.ui.application.importing.VersionHelper;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.labels.XmlMarshaller;
import com.lannevan.ui.bookmark.BookmarkControllerImpl;
import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.bookmark2.BookmarkPojo;
import com.lannevan.ui.status2.BookmarkCategory;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.images.FileSeparators;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Imports bookmarks from a file chosen by the user, renaming tabs whose names
 * already exist.
 */
public class ImportBookmarksHandler extends BaseSearchHandler {

	/**
	 * Masked string constants, decoded once at class initialization.
	 */
	private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * Facility logger.
	 */
	private static final Logger LOG = Logger.getLogger(ImportBookmarksHandler.class);

	/**
	 * Events for read failures, completed imports and XML that yields no bookmarks are all
	 * recorded here under BookmarkCategory.IMPORT_BOOKMARKS.
	 */
	private final StatusController statusController = StatusController.getInstance();

	/**
	 * Reverses the character masking applied to the string constants.
	 */
	private static String decode(String encoded) {
		// Each character is XORed with one of five values chosen by its position modulo 5, so
		// positions 0 and 5 both use 49 and position 1 uses 36; the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 49;
				break;
			case 1:
				mask = 36;
				break;
			case 2:
				mask = 18;
				break;
			case 3:
				mask = 52;
				break;
			default:
				mask = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
		// A cancelled dialog gives null, and the command then succeeds without importing; only an
		// IOException from reading the file produces a failed result.
		try {
			String fileName = chooseFile();
			if (fileName != null) {
				importFile(fileName);
			}
		} catch (IOException x) {
			// The exception message is appended to a fixed prefix for the status event, while the
			// full exception goes to the log.
			statusController.recordEvent(Severity.ERROR, BookmarkCategory.IMPORT_BOOKMARKS,
					STRINGS[10] + x.getMessage() + "");
			LOG.error(STRINGS[11], x);
			return OperationResult.failure();
		}
		return OperationResult.success();
	}

	/**
	 * Open file selection dialog, return String or null.
	 */
	private String chooseFile() {
		// The two filter names pair index by index with the two extension patterns; open blocks
		// and returns the chosen path or null.
		FileDialog loadDialog = new FileDialog(WorkbenchUtils.getActiveShell(), SWT.OPEN);
		loadDialog.setText(STRINGS[1]);
		String[] filterNames = { STRINGS[5], STRINGS[4] };
		String[] filterExtensions = { STRINGS[3], STRINGS[2] };
		loadDialog.setFilterNames(filterNames);
		loadDialog.setFilterExtensions(filterExtensions);
		return loadDialog.open();
	}

	private void importFile(String fileName) throws IOException {
		// A blank name is rejected with IllegalArgumentException before any file access;
		// readAllLines throws an IOException when the file cannot be read or is not valid UTF-8.
		Preconditions.checkArgument(StringUtils.isNotBlank(fileName), STRINGS[0]);
		List<String> lines = Files.readAllLines(Paths.get(fileName), Encoding.UTF8.toCharset());
		importLines(fileName, lines);
	}

	private void importLines(String fileName, List<String> lines) {
		try {
			// The version check works on the raw lines before they are joined, so a file flagged
			// as unsupported is never parsed.
			if (!VersionHelper.isUnsupportedVersion(lines)) {
				importBookmarks(fileName, joinLines(lines));
			} else {
				String msg = STRINGS[9];
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), STRINGS[6], msg);
			}
		} catch (ImportException x) {
			String msg = STRINGS[8];
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), STRINGS[7], msg);
		}
	}

	private void importBookmarks(String fileName, String string) {
		BookmarkControllerImpl vm = BookmarkControllerImpl.getInstance();
		XmlMarshaller xmlm = XmlMarshaller.getInstance();
		// A null result from fromXml counts as unreadable input and is reported as an error.
		// Otherwise the entries are merged against the current bookmarks, and the count in the
		// info message covers all imported entries, renamed or not.
		BookmarkPojo bookmarks = xmlm.fromXml(BookmarkPojo.class, string);

		if (bookmarks != null) {
			List<BookmarkEntryPojo> entries = mergeEntries(vm.getBookmarks().getBookmarkEntries(),
					bookmarks.getBookmarkEntries());
			vm.addEntries(entries);
			statusController.recordEvent(Severity.INFO_FEEDBACK, BookmarkCategory.IMPORT_BOOKMARKS,
					STRINGS[13] + entries.size() + STRINGS[12] + fileName);
		} else {
			statusController.recordEvent(Severity.ERROR, BookmarkCategory.IMPORT_BOOKMARKS,
					STRINGS[14]);
		}
	}

	/**
	 * Plays back lines of text adding the contents to buffer followed by a
	 * newline character. This buffer is later interpreted as an xml document.
	 */
	private String joinLines(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// Every line, including the last, is followed by the separator, so the lines "a" and
			// "b" give "a", separator, "b", separator.
			sb.append(line).append(FileSeparators.NEWLINE.get());
		}
		return sb.toString();
	}

	/**
	 * Returns copies of {@code newEntries}, with the tab name of a copy renamed
	 * when it already exists in {@code existingEntries}.
	 */
	protected List<BookmarkEntryPojo> mergeEntries(List<BookmarkEntryPojo> existingEntries,
			List<BookmarkEntryPojo> newEntries) {

		// Whether an entry needs renaming is checked only against existingEntries; listToAppend is
		// consulted only while a replacement name is generated. The incoming entries themselves
		// are never changed, only their copies.
		List<BookmarkEntryPojo> listToAppend = new ArrayList<BookmarkEntryPojo>(newEntries.size());
		for (BookmarkEntryPojo bookmarkEntry : newEntries) {
			// create copy
			BookmarkEntryPojo copy = bookmarkEntry.copy();
			// if tab name exists in existingEntries
			if (containsTab(existingEntries, bookmarkEntry.getTabName())) {
				// rename tab name in copy
				copy.setTabName(renameTab(existingEntries, listToAppend, copy.getTabName()));
			}
			listToAppend.add(copy);
		}
		return listToAppend;
	}

	/**
	 * Generates a tab name that occurs neither in existingEntries nor in
	 * listToAppend.
	 */
	private String renameTab(List<BookmarkEntryPojo> existingEntries, List<BookmarkEntryPojo> listToAppend,
			String tabName) {
		// Recurses until uniqueTabName yields a name found in neither list. Each candidate is
		// derived from the previous one, so names are tried in the order uniqueTabName produces
		// them.
		String newName = uniqueTabName(tabName);
		if (containsTab(existingEntries, newName) || containsTab(listToAppend, newName)) {
			newName = renameTab(existingEntries, listToAppend, newName);
		}
		return newName;
	}

	/**
	 * Performs verbatim matching between candidateName and tab names in
	 * entries.
	 */
	protected boolean containsTab(List<BookmarkEntryPojo> entries, String candidateName) {
		// Matching uses case-sensitive equals. candidateName must be non-null, while an entry with
		// a null tab name never matches.
		for (BookmarkEntryPojo bookmarkEntry : entries) {
			if (candidateName.equals(bookmarkEntry.getTabName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Derives the next candidate tab name from the given name.
	 */
	protected String uniqueTabName(String request) {
		// The pattern is compiled on every call. On a match, group 1 is parsed and incremented, so
		// a captured 2 becomes 3, and the text before the first occurrence of a marker string is
		// kept in front of it. Digits too large for an int raise NumberFormatException, which is
		// logged and handled like a non-match by appending a fixed suffix.
		Pattern p = Pattern.compile(STRINGS[15]);
		Matcher m = p.matcher(request);
		String result;
		if (m.find()) {
			String digits = m.group(1);
			try {
				Integer n = Integer.valueOf(digits);
				String suffix = request.substring(0, request.indexOf(STRINGS[18]));
				result = suffix + STRINGS[17] + (n + 1) + "";
			} catch (NumberFormatException e) {
				LOG.info(e.getMessage(), e);
				result = request + STRINGS[16];
			}
		} else {
			result = request + STRINGS[16];
		}
		return result;
	}

}
