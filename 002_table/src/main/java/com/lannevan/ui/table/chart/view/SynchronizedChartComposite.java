package com.lannevan.ui.table.chart.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Synchronized version of the {@link ChartComposite}. This class
 * coordinates the paint operations and data updates by
 * synchronizing on the {@link JFreeChart} object.
 * 
 * The default implementation does not hold any locks when
 * the chart is rendered.
 * 
 */

public class SynchronizedChartComposite extends ChartComposite {
	
	/** The chart to display. */
	private final JFreeChart chart;
	
	/**
	 * Constructor.
	 *
	 * @param parent SWT parent composite
	 * @param chart Chart object
	 */
	public SynchronizedChartComposite(Composite parent, JFreeChart chart) {		
		super(parent, SWT.NONE, chart, SWT.NONE, SWT.NONE, SWT.NONE, SWT.NONE, 
				10000, 10000, true, true, true, true, true,  true);
		this.chart = chart;

	}

	@Override
	public void paintControl(PaintEvent e) {
		synchronized (chart) {
			super.paintControl(e);
		}
	}
}
