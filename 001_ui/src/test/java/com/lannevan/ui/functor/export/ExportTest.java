/*
 * Exports three fixed entries from a search tab by running an ExportTask with a workbook or text
 * split writer, then checks the files written. The spreadsheet test checks the header, the rows
 * and highlighting, and another test checks row-limit splitting into numbered files. The text
 * tests check one line per entry and an empty file when there are no entries. A last test checks
 * which match positions SearchHighlighter returns. Each tab comes from SearchTabs.newTab inside
 * SearchTabs.inRealm, filtering for "failed". Its result set is a ResultCollector over a fixed
 * list whose export hands each entry to the writer's write2.
 */
package com.lannevan.ui.functor.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.SearchTabs;
import com.lannevan.ui.functor.model.ExportTask;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.model.ResultsListener;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.handlers.confirm.ConfirmContent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The results of a search tab exported the way SaveHandler starts it: an ExportTask over the tab's result set. */
public class ExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void registerDefaults() {
        // Runs once before any test, ahead of the tab creation through SearchTabs.newTab.
        SearchTabs.registerDefaults();
    }

    /**
     * Three entries an hour apart; only the second contains "failed", the tab's filter text.
     */
    private final List<SplitEntry> entries = Arrays.asList(entry(1, "2024-03-15 10:00:00 INFO order 1 placed"),
            entry(2, "2024-03-15 11:00:00 ERROR order 2 failed"), entry(3, "2024-03-15 12:00:00 INFO order 3 shipped"));

    @Test
    public void spreadsheetHoldsTheEntriesRowByRow() throws Exception {
        Path path = folder.getRoot().toPath().resolve("results.xlsx");
        List<File> files = inTab(tab -> {
            // EXCEL2007 makes the xlsx format, matching the file's extension.
            ExportSettings settings = new ExportSettings(tab, SpreadsheetVersion.EXCEL2007, path, null);
            // With the summary off, the first sheet holds only the header row and the entry rows
            // checked below.
            settings.setShowSummary(false);
            return export(tab, new WorkbookSplitWriter(settings));
        });

        assertEquals(Arrays.asList(path.toFile()), files);
        try (Workbook workbook = WorkbookFactory.create(path.toFile())) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals(Arrays.asList("Date", "Host", "Path", "Text"), texts(sheet.getRow(0)));
            List<String> rows = new ArrayList<>();
            // Row 0 is the header and getLastRowNum is the zero-based index of the last row, so
            // three entries give rows 1 to 3.
            for (int index = 1; index <= sheet.getLastRowNum(); index++) {
                Row row = sheet.getRow(index);
                // The date cell is compared in milliseconds, together with the text in column 3.
                rows.add(row.getCell(0).getDateCellValue().getTime() + " " + row.getCell(3).getStringCellValue());
            }
            assertEquals(Arrays.asList(entries.get(0).getDate().getTime() + " " + entries.get(0).getText(),
                    entries.get(1).getDate().getTime() + " " + entries.get(1).getText(),
                    entries.get(2).getDate().getTime() + " " + entries.get(2).getText()), rows);
            // the match of the tab's filter is highlighted, the other texts are plain
            assertTrue(((XSSFRichTextString) sheet.getRow(2).getCell(3).getRichStringCellValue()).numFormattingRuns() > 0);
            // Row 1 is the first entry, which has no "failed", so it has no formatting runs; row 2
            // holds "ERROR order 2 failed".
            assertEquals(0, ((XSSFRichTextString) sheet.getRow(1).getCell(3).getRichStringCellValue()).numFormattingRuns());
        }
    }

    @Test
    public void spreadsheetRowLimitSplitsIntoNumberedWorkbooks() throws Exception {
        Path path = folder.getRoot().toPath().resolve("results.xls");
        List<File> files = inTab(tab -> {
            ExportSettings settings = new ExportSettings(tab, SpreadsheetVersion.EXCEL97, path, null);
            settings.setShowSummary(false);
            // Two entries per workbook. Three entries give a first file with a header and 2 rows
            // (last row index 2) and a second file with a header and 1 row (last row index 1).
            settings.setRowLimit(2);
            return export(tab, new WorkbookSplitWriter(settings));
        });

        // The second workbook takes the first file's name with "(2)" before the extension, in the
        // same folder.
        assertEquals(Arrays.asList(path.toFile(), new File(folder.getRoot(), "results(2).xls")), files);
        try (Workbook first = WorkbookFactory.create(files.get(0)); Workbook second = WorkbookFactory.create(files.get(1))) {
            assertEquals(2, first.getSheetAt(0).getLastRowNum());
            assertEquals(1, second.getSheetAt(0).getLastRowNum());
            // The third entry is the only row of the second workbook.
            assertEquals(entries.get(2).getText(), second.getSheetAt(0).getRow(1).getCell(3).getStringCellValue());
        }
    }

    @Test
    public void textFileHoldsOneLinePerEntry() throws Exception {
        Path path = folder.getRoot().toPath().resolve("results.txt");
        List<File> files = inTab(tab -> {
            SplitSettings settings = new SplitSettings(tab, path, null);
            settings.setShowSummary(false);
            return export(tab, new TextSplitWriter(settings));
        });

        assertEquals(Arrays.asList(path.toFile()), files);
        // Each entry's text on its own line, in the order the result set exports them.
        assertEquals(Arrays.asList(entries.get(0).getText(), entries.get(1).getText(), entries.get(2).getText()),
                Files.readAllLines(path));
    }

    @Test
    public void textExportOfNoEntriesIsAnEmptyFile() throws Exception {
        Path path = folder.getRoot().toPath().resolve("none.txt");
        List<File> files = SearchTabs.inRealm(() -> {
            TabItemSearchModel tab = SearchTabs.newTab("orders", "failed");
            // An empty result set: the writer gets no entries, and the file still exists with zero
            // bytes.
            tab.getFilterModel().setResultSet(resultsOf(Collections.emptyList()));
            return export(tab, new TextSplitWriter(new SplitSettings(tab, path, null)));
        });

        assertEquals(Arrays.asList(path.toFile()), files);
        assertEquals(0, Files.size(path));
    }

    @Test
    public void searchMatchesBeforeAndAfterTheCurrentHitAreHighlighted() throws Exception {
        List<Integer> starts = SearchTabs.inRealm(() -> {
            SplitSettings settings = new SplitSettings(SearchTabs.newTab("orders", "failed"), folder.getRoot().toPath(), null);
            // The summary's search text "ab" is what the highlighter looks for.
            settings.getSummary().get().getSettings().setText("ab");
            return new SearchHighlighter(settings.getViewHandler().get(), settings.getSummary().get().getSettings())
                    .getStyleRangesWithin("ab ab ab ab", 3, 2).stream().map(range -> range.start).collect(Collectors.toList());
        });

        // "ab" occurs at 0, 3, 6 and 9; the one at offset 3, given by the arguments 3 and 2, is
        // missing from the ranges, while the matches before and after it remain.
        assertEquals(Arrays.asList(0, 6, 9), starts);
    }

    private static SplitEntry entry(int id, String text) {
        // Each id adds one hour (3600000 ms, multiplied as a long) to a fixed base, so the dates
        // rise in id order.
        return SplitEntry.builder(id, "app", null).text(text).date(new Date(1710496800000L + id * 3600_000L)).build();
    }

    private static List<String> texts(Row row) {
        List<String> texts = new ArrayList<>();
        // Each header cell is read as a string, in column order.
        row.forEach(cell -> texts.add(cell.getStringCellValue()));
        return texts;
    }

    private static List<File> export(TabItemSearchModel tab, SplitWriter writer) {
        // Runs synchronously on this thread with a monitor that reports nothing; the writer then
        // lists the files it wrote.
        new ExportTask(writer, tab.getDetailModel(), new NullProgressMonitor()).run();
        return writer.getFiles();
    }

    /**
     * Lets the test bodies throw checked exceptions from inside inRealm.
     */
    private interface TabBody {
        List<File> run(TabItemSearchModel tab) throws Exception;
    }

    /** A search tab filtering for "failed" whose result set holds the entries. */
    private List<File> inTab(TabBody body) throws Exception {
        return SearchTabs.inRealm(() -> {
            TabItemSearchModel tab = SearchTabs.newTab("orders", "failed");
            tab.getFilterModel().setResultSet(resultsOf(entries));
            return body.run(tab);
        });
    }

    /** The result set the table service of 002_table gives a tab, here over a fixed list. */
    private static ResultCollector resultsOf(List<SplitEntry> entries) {
        // Only getCount and export act; the listener, adding and clearing methods do nothing, so
        // the set always stays the given list.
        return new ResultCollector() {
            public int getCount() { return entries.size(); }
            public void addListener(ResultsListener listener) { }
            public void removeListener(ResultsListener listener) { }
            public void clear() { }
            public void addEntries(Collection<ResultEntry> added) { }
            public Optional<ConfirmContent> getStatus() { return Optional.empty(); }
            public void dispose() { }

            // Hands the entries to the writer in list order, which is the row and line order the
            // tests check.
            public void export(SplitWriter writer, IProgressMonitor monitor) throws IOException {
                for (SplitEntry entry : entries) {
                    writer.write2(entry);
                }
            }
        };
    }
}
