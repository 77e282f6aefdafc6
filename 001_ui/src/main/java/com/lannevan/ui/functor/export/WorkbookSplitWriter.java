/*
 * Writes split entries into a chain of workbooks. Each writer fills its own WorkbookWriter, and
 * once that reports full, it hands this entry and every later one to a new next writer with the
 * next split index. close() saves each workbook in the chain to its file: the first goes to the
 * configured path and later ones put the index before the extension. complete() disposes the
 * workbooks down the chain. getFiles() lists only files resolved by close(), so it is empty until
 * close has run.
 */
package com.lannevan.ui.functor.export;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.functor.model.SplitWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class WorkbookSplitWriter implements SplitWriter {
    private final ExportSettings settings;
    private final WorkbookWriter workbook;
    /**
     * It is 1 for the writer built by the public constructor and one more for each writer after it
     * in the chain.
     */
    private final int splitIndex;

    private WorkbookSplitWriter nextWriter;

    private File outputFile;

    public WorkbookSplitWriter(final ExportSettings settings) {
        this(settings, 1);
    }
    private WorkbookSplitWriter(final ExportSettings settings, final int splitIndex) {
        this.settings = settings;
        this.splitIndex = splitIndex;
        workbook = new WorkbookWriter(settings);
    }

    @Override
    public ExportSettings getContext() {
        return settings;
    }

    @Override
    public void write2(final SplitEntry entry) throws IOException {
        // Entries pass along the nextWriter links to the last writer, so in a chain of three
        // writers each new entry is forwarded twice.
        if (nextWriter != null) {
            nextWriter.write2(entry);
        }
        else if (workbook.isFull()) {
            workbook.close();

            nextWriter = new WorkbookSplitWriter(settings, splitIndex + 1);
            nextWriter.write2(entry);
        }
        else {
            workbook.write(entry);
        }
    }

    @Override
    public List<File> getFiles() {
        final List<File> files = new ArrayList<>();
        if (outputFile != null) {
            files.add(outputFile);
        }
        if (nextWriter != null) {
            files.addAll(nextWriter.getFiles());
        }
        return files;
    }
    @Override
    public void close() throws IOException {
        workbook.close();

        resolveOutputFile();

        // try-with-resources closes the stream even if the write fails; an exception here
        // propagates before later writers in the chain are closed.
        try (FileOutputStream os = new FileOutputStream(outputFile)) {
            workbook.getWorkbook().write(os);
        }

        if (nextWriter != null) {
            nextWriter.close();
        }
    }

    /**
     * Index 1 keeps the configured path, and index 2 of out.xlsx becomes out(2).xlsx in the same
     * directory.
     */
    private void resolveOutputFile() {
        outputFile = settings.getPath2().toFile();

        if (splitIndex > 1) {
            final String filename = outputFile.getName();
            final String extension = FilenameUtils.getExtension(filename);
            final String basename = FilenameUtils.getBaseName(filename);

            outputFile = new File(outputFile.getParentFile(), basename +
                    "(" + splitIndex + ")" + //$NON-NLS-1$ //$NON-NLS-2$
                    (extension == null || extension.isEmpty() ? "" : "." + extension)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public void complete() {
        // Each writer's workbook is disposed before its successor's, following the chain to its
        // end.
        workbook.dispose();

        if (nextWriter != null) {
            nextWriter.complete();
        }
    }
}
