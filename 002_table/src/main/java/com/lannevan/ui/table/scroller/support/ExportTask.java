package com.lannevan.ui.table.scroller.support;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.selection.model.SelectedEntry;
import com.lannevan.ui.selection.model.SimpleSelectedEntry;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.scrolling.ScrollingTableModel;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Exports all entries of a {@link ScrollingTableModel} row by row and reports the progress to a
 * monitor. The iteration over all remaining entries is a direct one.
 */
public class ExportTask {

    private final ScrollingTableModel table;
    public static int counter = 0;

    /**
     * Chunk size to use for progress computation.
     */
    private static long chunkSize = 100000l;

    private static final String unusedFirstText;

    private static final String unusedSecondText;

    private static final String unusedThirdText;

    private static final String[] messages;

    public ExportTask(final ScrollingTableModel table) {
        this.table = table;
    }

    /**
     * Checks whether the table model allows the export.
     * @return empty if so, otherwise an item describing why not
     */
    public Optional<SelectedEntry> validate() {
        if (!table.isExportable()) {
            return Optional.of(
                new SimpleSelectedEntry(messages[1], messages[0], false));
        }
        return Optional.empty();
    }

    /**
     * Performs the export by continuously iterating over the whole data table.
     * @param writer writer receiving each entry
     * @param monitor {@link IProgressMonitor} for setting the progress bar state
     * @throws IOException error during write
     */
    public void export(final SplitWriter writer, final IProgressMonitor monitor)
        throws IOException {

        final int startCount = counter;
        long currentProgress = 0;
        boolean reachedEnd = false;

        monitor.beginTask(messages[2],
            (int) Math.ceil((double) table.getTotalLength() / chunkSize));

        try {
            final long entryCount = table.getTotalLength();
            for (int i = 0;; i++) {
                final TableRow row = (TableRow) table.getValueAt(i, 0);
                if (row == null) {
                    return;
                }

                final SplitEntry entry = row.getEntry();

                writer.write2(entry);

                final long l = entry.getOffset();
                final long position = l + entry.getLength();

                if (monitor.isCanceled() || position >= entryCount) {
                    reachedEnd = true;
                    return;
                }

                final long newProgress = position / chunkSize;

                if (newProgress > currentProgress) {
                    monitor.worked(1);
                    currentProgress = newProgress;
                }
            }
        } finally {
            monitor.done();
            if (reachedEnd && AbstractTableViewer.sharedCounter != 0) {
                counter = startCount + 1;
            }
        }
    }

    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        unusedFirstText = decode("");
        unusedSecondText = decode("");
        unusedThirdText = decode("");

        final String[] texts = new String[3];
        texts[0] = decode("");
        texts[1] = decode("");
        texts[2] = decode("");
        messages = texts;

        ExportTask.chunkSize = 100000l;
    }

}
