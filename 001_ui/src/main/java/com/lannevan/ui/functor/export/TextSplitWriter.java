/*
 * Writes split entries as trimmed text lines into one or more files, starting a new file once the
 * current one holds getSplitRows() lines. The first file uses the configured path unchanged, and
 * each later one inserts a part number before the extension. Every file opened is recorded for
 * getFiles(). close() ends the current file and also runs inside write2 on rollover, so callers
 * must call it after the last entry for that file to be flushed; complete() does nothing.
 */
package com.lannevan.ui.functor.export;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.functor.model.SearchTabContext;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.images.FileSeparators;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class TextSplitWriter implements SplitWriter {
    private final SplitSettings settings;
    private final List<File> files = new ArrayList<>();

    private BufferedWriter writer;
    private int partIndex;
    private int rowCount;

    public TextSplitWriter(final SplitSettings settings) {
        this.settings = settings;
    }

    @Override
    public SearchTabContext getContext() {
        return settings;
    }

    @Override
    public void write2(final SplitEntry entry) throws IOException {
        // Reaching the limit closes the file and resets rowCount, so the entry opens the next
        // part: with a limit of 2, entries 1 and 2 go to the first file and entry 3 opens part
        // (2).
        if (rowCount >= settings.getSplitRows()) {
            close();
        }

        if (writer == null) {
            final Path path = nextPath();
            writer = Files.newBufferedWriter(path);
            files.add(path.toFile());
        }

        writer.append(entry.getText().trim()).append(FileSeparators.NEWLINE.get());
        rowCount++;
    }

    /**
     * Part 1 is the configured path itself; part 3 of report.txt is report(3).txt in the same
     * directory, and a name without an extension gets no dot.
     */
    private Path nextPath() {
        partIndex++;

        if (partIndex == 1) {
            return settings.getPath2();
        }

        final String filename = settings.getPath2().getFileName().toString();
        final String extension = FilenameUtils.getExtension(filename);
        final String basename = FilenameUtils.getBaseName(filename);

        return settings.getPath2().getParent().resolve(basename +
                "(" + partIndex + ")" + //$NON-NLS-1$ //$NON-NLS-2$
                (extension == null || extension.isEmpty() ? "" : "." + extension)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void close() throws IOException {
        // with no entries at all, the export is an empty file, as a workbook export is one without rows
        if (writer == null && files.isEmpty()) {
            final Path path = nextPath();
            writer = Files.newBufferedWriter(path);
            files.add(path.toFile());
        }
        if (writer != null)
            writer.close();
        // Clearing writer and rowCount lets the next write2 open a new part, and it makes a
        // repeated close() do nothing once a file exists.
        writer = null;
        rowCount = 0;
    }

    @Override
    public void complete() {
    }

    @Override
    public List<File> getFiles() {
        return files;
    }
}
