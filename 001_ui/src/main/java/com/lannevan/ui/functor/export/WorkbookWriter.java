/*
 * Builds one workbook for a spreadsheet export and writes its single sheet. The constructor writes
 * the header row and sets the styles. The caller then calls write once per entry while isFull is
 * false, then close to set column widths, and finally dispose. The text column is made from
 * MultiPartTextFactory segments, with their style ranges plus any search highlights applied as
 * rich text.
 */
package com.lannevan.ui.functor.export;

import com.lannevan.core.api.profile.DataOrigin;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.events.MultiPartTextFactory;
import com.lannevan.ui.events.SegmentList;
import com.lannevan.ui.spreadsheet.CellStyleFactory;
import com.lannevan.ui.spreadsheet.RichTextFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.custom.StyleRange;

/**
 * Writes entries into one sheet of a workbook: a header row, then one row per entry (date, host, path, text) with
 * the filter and search matches of the tab highlighted, up to the row limit of the settings.
 */
class WorkbookWriter {
    /**
     * Column order is shared by HEADERS, WIDTHS and the cells created in write.
     */
    private static final String[] HEADERS = { "Date", "Host", "Path", "Text" };
    /**
     * Widths are in characters; close multiplies them by 256 because POI column widths are in
     * 1/256 of a character.
     */
    private static final int[] WIDTHS = { 20, 16, 40, 120 };
    /**
     * Any leading run of these characters is stripped from the text when the setting asks for it.
     */
    private static final String FORMULA_CHARS = "=+-@";

    private final ExportSettings settings;
    private final Workbook workbook;
    private final Sheet sheet;
    private final CellStyle textStyle;
    private final CellStyle dateStyle;
    private final SearchHighlighter highlighter;
    private int nextRow;
    private boolean closed;

    WorkbookWriter(final ExportSettings settings) {
        this.settings = settings;
        // EXCEL2007 gets an .xlsx (XSSF) workbook; any other version gets an .xls (HSSF) one.
        workbook = settings.getVersion() == SpreadsheetVersion.EXCEL2007 ? new XSSFWorkbook() : new HSSFWorkbook();
        sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(settings.getDisplayName()));
        // Highlighting needs both a view handler and a summary. Otherwise the highlighter is null
        // and only the segment styles are used.
        highlighter = settings.getViewHandler().isPresent() && settings.getSummary().isPresent()
                ? new SearchHighlighter(settings.getViewHandler().get(), settings.getSummary().get().getSettings()) : null;

        final CellStyleFactory styles = new CellStyleFactory(workbook);
        textStyle = settings.isWrapText() ? styles.createWrappedStyle(IndexedColors.GREY_25_PERCENT)
                : styles.createBorderedStyle(IndexedColors.GREY_25_PERCENT);
        dateStyle = styles.createBorderedStyle(IndexedColors.GREY_25_PERCENT);
        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        final CellStyle headerStyle = styles.createFilledStyle(IndexedColors.GREY_25_PERCENT, IndexedColors.GREY_50_PERCENT);
        headerStyle.setFont(styles.createBoldFont(IndexedColors.BLACK));

        // The start row is used as a 1-based row number, so the header goes at index startRow - 1.
        // With start row 1, the header is at index 0 and the first entry at index 1.
        nextRow = settings.getStartRow();
        final Row header = sheet.createRow(nextRow - 1);
        for (int column = 0; column < HEADERS.length; column++) {
            final Cell cell = header.createCell(column);
            cell.setCellValue(HEADERS[column]);
            cell.setCellStyle(headerStyle);
        }
        if (settings.isFreezeHeader()) {
            // Freezes every row above the first entry row, which includes the header and any blank
            // rows above it.
            sheet.createFreezePane(0, nextRow);
        }
    }

    Workbook getWorkbook() {
        return workbook;
    }

    /**
     * Counts data rows as nextRow - startRow. With start 1 and limit 3, the writer is full after
     * three writes (nextRow 4). It is also full once nextRow passes the version's last row index.
     * write does not check this itself.
     */
    boolean isFull() {
        return nextRow - settings.getStartRow() >= settings.getRowLimit()
                || nextRow > settings.getVersion().getLastRowIndex();
    }

    void write(final SplitEntry entry) {
        final Row row = sheet.createRow(nextRow++);
        final Cell date = row.createCell(0);
        date.setCellStyle(dateStyle);
        // A null date leaves the date cell blank but styled.
        if (entry.getDate() != null) {
            date.setCellValue(entry.getDate());
        }
        final DataOrigin origin = entry.getOrigin();
        setText(row.createCell(1), origin == null || origin.getHost() == null ? "" : origin.getHost().getDescription());
        setText(row.createCell(2), origin == null ? "" : origin.getPath());
        final Cell text = row.createCell(3);
        text.setCellStyle(textStyle);
        text.setCellValue(createText(entry.getText()));
    }

    private void setText(final Cell cell, final String value) {
        cell.setCellStyle(textStyle);
        // StringUtils.left returns null for null, so the path cell can end up with a null value.
        cell.setCellValue(StringUtils.left(value, settings.getMaxTextLength()));
    }

    private RichTextString createText(final String entryText) {
        // Null text becomes "" and is trimmed. Stripping then removes the whole leading run; for
        // example "=+SUM(A1)" becomes "SUM(A1)".
        String plain = StringUtils.defaultString(entryText).trim();
        if (settings.isStripFormulas()) {
            plain = StringUtils.stripStart(plain, FORMULA_CHARS);
        }
        final SegmentList segments = MultiPartTextFactory.getInstance().create(plain, settings.getXmlPreferences());
        // Truncation comes after pretty-printing, so segment ranges can run past the text kept.
        // The highlighter works on the truncated text.
        final String text = StringUtils.left(segments.toString(), settings.getMaxTextLength());

        final List<StyleRange> ranges = new ArrayList<>();
        if (segments.hasStyleRanges()) {
            ranges.addAll(segments.getStyleRanges());
        }
        if (highlighter != null) {
            ranges.addAll(highlighter.getStyleRanges(text));
        }
        final int length = text.length();
        // Drops empty ranges and ranges that end past the text. With length 10, a range at 8 with
        // length 5 ends at 13 and is dropped.
        ranges.removeIf(range -> range.length <= 0 || range.start + range.length > length);
        return RichTextFactory.getInstance().createStyledRichText(workbook, text, ranges);
    }

    /** Finishes the sheet; the workbook stays open until dispose. */
    void close() {
        // The guard makes close idempotent, so the widths are set only once.
        if (closed) {
            return;
        }
        closed = true;
        for (int column = 0; column < HEADERS.length; column++) {
            // Auto-size measures the cells already written, so it must run after the last write.
            if (settings.isAutoSize()) {
                sheet.autoSizeColumn(column);
            }
            else {
                sheet.setColumnWidth(column, WIDTHS[column] * 256);
            }
        }
    }

    /**
     * Closes the workbook without writing it anywhere; the caller must save getWorkbook() first.
     * An IOException on close is ignored.
     */
    void dispose() {
        try {
            workbook.close();
        }
        catch (final IOException e) {
            // nothing is left to write
        }
    }
}
