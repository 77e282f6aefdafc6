/*
 * Counts log entries per source file name and log-level category and shows the counts as a 3D bar
 * chart. The constructor builds the dataset, renderer, chart and a fixed legend, then calls
 * refresh, which empties the columns, collects entries from the data set and adds each one. Change
 * events stay off while entries are added and are switched back on through the SWT display thread.
 */
package com.lannevan.ui.table.graph.chart.view.bar;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.chart.view.ChartDataSource;
import com.lannevan.ui.table.chart.view.SplitEntries;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.swt.widgets.Display;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;

/**
 * Bar chart model.
 */
public class BarChartModel implements ChartDataSource {

  // Chart rendering data source
  private final DataSet source;
  
  // Chart data set
  private final DefaultCategoryDataset dataset;

  // Chart
  private final JFreeChart chart;
  
  // Renderer
  private final ColoredBarRenderer renderer;
  
  /**
   * The dataset and renderer must exist before createChart wires them into the plot, and the chart
   * must exist before configureLegend and refresh use it.
   */
  public BarChartModel(final DataSet source) {
    this.source = source;
    dataset = new DefaultCategoryDataset();
    renderer = new ColoredBarRenderer();
    chart = createChart();
    
    configureLegend();
    
    refresh();
  }

  /**
   * Integer ticks suit values that are always counts; category labels are tilted up by PI/8 (22.5
   * degrees) so long source names stay readable.
   */
  private JFreeChart createChart() {
    final JFreeChart chart = ChartFactory.createBarChart("", "",
        labels[0], dataset);

    final CategoryPlot plot = chart.getCategoryPlot();
    plot.setRenderer(renderer);
    plot.setBackgroundPaint(Color.WHITE);
    plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
    
    final ValueAxis va = plot.getRangeAxis();
    va.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    va.setLabelFont(new Font(labels[1], Font.PLAIN, 12));
    
    plot.getDomainAxis().setCategoryLabelPositions(
        CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.0));
    
    return chart;
  }
  
  /**
   * Fixed legend items replace the ones JFreeChart would build from the rows; each is an 8-by-8
   * square in the colors ColoredBarRenderer gives rows 0 to 2. The border is only a thin top line.
   */
  private void configureLegend() {
    final LegendTitle legend = chart.getLegend();
    legend.setFrame(new BlockBorder(0.1, 0, 0, 0, Color.BLACK));
    legend.setBackgroundPaint(Color.WHITE);
    legend.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
    
    final Rectangle2D r = new Rectangle2D.Float(8, 8, 8, 8);
    final BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
        BasicStroke.JOIN_BEVEL);
    
    final LegendItemCollection lc = new LegendItemCollection();
    lc.add(new LegendItem(labels[4], null, null, null, r, Color.RED, stroke,
        Color.RED));
    lc.add(new LegendItem(labels[3], null, null, null, r, Color.ORANGE, stroke,
        Color.ORANGE));
    lc.add(new LegendItem(labels[2], null, null, null, r, Color.GRAY, stroke,
        Color.GRAY));
    
    chart.getCategoryPlot().setFixedLegendItems(lc);
  }

  @Override
  public JFreeChart getChart() {
    return chart;
  }

  public void clearColumns() {
    synchronized (dataset) {
      // Keys are copied to an array first so removing columns does not alter the list being
      // walked; columns are source names, so this empties the chart.
      for (final Object k : dataset.getColumnKeys().toArray()) {
        dataset.removeColumn((String) k);
      }
    }
  }

  @Override
  public void refresh() {
    // Clear current series set
    clearColumns();
    
    // Obtain matching entries
    final List<SplitEntry> list = SplitEntries.collectEntries(source);
    
    // Set entries
    setEntries(list);

    // syncExec blocks until the display thread has turned notification back on, so the chart
    // redraws once for the whole set.
    Display.getDefault().syncExec(() -> setAllNotify(true));
  }

  @Override
  public void setEntries(final List<SplitEntry> list) {
    synchronized (dataset) {
      setAllNotify(false);
      
      for (final SplitEntry e : list) {
        addEntry(e);
      }
    }
    
    Display.getDefault().asyncExec(() -> setAllNotify(true));
  }

  public void addEntry(final SplitEntry e) {
    // The column key is the last path element, so same-named files in different folders share one
    // column.
    final String host =
        Paths.get(e.getSource().getPath()).getFileName().toString();
    final String option = e.getLogLevel().getCategory().getName();
    // Every entry touches all three rows, adding 1 to the row whose name matches its category and
    // 0 to the others, so each column gets all three rows.
    addCount(host, labels[10], option.equals(labels[5]) ? 1 : 0);
    addCount(host, labels[6], option.equals(labels[8]) ? 1 : 0);
    addCount(host, labels[9], option.equals(labels[7]) ? 1 : 0);
  }

  /**
   * DefaultCategoryDataset throws for unknown keys; that is caught and treated as a missing cell.
   * A missing cell is created with delta, even 0; an existing one grows only for positive delta
   * and is stored again so the dataset fires a change event. Three matching entries on one host
   * give 1, 2, 3 in one AtomicLong.
   */
  private void addCount(final String series, final String category,
                        final int delta) {
    AtomicLong v = null;
    try {
      v = (AtomicLong)dataset.getValue(category, series);
    } catch (final Exception t) {
      // Unknown keys leave the value unset
    }
    
    if (v == null) {
      dataset.setValue(new AtomicLong(delta), category, series);
    } else if (delta > 0) {
      v.addAndGet(delta);
      dataset.setValue(v, category, series);
    }
  }

  private void setAllNotify(final boolean v) {
    chart.setNotify(v);
    dataset.setNotify(v);
  }
  
  ////////////////////////////////////////////////////////////////////////////
  
  private static final String[] labels = decode("", "", "", "", "", "", "", "",
      "", "", "");

  // Each character is XOR-masked with a key repeating every five characters
  private static String[] decode(final String... encoded) {
    // Position i uses key i % 5, so positions 0, 5 and 10 share a key. This runs during class
    // initialization, before any constructor reads labels.
    final String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; ++n) {
      final char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; ++i) {
        final int mask;
        switch (i % 5) {
          case 0:
            mask = 91;
            break;
          case 1:
            mask = 37;
            break;
          case 2:
            mask = 118;
            break;
          case 3:
            mask = 14;
            break;
          default:
            mask = 68;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

}
