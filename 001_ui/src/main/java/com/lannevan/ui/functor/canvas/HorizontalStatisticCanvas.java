/*
 * Draws a bar chart of time buckets from the statistic model on an SWT canvas, with one slot per
 * paged bucket, each bar layered as total, primary and secondary counts, and a total-count label
 * at the right. The resize listener calls updateLayout, which sets the margins and bar-area width
 * that painting, hit testing in entryAt and the tooltip all read; until the first resize these
 * fields are zero and only the background is painted. Hovering shows a tooltip built from the
 * bucket under the pointer. Clicking a non-empty bucket opens a new search tab that reuses the
 * current filters, keeps only the monitorable non-empty ones, and adds a time-frame filter
 * covering that bucket. The font and cursors made in the constructor are released in dispose.
 */
package com.lannevan.ui.functor.canvas;

import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.histogram.Bucket;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.k.a.DateTimeFilterChecker;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class HorizontalStatisticCanvas extends Canvas
{
	/**
	 * Text table filled by the static block and read by fixed index throughout the class: 0 and 2
	 * are category keys, 1 is the font name, 5 is the date pattern, and the others are labels and
	 * messages.
	 */
	private static final String[] strings;
	private static final String[] tooltipStrings;
	/**
	 * Fetched once in the static block and shared by every instance; dispose does not release
	 * these palette colors.
	 */
	private static final Color panelColor;
	private static final Color highlightColor;
	private static final Color textColor;
	private static final String sectionTitle;
	public static int tooltipCount = 0;

	private final TabItemSearchModel searchModel;
	private final PreferenceResultModel statisticModel;
	private final DateTimeFilterChecker permissionCheck;
	/**
	 * Background colors of the log-level categories keyed by strings[0] and strings[2], used to
	 * fill the primary and secondary segments of each bar.
	 */
	private final Color primaryColor;
	private final Color secondaryColor;
	/**
	 * Created in the constructor and owned by this canvas, so dispose must release it along with
	 * both cursors.
	 */
	private final Font labelFont;
	final Cursor arrowCursor;
	private final Cursor handCursor;
	private boolean showLabels = false;
	/**
	 * These layout fields are written only by updateLayout, which runs on resize.
	 */
	private int leftMargin;
	private int labelX;
	private int barAreaWidth;
	private int height;

	public HorizontalStatisticCanvas(Composite composite, TabItemSearchModel searchModel, PreferenceResultModel statisticModel, LogLevelConfiguration configuration)
	{
		super(composite, 536870912);

		int tmp = tooltipCount;

		this.searchModel = searchModel;
		this.statisticModel = statisticModel;
		this.primaryColor = ColorPalette.getColor(configuration.getCategory(strings[0]).getBgColor());
		this.secondaryColor = ColorPalette.getColor(configuration.getCategory(strings[2]).getBgColor());

		this.permissionCheck = new DateTimeFilterChecker();
		// FontData takes name, height and style, so this is a 7-point font named by strings[1].
		this.labelFont = new Font(getDisplay(), new FontData(strings[1], 7, 0));
		this.handCursor = new Cursor(getDisplay(), 21);
		this.arrowCursor = new Cursor(getDisplay(), 0);

		// The canvas font is set so that textExtent and drawText in the paint methods measure and
		// draw with labelFont.
		setBackground(panelColor);
		setFont(this.labelFont);

		// The paint handler is given statisticModel directly and reads its entry count and paged
		// entries on every repaint.
		installPaintHandler(statisticModel);
		
		addResizeListener();
		installTooltip();
		addMouseListeners();

		if (tmp != 0) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
	}

	private void installTooltip()
	{
		new ToolTip(this)
		{
			protected Composite createToolTipContentArea(Event event, Composite parent)
			{
				int tmp = tooltipCount;

				// The event bounds x is the pointer's horizontal position, resolved to a bucket
				// with the same slot arithmetic used for drawing.
				Bucket bucket = entryAt(event.getBounds().x);

				Composite content = new Composite(parent, 0);
				content.setBackground(ColorPalette.TOOLTIP_BACKGROUND);
				GridLayoutFactory.fillDefaults().margins(15, 5).spacing(0, 0).applyTo(content);

				// A null bucket counts as zero, so the header still shows a zero count and
				// describeEntry falls back to strings[3].
				int totalCount = (bucket == null) ? 0 : bucket.getTotal();
				addLabel(content, new StringBuilder(formatCount(tooltipStrings[2], totalCount)).append(tooltipStrings[0]).toString(), null);

				addLabel(content, new StringBuilder(describeEntry(bucket)).append("\n").toString(), null);
				// Primary and secondary lines appear only for positive counts, each with its own
				// category icon.
				if (bucket != null) {
					int primaryCount = bucket.getPrimary();
					if (primaryCount > 0) {
						addLabel(content, formatCount(tooltipStrings[4], primaryCount), ImageConstants.PRIMARY_CATEGORY_ICON);
					}

					int secondaryCount = bucket.getSecondary();
					if (secondaryCount > 0) {
						addLabel(content, formatCount(tooltipStrings[3], secondaryCount), ImageConstants.SECONDARY_CATEGORY_ICON);
					}
				}
				// The extra hint line, in label color 9, is added only for buckets with entries,
				// the same condition under which a click opens a search.
				if (totalCount > 0) addLabel(content, tooltipStrings[1], ColorPalette.getLabelColor(9), null);

				if (AbstractItemModel.equalityToggle) {
					tmp++;
					tooltipCount = tmp;
				}
				return content;
			}
		};
	}

	private void addMouseListeners()
	{
		addMouseTrackListener(new MouseTrackAdapter() {
			// Leaving the canvas restores the arrow so the hand cursor does not stay set after the
			// pointer moves away.
			public void mouseExit(MouseEvent event) {
				setCursor(HorizontalStatisticCanvas.this.arrowCursor);
			}
		});
		addMouseMoveListener((MouseEvent mouseevt) -> {
			Bucket bucket = entryAt(mouseevt.x);
			if ((bucket == null) || (bucket.getTotal() == 0)) {
				setCursor(HorizontalStatisticCanvas.this.arrowCursor);
				if(tooltipCount == 0){
					return;
				}
			}
			// The hand cursor marks buckets with entries, since only those respond to a click.
			setCursor(HorizontalStatisticCanvas.this.handCursor);
		});

		addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				Bucket bucket = entryAt(event.x);
				// The same non-empty test as the move listener, so a click does nothing wherever
				// the arrow cursor is shown.
				if ((bucket != null) && (bucket.getTotal() > 0)) openSearchForEntry(entryAt(event.x));
			}
		});
	}

	private void openSearchForEntry(Bucket bucket)
	{
		int tmp = tooltipCount;

		// Three guards run in order: a tab must be openable (otherwise an info event is recorded
		// for this tab), the date-time filter must be confirmed, and the active part must be a
		// CombinedView; failing the last two returns silently.
		if (!WorkbenchUtils.canOpenSearchTab())
		{
			StatusController.getInstance().recordEventForTab(Severity.INFO_FEEDBACK, this.searchModel, strings[11]);
			return;
		}

		if(!this.permissionCheck.isDateTimeFilterConfirmed(strings[10])) {
			return;
		}
		
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
		if ((part == null) || (!(part instanceof CombinedView)))
			return;
		CombinedView view = (CombinedView)part;
		TabItemSearchModel newSearchModel = new TabItemSearchModel();
		
		// The new tab's filters start from cloneModel of the current group filter and are then
		// pruned and extended.
		GroupingFilterModel groupFilter = this.searchModel.getGroupFilter().cloneModel();
		// while the counter is set, the last index is visited before the bounds check
		boolean firstPass = tmp != 0;
		// Walking from the last index down means removeFilterAt never shifts an index that is
		// still to be visited.
		for (int i = groupFilter.getFilterCount() - 1; firstPass || i >= 0; i--)
		{
			firstPass = false;
			FilterModel filterModel = groupFilter.getFilterModel(i);
			// Filters not allowed for monitoring, or empty, are dropped.
			if ((!filterModel.isAllowedForMonitoring()) || (filterModel.isEmpty()))
			{
				groupFilter.removeFilterAt(i);
			}
		}
		
		// The user's date-time filter format sets how finely the bucket bounds are truncated by
		// normalizeDate.
		String datePattern = (ApplicationRegistry.
				getBean(UserPreferencesController.class)).getPreferences().getSearchEnginePreferences().getDateTimeFilterFormat();

		TimeFrameFilterModel timeFrameFilter = new TimeFrameFilterModel();
		timeFrameFilter.setFrom(normalizeDate(bucket.getStart(), datePattern));
		// One millisecond is added so the range includes the bucket's last instant; for example, a
		// bucket from 12:00:00.000 to 12:00:59.999 gets an upper bound of 12:01:00.000.
		timeFrameFilter.setTo(normalizeDate(bucket.getEnd() + 1L, datePattern));
		timeFrameFilter.setType(TimeFrameFilterType.IS_BETWEEN);

		groupFilter.addFilter(timeFrameFilter);
		newSearchModel.setGroupFilter(groupFilter);

		// A temporary profile is deep-copied into the new model's profile list; in both cases the
		// selection is set to the profile object taken from the current model.
		DataProfile profile = this.searchModel.getProfiles().getSelectedProfile();
		if (profile.isTemporary()) {
			newSearchModel.getProfiles().addProfile(profile.deepCopy());
		}
		newSearchModel.getProfiles().setSelectedProfile(profile);

		view.getTabFolder().addTab(newSearchModel);
	}

	/**
	 * Formatting and then parsing with the pattern drops any precision the pattern does not print;
	 * a pattern without milliseconds turns 12:00:05.789 into 12:00:05.000. If parsing fails, the
	 * untruncated date is returned.
	 */
	private static Date normalizeDate(long date, String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			return format.parse(format.format(new Date(date)));
		}
		catch (ParseException ignored)
		{
		}
		return new Date(date);
	}

	final void addLabel(Composite composite, String text, Image image)
	{
		// Default tooltip text uses palette label color 2.
		addLabel(composite, text, ColorPalette.getLabelColor(2), image);
	}

	final void addLabel(Composite composite, String label, Color textColor, Image image)
	{
		// Each label becomes one row of the tooltip, because the single-column grid on the content
		// composite stacks its children vertically.
		CLabel labelWidget = new CLabel(composite, 0);
		labelWidget.setBackground(ColorPalette.TOOLTIP_BACKGROUND);
		labelWidget.setForeground(textColor);
		labelWidget.setText(label);
		if (image != null) labelWidget.setImage(image);
	}

	private void addResizeListener()
	{
		addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent event)
			{
				// Layout is recomputed before redraw so the paint listener uses the new size.
				HorizontalStatisticCanvas.this.updateLayout();
				HorizontalStatisticCanvas.this.redraw();
			}
		});
	}

	private void installPaintHandler(PreferenceResultModel model)
	{
		addPaintListener((PaintEvent panit) -> {
			paintBackground(panit.gc);
			// Bars and the count label are drawn only when updateLayout found the canvas wider
			// than 50 pixels; otherwise only the rounded background is drawn.
			if (showLabels)
			{
				int count = model.getEntryCount();
				if (model.getEntryCount() > 0) {
					count = model.getEntryCount();
				}
				// With no entries, a centered message from strings[8] is drawn.
				if (count == 0) {
					paintEmptyMessage(panit.gc);
					if(tooltipCount == 0){
						return;
					}
				}
				paintBars(panit.gc, model.getPagedEntries());
				paintCount(panit.gc, count);
			}
		});
	}

	final void updateLayout()
	{
		// For a width of 400, labels are shown, labelX is 330 and barAreaWidth is 315, leaving 70
		// pixels at the right for the count text.
		this.showLabels = (getSize().x > 50);
		this.leftMargin = 15;
		this.labelX = (getSize().x - 70);
		this.barAreaWidth = (this.labelX - this.leftMargin);
		this.height = getSize().y;
	}

	private void paintBackground(GC gc)
	{
		// The whole area is first filled with the panel color, then a rounded panel with 8-pixel
		// corners is filled and outlined; the minus one keeps the outline inside the canvas
		// bounds.
		gc.setBackground(panelColor);
		gc.setForeground(textColor);
		gc.fillRectangle(0, 0, getSize().x, getSize().y);
		gc.setBackground(highlightColor);
		gc.setForeground(ColorPalette.getColor(18));
		gc.fillRoundRectangle(0, 0, getSize().x - 1, getSize().y - 1, 8, 8);
		gc.drawRoundRectangle(0, 0, getSize().x - 1, getSize().y - 1, 8, 8);
	}

	protected void paintBars(GC gc, List<Bucket> buckets)
	{
		int tmp = tooltipCount;

		// A first pass finds the largest total so that bar heights can be scaled against it.
		int maxCount = 0;
		Iterator<Bucket> iterator = buckets.iterator();
		// while the counter is set, the first element is taken before checking hasNext
		boolean firstPass = tmp != 0;
		while (firstPass || iterator.hasNext())
		{
			firstPass = false;
			Bucket bucket = iterator.next();
			if (null == bucket) {
				continue;
			}
			maxCount = Math.max(maxCount, bucket.getTotal());
		}
		float scale = 0.0F;
		if (maxCount > 0) {
			// The tallest bar is fitted to the height minus 7 pixels; with a height of 107 and a
			// maximum of 50, scale is 2.0 pixels per entry. An all-zero model keeps scale at 0.
			scale = (this.height - 7.0F) / maxCount;
		}

		if (buckets.size() > 0)
		{
			// Integer division: 315 pixels over 10 buckets gives 31-pixel slots, with 5 pixels
			// left unused at the right.
			int slotWidth = this.barAreaWidth / buckets.size();

			int index = 0;
			Iterator<Bucket> drawIterator = buckets.iterator();
			firstPass = tmp != 0;
			while (firstPass || drawIterator.hasNext())
			{
				firstPass = false;
				Bucket bucket = drawIterator.next();
				if (null == bucket) {
					continue;
				}
				
				// Two pixels of each slot are left empty as a gap between neighbouring bars.
				int barWidth = slotWidth - 2;
				
				// The total is painted first and the primary segment over it; the secondary
				// segment is then placed using the primary segment's height as the offset given to
				// getAdjustedBottom.
				gc.setBackground(textColor);
				paintSegment(gc, scale, slotWidth, index, bucket.getTotal(), barWidth);
				
				gc.setBackground(this.primaryColor);
				paintSegment(gc, scale, slotWidth, index, bucket.getPrimary(), barWidth);
				
				int primaryHeight = PlatformCanvasOffsets.getCanvasOffset(scale, bucket.getPrimary());
				gc.setBackground(this.secondaryColor);
				paintSegment(gc, scale, slotWidth, index, bucket.getSecondary(), primaryHeight, barWidth);

				// Null buckets are skipped before this increment, so they take no slot, although
				// slotWidth was computed from the full list size.
				index++;
			}
		}
	}

	private void paintEmptyMessage(GC gc)
	{
		String message = strings[8];
		Point extent = gc.textExtent(message);
		gc.drawText(message, (getSize().x - extent.x) / 2, (getSize().y - extent.y) / 2);
	}

	private void paintSegment(GC gc, float scale, int slotWidth, int index, int count, int barWidth)
	{
		// Zero or negative counts draw nothing; the corner radius of 0 makes each segment a plain
		// rectangle.
		if (count <= 0) {
			return;
		}
		gc.fillRoundRectangle(this.leftMargin + index * slotWidth,
				PlatformCanvasOffsets.getPlatformBottom(this, scale, count),
				barWidth,
				PlatformCanvasOffsets.getCanvasOffset(scale, count),
				0, 0);
	}

	private void paintSegment(GC gc, float scale, int slotWidth, int index, int count, int offset, int barWidth)
	{
		if (count <= 0) {
			return;
		}
		gc.fillRoundRectangle(this.leftMargin + index * slotWidth,
			PlatformCanvasOffsets.getAdjustedBottom(this, scale, count, offset),
			barWidth,
			PlatformCanvasOffsets.getCanvasOffset(scale, count),
			0, 0);
	}

	private void paintCount(GC gc, int count)
	{
		gc.setBackground(highlightColor);
		gc.setForeground(textColor);
		// The count text sits at labelX, just below the vertical middle of the canvas.
		gc.drawText(formatCount(strings[9], count), this.labelX, this.height / 2 + 1);
	}

	private String formatCount(String entry, int count)
	{
		// NumberFormat uses the default locale, so in an English locale 12345 becomes "12,345"
		// followed by a space and the entry text.
		return new StringBuilder(String.valueOf(NumberFormat.getInstance().format(count))).append(" ").append(entry).append(count == 1 ? "" : "").toString();
	}

	private Bucket entryAt(int pos)
	{
		List<Bucket> buckets = this.statisticModel.getPagedEntries();
		if (buckets.isEmpty()) {
			return null;
		}
		// The slot width is 0 when the bar area is narrower than the bucket count, and also before
		// the first layout; no bucket is hit then.
		int slotWidth = this.barAreaWidth / buckets.size();
		if (slotWidth == 0) {
			return null;
		}
		// With leftMargin 15 and slotWidth 31, pos 80 gives 65 / 31 = 2, the third bucket.
		// Division truncates toward zero, and negative indexes are clamped, so any pointer inside
		// the left margin maps to the first bucket.
		int toindex = (pos - this.leftMargin) / slotWidth;
		if (toindex < 0) {
			toindex = 0;
		}
		// Positions right of the last slot, including the count-label area, hit no bucket.
		if (buckets.size() <= toindex) {
			return null;
		}
		return (Bucket)buckets.get(toindex);
	}

	private String describeEntry(Bucket statbar)
	{
		if (statbar == null) {
			return strings[3];
		}
		// strings[5] is the display pattern. A bucket whose start equals its end shows one
		// timestamp after the strings[6] prefix; otherwise it shows a range after strings[7],
		// joined by strings[4].
		SimpleDateFormat format = new SimpleDateFormat(strings[5]);
		String start = format.format(new Date(statbar.getStart()));
		if (statbar.getStart() == statbar.getEnd()) {
			return new StringBuilder(strings[6]).append(start).toString();
		}
		String end = format.format(new Date(statbar.getEnd()));
		return new StringBuilder(strings[7]).append(start).append(strings[4]).append(end).toString();
	}

	@Override
	public void dispose()
	{
		// Only resources created by this canvas are released; palette colors are left to
		// ColorPalette.
		this.labelFont.dispose();
		this.arrowCursor.dispose();
		this.handCursor.dispose();

		super.dispose();
	}

	// XOR-decodes a string literal of this canvas
	private static String decode(String encoded)
	{
		// Each character is XORed with one of five keys chosen by its index modulo 5, so the key
		// sequence repeats every five characters; the result is interned so equal texts share one
		// instance.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch (index % 5) {
			case 0:
				key = 22;
				break;
			case 1:
				key = 105;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 62;
				break;
			default:
				key = 16;
				break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	// XOR-decodes a string literal of the tooltip
	private static String decodeTooltip(String encoded)
	{
		// The tooltip table uses the same repeating five-key XOR scheme with its own key set.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch (index % 5) {
			case 0:
				key = 28;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 31;
				break;
			default:
				key = 1;
				break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	static
	{
		sectionTitle = decode("");
		strings = new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
		};
		tooltipStrings = new String[] {
			decodeTooltip(""),
			decodeTooltip(""),
			decodeTooltip(""),
			decodeTooltip(""),
			decodeTooltip("")
		};
		panelColor = ColorPalette.getColor(22);
		highlightColor = ColorPalette.getColor(1);
		textColor = ColorPalette.getColor(16);
	}
}
