/*
 * Plots timestamped log entries over time, one series per log-level category, on banded background
 * intervals. setEntries keeps each timestamped entry in a list and widens minTime and maxTime,
 * then rebuildSeries recomputes the bucket count, regroups every stored entry into
 * ResultTimeSeries objects and swaps them into the dataset. The list and the time bounds share the
 * entries lock. refresh must clear before adding, since setEntries only appends. Entries without a
 * timestamp are skipped with a single status warning.
 */
package com.lannevan.ui.table.timeseries;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.feedback.FeedbackKind;
import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.chart.view.ChartDataSource;
import com.lannevan.ui.table.chart.view.SplitEntries;
import com.lannevan.ui.table.chart.SeriesRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;

/**
 * Time series chart model.
 */
public class TimeSeriesChartModel implements ChartDataSource {
  
  // Maximum number of buckets
  private static final long MAX_BUCKETS = 50;
  
  // Colors for banding
  private static final Color ODD_BAND = new Color(0xee, 0xee, 0xee);
  private static final Color EVEN_BAND = new Color(0xe2, 0xe2, 0xe2);
  
  // Chart
  protected final JFreeChart chart;

  // Renderer
  protected SeriesRenderer renderer;
  
  // Chart data set
  protected TimeSeriesCollection dataset;
  
  // Chart rendering data source
  private final DataSet source;
  
  // Chart plot
  private XYPlot plot;
  
  // Status manager
  private final StatusController status;
  
  // Search model for feedback
  private final TabItemSearchModel searchModel;
  
  // Has the warning been shown?
  private boolean warned;
  
  // Series min, max
  private long minTime = Long.MAX_VALUE;
  /**
   * Sentinels chosen so the first timestamp replaces both bounds through Math.min and Math.max.
   */
  private long maxTime = -1;
  
  private final List<ResultEntry> entries = new ArrayList<>();
  
  /**
   * Construct time series chart model.
   *
   * @param source Data source
   * @param searchModel search model
   */
  public TimeSeriesChartModel(final DataSet source,
                              final TabItemSearchModel searchModel) {
    // The dataset must exist before createChart, which binds the chart and renderer to it;
    // createChart also sets plot, which configureLegend needs.
    this.source = source;
    this.searchModel = searchModel;
    
    status = StatusController.getInstance();
    
    dataset = new TimeSeriesCollection();

    chart = createChart();
    configureLegend();
    
    refresh();
  }
  
  private JFreeChart createChart() {
    final JFreeChart chart = ChartFactory.createTimeSeriesChart("",
        "", labels[2], dataset, true, true, false);
    chart.setBorderVisible(false);
    chart.setAntiAlias(true);
    chart.setTextAntiAlias(true);
    chart.setBackgroundPaint(Color.WHITE);

    renderer = new SeriesRenderer(dataset, true, true);
    renderer.setBaseShapesVisible(true);
    renderer.setBaseShapesFilled(true);
    renderer.setHighlighted(true);
    renderer.setBaseToolTipGenerator(new TimeSeriesToolTipGenerator());
    
    plot = chart.getXYPlot();
    plot.setRenderer(renderer);
    plot.setOutlineVisible(false);
    plot.setBackgroundPaint(Color.WHITE);
    plot.setDomainCrosshairVisible(true);
    plot.setRangeCrosshairVisible(true);
    plot.setRangeCrosshairPaint(Color.BLUE);
    plot.setDomainCrosshairPaint(Color.BLUE);
    
    final NumberAxis va = (NumberAxis)plot.getRangeAxis();
    va.setLabelFont(new Font(labels[1], Font.PLAIN, 12));
    va.setVisible(true);
    va.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    // Counts are whole numbers, so ticks are integers and the axis always starts at zero.
    va.setAutoRangeIncludesZero(true);
    
    return chart;
  }
  
  private void configureLegend() {
    final LegendTitle legend = chart.getLegend();
    legend.setFrame(new BlockBorder(0.1, 0, 0, 0, Color.BLACK));
    legend.setBackgroundPaint(Color.WHITE);
    legend.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
    
    final BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
        BasicStroke.JOIN_BEVEL);
    
    final LegendItemCollection lc = new LegendItemCollection();
    // Legend shapes are a diagonal cross, an up-triangle and an 8-unit circle centred on the
    // origin, paired with red, orange and gray.
    lc.add(new LegendItem(labels[5], null, null, null, ShapeUtilities
        .createDiagonalCross(3, 1), Color.RED, stroke, Color.RED));
    lc.add(new LegendItem(labels[4], null, null, null, ShapeUtilities
        .createUpTriangle(4), Color.ORANGE, stroke, Color.ORANGE));
    lc.add(new LegendItem(labels[3], null, null, null, new Ellipse2D.Double(-4,
        -4, 8, 8), Color.GRAY, stroke, Color.GRAY));
    
    plot.setFixedLegendItems(lc);
  }

  @Override
  public JFreeChart getChart() {
    return chart;
  }

  @Override
  public void refresh() {
    // Clear all entries
    clearEntries();

    // Refresh series collection
    setEntries(SplitEntries.collectEntries(source));
  }
  
  @Override
  public void setEntries(final List<SplitEntry> list) {
    synchronized (entries) {
      for (final SplitEntry e : list) {
        // Entries without a time cannot be placed on the axis, so they are dropped rather than
        // added to the list.
        if (e.getTimestamp() == null) {
          warnMissingTime();
          continue;
        }
        
        final long time = e.getTimestamp().getTime();
        
        minTime = Math.min(minTime, time);
        maxTime = Math.max(maxTime, time);
        
        entries.add(e);
      }
    }

    // The series are rebuilt from the whole stored list, not only the entries just added.
    rebuildSeries();
  }

  protected void warnMissingTime() {
    // Issue a warning: times series will not be displayed for lines
    // without time data
    if (!warned) {
      status.report(FeedbackKind.WARN, searchModel, labels[0]);
      // warned is never reset, so at most one warning is shown per model, even across refreshes.
      warned = true;
    }
  }
  
  /**
   * Returns a bucket count, not a width. A span under 1000 ms gives 1; 20000 ms gives 20000 / 1000
   * = 20; 120000 ms gives 120, capped to 50.
   */
  private long computeBucketSize() {
    final long diff = maxTime - minTime;
    if (diff < 1000) {
      // Less than 1 second
      return 1;
    } else {
      // At most MAX_BUCKETS steps
      if ((diff / 1000) < MAX_BUCKETS) {
        // One second per bucket
        return diff / 1000;
      } else {
        return MAX_BUCKETS;
      }
    }
  }
  
  private void rebuildSeries() {
    // Each category gets its own series, created on first use with the shared time bounds and
    // bucket count.
    final Map<LogLevelCategory, ResultTimeSeries> series = new HashMap<>();
    
    final long nBuckets;
    synchronized (entries) {
      nBuckets = computeBucketSize();
      
      for (final ResultEntry e : entries) {
        final LogLevelCategory c = e.getLogLevel().getCategory();
        ResultTimeSeries s = series.get(c);
        if (s == null) {
          s = new ResultTimeSeries(c, minTime, maxTime, nBuckets);
          series.put(c, s);
        }
        
        s.addEntry(e);
      }
    }

    // Prepare chart series collection
    synchronized (chart) {
      // Notification is off while series are swapped, so listeners see one change instead of one
      // per series.
      chart.setNotify(false);
      dataset.setNotify(false);
      dataset.removeAllSeries();

      for (final ResultTimeSeries s : series.values()) {
        dataset.addSeries(s);
      }
      
      addDomainMarkers(nBuckets);
      
      dataset.setNotify(true);
      // chart.setNotify(true) runs on the display thread, and syncExec waits for it before the
      // chart lock is released.
      Display.getDefault().syncExec(() -> chart.setNotify(true));
    }
  }

  private void addDomainMarkers(final long nBuckets) {
    plot.clearDomainMarkers();
    
    // For minTime 0, maxTime 20000 and 20 buckets, step is 1000, giving bands [0,1000],
    // [1000,2000] and so on, with even indices in the darker gray.
    final long step = (maxTime - minTime) / nBuckets;
    for (int i = 0; i < nBuckets; ++i) {
      final long l = minTime + i * step;
      final long u = l + step;
      
      // Alternate banding
      final Color clr = ((i % 2) == 0) ? EVEN_BAND : ODD_BAND;
      plot.addDomainMarker(new IntervalMarker(l, u, clr), Layer.BACKGROUND);
    }
  }
  
  /**
   * Only the stored entries and bounds are reset; the dataset keeps its series until the next
   * rebuild.
   */
  public void clearEntries() {
    synchronized (entries) {
      minTime = Long.MAX_VALUE;
      maxTime = -1;

      entries.clear();
    }
  }
  
  ////////////////////////////////////////////////////////////////////////////
  
  private static final String[] labels = decode("", "", "", "", "", "");

  // Each character is XOR-masked with a key repeating every five characters
  private static String[] decode(final String... encoded) {
    // Position i uses key i % 5; each result is interned and built during class initialization.
    final String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; ++n) {
      final char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; ++i) {
        final int mask;
        switch (i % 5) {
          case 0:
            mask = 1;
            break;
          case 1:
            mask = 42;
            break;
          case 2:
            mask = 15;
            break;
          case 3:
            mask = 43;
            break;
          default:
            mask = 95;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }
}
