/*
 * Tests that four chart views draw the rows of a data set: counts per level category, one series
 * per file, file names on the severity axis, and one bar column per file. The four entries come
 * from two files and two level categories. They reach each chart through a proxy `DataSet` that
 * answers only `getRows()`. A class-wide Spring context gives the charts a preferences controller
 * through `ApplicationRegistry`. Each test reads the JFreeChart dataset or axis of the chart it
 * builds.
 */
package com.lannevan.ui.table.chart;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.result.LogLevel;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.graph.chart.view.bar.BarChartModel;
import com.lannevan.ui.table.timeseries.TimeSeriesChartModel;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** The chart views draw the rows of their data set: per level category, per file. */
public class ChartModelsTest {

    /**
     * Entries 1 and 3 use this category, so the time series expects a total of 2 for "Errors".
     */
    private static final LogLevelCategory ERRORS = new LogLevelCategory("Errors", "#ff0000");

    /**
     * Entries 2 and 4 use this category, so the time series expects a total of 2 for "Others".
     */
    private static final LogLevelCategory OTHERS = new LogLevelCategory("Others", "#ffffff");

    /**
     * Created once before the tests and closed after them.
     */
    private static AnnotationConfigApplicationContext context;

    private final Display display = Display.getDefault();

    /** Three entries of a.log, one of b.log; two errors. */
    private final List<SplitEntry> entries = Arrays.asList(entry(1, "/logs/a.log", 0, ERRORS),
            entry(2, "/logs/a.log", 40, OTHERS), entry(3, "/logs/b.log", 90, ERRORS), entry(4, "/logs/a.log", 180, OTHERS));

    @Configuration
    static class Beans {

        /**
         * The proxy answers every method returning `UserPreferencesModel` with the same model and
         * every other method with null. A method with a primitive return type would throw
         * NullPointerException.
         */
        @Bean
        UserPreferencesController preferences() {
            UserPreferencesModel preferences = new UserPreferencesModel();
            return (UserPreferencesController) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { UserPreferencesController.class },
                    (proxy, method, args) -> method.getReturnType() == UserPreferencesModel.class ? preferences : null);
        }
    }

    @BeforeClass
    public static void startContext() {
        context = new AnnotationConfigApplicationContext(Beans.class, ApplicationRegistry.class);
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Test
    public void timeSeriesCountsTheEntriesOfEachLevelCategory() {
        // The second constructor argument is null in this test; the plot's dataset is cast to the
        // time-series collection that the test reads.
        TimeSeriesCollection series = (TimeSeriesCollection) new TimeSeriesChartModel(dataSetOf(entries), null).getChart()
                .getXYPlot().getDataset();

        // Each series' item values are summed, so the check holds however the chart buckets the
        // four timestamps (0, 40, 90 and 180 seconds).
        Map<String, Integer> counts = new HashMap<>();
        for (Object each : series.getSeries()) {
            TimeSeries s = (TimeSeries) each;
            counts.put((String) s.getKey(), IntStream.range(0, s.getItemCount()).map(i -> s.getValue(i).intValue()).sum());
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Errors", 2);
        expected.put("Others", 2);
        assertEquals(expected, counts);
    }

    @Test
    public void correlationChartHasASeriesPerFileHoldingItsEntries() {
        // The series keys are full paths, in the order a.log, then b.log.
        TimeSeriesCollection series = (TimeSeriesCollection) new TimeSeriesChartPresenter(null, dataSetOf(entries), null,
                new ResultViewState(DisplayRealm.getRealm(display))).getChart().getXYPlot().getDataset();

        assertEquals(Arrays.asList("/logs/a.log", "/logs/b.log"),
                ((List<?>) series.getSeries()).stream().map(s -> ((TimeSeries) s).getKey()).collect(Collectors.toList()));
        // a.log holds entries 1, 2 and 4, so its series has 3 items; b.log holds only entry 3, so
        // it has 1.
        assertEquals(3, series.getSeries(0).getItemCount());
        assertEquals(1, series.getSeries(1).getItemCount());
    }

    @Test
    public void severityChartNamesItsRowsByFile() {
        // The range axis numbers the file rows from 1. Its tick unit turns 1 into a.log and 2 into
        // b.log, the bare file names without the /logs/ folder.
        NumberAxis rows = (NumberAxis) new SeverityCorrelationChart(null, dataSetOf(entries), null,
                new ResultViewState(DisplayRealm.getRealm(display))).getChart().getXYPlot().getRangeAxis();

        assertEquals("a.log", rows.getTickUnit().valueToString(1));
        assertEquals("b.log", rows.getTickUnit().valueToString(2));
    }

    @Test
    public void barChartHasAColumnPerFile() {
        // The column keys are bare file names, unlike the correlation chart, whose series keys are
        // full paths.
        BarChartModel model = new BarChartModel(dataSetOf(entries));

        assertEquals(Arrays.asList("a.log", "b.log"),
                model.getChart().getCategoryPlot().getDataset().getColumnKeys());
    }

    /**
     * The log level is named after its category and takes the entry id as its last argument. The
     * date is the base time plus `second` seconds, computed in long.
     */
    private static SplitEntry entry(long id, String file, int second, LogLevelCategory category) {
        CacheEntry source = new CacheEntry(new DataUnit(100, file, LocalDataSource.getInstance(), null));
        return SplitEntry.builder(id, "app", source).text("entry " + id)
                .date(new Date(1_710_496_800_000L + second * 1000L))
                .logLevel(new LogLevel(category.getName(), category, null, (int) id)).build();
    }

    /** The window of a data set holding the entries. */
    private static DataSet dataSetOf(List<SplitEntry> entries) {
        // Each row's index is its position in the list, from 0.
        List<TableRow> rows = IntStream.range(0, entries.size()).mapToObj(i -> new TableRow(i, entries.get(i)))
                .collect(Collectors.toList());
        // JDK proxies pass null `args` for no-argument methods, so only a plain `getRows()` call
        // gets the list. Every other call, including `getRows` with arguments, gets null.
        return (DataSet) Proxy.newProxyInstance(DataSet.class.getClassLoader(), new Class<?>[] { DataSet.class },
                (proxy, method, args) -> method.getName().equals("getRows") && args == null ? rows : null);
    }
}
