/*
 * Builds clipboard text from selected items, with one overload per item type. Each call appends
 * one line and returns the builder for chaining; toString gives everything collected so far.
 */
package com.lannevan.ui.labels;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.bookmark2.BookmarkEntryModel;
import com.lannevan.ui.i.b.HistoryEntryModel;
import com.lannevan.ui.images.FileSeparators;
import com.lannevan.ui.status3.StatusEntry;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects the selected rows of a table or tree as clipboard text: one line per item, fields separated by tabs.
 */
public class ClipboardBuilder {

    private static final String FIELD_SEPARATOR = "\t";

    /**
     * Grows with every appended line and is never cleared.
     */
    private final StringBuilder text = new StringBuilder();

    public ClipboardBuilder add(DataSource source) {
        return line(source.getDescription());
    }

    public ClipboardBuilder append(DataSource source) {
        return add(source);
    }

    public ClipboardBuilder append(HistoryEntryModel entry) {
        // A missing last-run date becomes an empty field rather than failing.
        return line(entry.getName(), entry.getProfileName(), entry.getType(),
                DateFormatter.Formats.format(entry.getLastRun()));
    }

    public ClipboardBuilder append(StatusEntry entry) {
        return line(DateFormatter.Formats.format(entry.getDate()), String.valueOf(entry.getLevel()),
                entry.getTitle(), entry.getText());
    }

    public ClipboardBuilder append(BookmarkEntryModel entry) {
        return line(entry.getTabName(), entry.getProfileName(), entry.getType());
    }

    public ClipboardBuilder append(FileSystemPath path) {
        return line(path.getPath());
    }

    public ClipboardBuilder append(ResultEntry entry) {
        return line(entry.getText());
    }

    /**
     * Only fields after the first get a leading tab, and null fields become empty, so columns stay
     * aligned. For example, ("a", null, "c") gives "a", tab, tab, "c" and then the newline from
     * FileSeparators.
     */
    private ClipboardBuilder line(String... fields) {
        for (int i = 0; i < fields.length; i++) {
            text.append(i == 0 ? "" : FIELD_SEPARATOR).append(StringUtils.defaultString(fields[i]));
        }
        text.append(FileSeparators.NEWLINE.get());
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
