package com.lannevan.ui.table.chart;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.feedback.FeedbackKind;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.table.chart.view.ChartDataSource;
import com.lannevan.ui.table.chart.view.ChartView;
import com.lannevan.ui.table.chart.view.ResultDataItem;
import com.lannevan.ui.table.chart.view.SplitEntries;
import com.lannevan.ui.table.data.model.DataSet;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Display;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * Presenter for trend view.
 */
public class TimeSeriesChartPresenter implements ChartDataSource {

	private static final ResultEntry[] EMPTY_ENTRIES = new ResultEntry[0];

	/**
	 * Texts used by the chart.
	 */
	private static final String[] strings = { "", "", "", "", "" };

	/**
	 * Chart view.
	 */
	private final ChartView chartView;
	/**
	 * JFreeChart instance.
	 */
	protected JFreeChart chart;

	/**
	 * Chart series renderer.
	 */
	protected SeriesRenderer renderer;

	/**
	 * Backing dataset for the chart.
	 */
	protected final TimeSeriesCollection dataset;

	/**
	 * Result table data set.
	 */
	private final DataSet resultTable;

	/**
	 * Currently selected entry model.
	 */
	private final ResultViewState selectedEntryModel;

	/**
	 * Chart sub title.
	 */
	private TextTitle subtitle;

	/**
	 * Data plot.
	 */
	private XYPlot plot;

	/**
	 * Status controller.
	 */
	private final StatusController statusController;

	/**
	 * Whether the warning has already been shown.
	 */
	private boolean warned;

	/**
	 * Search model.
	 */
	private final TabItemSearchModel searchModel;

	/**
	 * All the series added into the chart dataset.
	 */
	protected List<EntrySeries> series = new ArrayList<>();

	/**
	 * Map of the series by their key (filename).
	 */
	protected Map<String, EntrySeries> seriesByKey = new HashMap<>();

	/**
	 * Create presenter.
	 * @param chartView Chart view.
	 * @param resultTable Result table presenter.
	 * @param searchModel Search model.
	 * @param selectedEntryModel Currently selected entry model.
	 */
	public TimeSeriesChartPresenter(final ChartView chartView, final DataSet resultTable, TabItemSearchModel searchModel,
			ResultViewState selectedEntryModel) {
		this.chartView = chartView;
		this.resultTable = resultTable;
		this.searchModel = searchModel;
		this.selectedEntryModel = selectedEntryModel;
		this.statusController = StatusController.getInstance();
		this.dataset = new TimeSeriesCollection();
		initChart();
		initLegend();
		refresh();
	}

	/**
	 * Initialize the chart.
	 */
	private void initChart() {
		chart = ChartFactory.createTimeSeriesChart("", "", "", dataset, true, true, false);
		chart.setBorderVisible(false);
		chart.setAntiAlias(true);
		chart.setTextAntiAlias(true);
		chart.setBackgroundPaint(Color.WHITE);
		subtitle = new TextTitle(" ", new java.awt.Font(strings[4], 0, 12), Color.BLACK, RectangleEdge.BOTTOM,
				HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM, RectangleInsets.ZERO_INSETS);
		subtitle.setMargin(0, 0, 6, 0);
		subtitle.setPaint(Color.BLUE);
		chart.addSubtitle(subtitle);
		chart.addProgressListener(event -> {
			if (event.getType() == ChartProgressEvent.DRAWING_FINISHED) {
				onCrosshairChanged();
			}
		});
		renderer = new SeriesRenderer(dataset, false, true);
		renderer.setBaseShapesVisible(true);
		renderer.setBaseShapesFilled(true);
		renderer.setBaseToolTipGenerator(new SeriesTooltipGenerator());
		plot = chart.getXYPlot();
		plot.setRenderer(renderer);
		plot.getRangeAxis().setVisible(false);
		plot.setOutlineVisible(false);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		plot.setRangeCrosshairPaint(Color.BLUE);
		plot.setDomainCrosshairPaint(Color.BLUE);
	}

	/**
	 * Initialize the legend.
	 */
	public void initLegend() {
		LegendTitle legend = chart.getLegend();
		legend.setFrame(new BlockBorder(0.1, 0, 0, 0, Color.BLACK));
		legend.setBackgroundPaint(Color.WHITE);
		legend.setItemLabelPadding(new RectangleInsets(2, 2, 2, 20));
	}

	/**
	 * Get the underlying chart.
	 * @return Chart.
	 */
	@Override
	public JFreeChart getChart() {
		return chart;
	}

	/**
	 * Refresh the data in the chart.
	 */
	@Override
	public void refresh() {
		synchronized (dataset) {
			chart.setNotify(false);
			clearSeries();
			List entries = SplitEntries.collectEntries(resultTable);
			if (!entries.isEmpty()) {
				setEntries(entries);
				highlightSelected();
			}
		}
	}

	private void highlightSelected() {
		ResultEntry selected = this.selectedEntryModel.getSelectedEntry();
		if (selected != null && selected.getDate() != null) {
			moveCrosshair(selected);
		}
	}

	@Override
	public void setEntries(List<SplitEntry> entries) {
		synchronized (dataset) {
			setNotifyAll(false);
			for (ResultEntry entry : entries) {
				if (entry.getDate() == null) {
					warnOnce();
					continue;
				}
				addEntry(entry);
			}
		}
		Display.getDefault().asyncExec(() -> setNotifyAll(true));
	}

	private void addEntry(ResultEntry split) {
		String seriesKey = split.getCacheEntry().getPath();
		EntrySeries levelSeries = seriesByKey.get(seriesKey);
		if (levelSeries == null) {
			renderer.setSeriesShape(series.size(), new Ellipse2D.Double(-3, -3, 6, 6));
			levelSeries = new EntrySeries(seriesKey, series.size() + 1);
			this.series.add(levelSeries);
			seriesByKey.put(seriesKey, levelSeries);
			dataset.addSeries(levelSeries);
		}
		levelSeries.addEntry(split);
	}

	/**
	 * Show a warning once, used for entries without a date.
	 */
	protected void warnOnce() {
		if (!warned) {
			statusController.report(FeedbackKind.WARN, searchModel, strings[3]);
			warned = true;
		}
	}

	/**
	 * Find the entries matching the given coordinates.
	 * @param series Series index.
	 * @param millis Date in millisecs.
	 * @return Found entries.
	 */
	private ResultEntry[] findEntries(double series, double millis) {
		if (Math.abs(series - 0) < 0.0000001 || this.series.size() < series) {
			return EMPTY_ENTRIES;
		}
		EntrySeries intSeries = this.series.get(((int) series) - 1);
		ResultDataItem itemForDate = intSeries.getItemForDate(new Date((long) millis));
		return itemForDate == null ? EMPTY_ENTRIES : itemForDate.getEntryArray();
	}

	/**
	 * Highlight position of the given entry.
	 * @param entry Entry to highlight.
	 */
	private void moveCrosshair(ResultEntry entry) {
		chart.getXYPlot().setDomainCrosshairValue(entry.getDate().getTime());
		EntrySeries entrySeries = seriesByKey.get(entry.getCacheEntry().getPath());
		if (entrySeries != null) {
			chart.getXYPlot().setRangeCrosshairValue(entrySeries.getIndex());
		}
	}

	/**
	 * Remove all the data from the chart.
	 */
	private void clearSeries() {
		this.series.clear();
		this.seriesByKey.clear();
		dataset.removeAllSeries();
		warned = false;
	}

	/**
	 * Handle crosshair by selecting the underlying data item.
	 */
	private void onCrosshairChanged() {
		XYPlot xyPlot = this.chart.getXYPlot();
		ResultEntry[] entries = findEntries(xyPlot.getRangeCrosshairValue(), xyPlot.getDomainCrosshairValue());
		if (entries.length > 0) {
			Display.getDefault().syncExec(() -> {
				if (!Objects.equals(selectedEntryModel.getSelectedEntry(), entries[0])) {
					selectedEntryModel.setSelectedEntry(entries[0]);
					updateSubtitle(entries);
				}
			});
		} else {
			this.subtitle.setText(" ");
		}
	}

	/**
	 * Show the given entries in the subtitle.
	 * @param entries Entries.
	 */
	private void updateSubtitle(ResultEntry[] entries) {
		CacheEntry info = entries[0].getCacheEntry();
		String text = info.getLabel() + strings[1] + info.getPath();
		if (entries.length > 1) {
			text += strings[2] + entries.length + strings[0];
		}
		if (!text.equals(subtitle.getText())) {
			subtitle.setText(text);
			chartView.toggleWidth();
		}
	}

	/**
	 * Set notify flag to the chart and all series.
	 * @param notify Chart should notify observers if true.
	 */
	private void setNotifyAll(boolean notify) {
		this.chart.setNotify(notify);
		this.dataset.setNotify(notify);
		for (Object object : this.dataset.getSeries().toArray()) {
			((TimeSeries) object).setNotify(notify);
		}
	}

}
