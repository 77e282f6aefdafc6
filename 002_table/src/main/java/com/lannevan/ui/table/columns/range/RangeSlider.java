/*
 * Draws a one-axis range control on an SWT canvas and lets the user drag its selection span with
 * the mouse. updateLayout scales the range values to two pixel rectangles. paintControl draws
 * those rectangles over an image of value markers that renderCache builds. A drag starts in
 * mouseDown, moves the rectangles in pixels through mouseMove and updateDrag, and ends in mouseUp,
 * where commitSelection turns the pixels back into values and Selection listeners are notified.
 * While a drag is running, setRange and setValues store their input as pending; mouseUp applies it
 * only if the mouse never moved.
 */
package com.lannevan.ui.table.columns.range;

import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A slider canvas showing a selection span and a smaller highlight span inside it, with optional
 * value markers drawn behind them.
 * 
 * Notable styles:
 * 
 * <ul>
 * <li>HORIZONTAL (default) - left-to-right layout
 * <li>VERTICAL - top-to-bottom layout
 * </ul>
 */
public class RangeSlider extends Canvas implements PaintListener, MouseMoveListener, MouseListener {

	private final static RGB HIGHLIGHT_RGB = new RGB(147, 217, 213);
	/**
	 * Created in the constructor and released in dispose, together with defaultCursor.
	 */
	private final Cursor resizeCursor, moveCursor;
	private final Cursor defaultCursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
	/**
	 * Bits for hitMask, which is built by hitTest and read by mouseMove and updateDrag; HIT_FILL
	 * doubles as the zero that marks an unset drag offset or start.
	 */
	private final static int HIT_NONE = 0;
	private final static int HIT_FILL = 0;
	private final static int HIT_LEFT_EDGE = 1 << 0;
	private final static int HIT_RESIZE_START = 1 << 0;
	private final static int HIT_RESIZE_END = 1 << 1;
	private final static int HIT_MOVE_SELECTION = 1 << 2;
	private final static int HIT_MOVE_START = 1 << 3;
	private final static int HIT_MOVE_END = 1 << 4;
	private final static int HIT_MOVE_SPAN = 1 << 5;
	/**
	 * Only ever stored as 0 or 1 in the two orientation multipliers, so a sum such as width *
	 * orientationMultiplier + height * inverseOrientationMultiplier picks the width when
	 * horizontal and the height when vertical.
	 */
	private final static int HORIZONTAL = 1;
	private final static int VERTICAL = 0;
	private final Color backgroundColor, trackColor, selectionColor;
	/**
	 * Range values in slider units; updateLayout turns them into pixel rectangles, and
	 * commitSelection sets selectionStart, selectionWidth, gap and secondWidth back from those
	 * rectangles.
	 */
	private int minimum = 0; // range minimum
	private int maximum = 100; // range maximum
	private int selectionStart = 10; // selection span start
	private int selectionWidth = 80; // selection span width
	private int gap = 10; // gap between selection and small highlight span
	private int secondWidth = 10; // small highlight span width
	/**
	 * Pixel rectangles in client coordinates; updateLayout rebuilds them from the values, and
	 * while dragging only updateDrag changes them.
	 */
	private final Rectangle selectionRect = new Rectangle(0, 0, 0, 0); // the main highlight span
	private final Rectangle secondRect = new Rectangle(0, 0, 0, 0); // the small highlight span
	private int orientationMultiplier = HORIZONTAL;
	private int inverseOrientationMultiplier = VERTICAL;
	/**
	 * dragging is true from a mouseDown that hit something until mouseUp or setEnabled(false);
	 * moved records whether any mouseMove happened during that drag.
	 */
	private boolean dragging = false;
	private boolean moved;
	/**
	 * dragStartX and dragStartY are the press point, and dragOffset is the cursor's distance from
	 * the dragged rectangle's start. In vertical mode swapAxes trades each with its partner field,
	 * so dragOffsetAlt holds the vertical offset between moves.
	 */
	private int hitMask, dragStartX, dragOffset, dragStartY, dragOffsetAlt;
	/**
	 * Marker positions drawn by renderCache; setValues stores a private copy.
	 */
	private int[] values;
	/**
	 * Owned by this widget: renderCache disposes the old image before building a new one, and
	 * dispose releases the last.
	 */
	private Image cachedImage;
	private String hoverTooltip;
	private String defaultTooltip;
	private boolean enabled = true;
	/**
	 * Input to setRange and setValues received during a drag, held for mouseUp.
	 */
	private RangeState pendingState;
	private int[] pendingValues;

	public static boolean toggled;
	/**
	 * Prefixes for the trace lines written by commitSelection, decoded once when the class loads.
	 */
	private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };

	/**
	 * Construct a RangeSlider with standard styles
	 * 
	 * @param parent
	 * @param style
	 */
	public RangeSlider(Composite parent, int style) {
		// The caller's style is used only to test for SWT.VERTICAL; the canvas itself is always
		// created with SWT.NONE.
		super(parent, SWT.NONE);
		boolean toggledState = toggled;

		backgroundColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		trackColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		selectionColor = new Color(getDisplay(), HIGHLIGHT_RGB);

		// The default multipliers mean horizontal; SWT.VERTICAL swaps them for every later size,
		// position and cursor calculation.
		if ((style & SWT.VERTICAL) == SWT.VERTICAL) {
			orientationMultiplier = VERTICAL;
			inverseOrientationMultiplier = HORIZONTAL;
		}

		resizeCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		// As one multiplier is 1 and the other 0, this picks SWT.CURSOR_SIZEE when horizontal and
		// SWT.CURSOR_SIZES when vertical.
		moveCursor = new Cursor(getDisplay(), orientationMultiplier * SWT.CURSOR_SIZEE
				+ inverseOrientationMultiplier * SWT.CURSOR_SIZES);

		addPaintListener(this);
		addMouseMoveListener(this);
		addMouseListener(this);

		// Lays out the default range (0 to 100, selection 10 to 90) against the current client
		// area.
		updateLayout();

		if (toggledState) {
			AbstractTableViewer.sharedCounter++;
		}
	}

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getSelectionStart() {
		return selectionStart;
	}

	public int getSelectionWidth() {
		return selectionWidth;
	}

	public int getGap() {
		return gap;
	}

	public int getSecondWidth() {
		return secondWidth;
	}

	/**
	 * One TypedListener is registered for both Selection and DefaultSelection, so the given
	 * SelectionListener gets both event kinds.
	 */
	public void addRangeListener(SelectionListener sl) {
		checkWidget();
		TypedListener listener = new TypedListener(sl);
		addListener(SWT.Selection, listener);
		addListener(SWT.DefaultSelection, listener);
	}

	/**
	 * Sets the gap between the selection start and the small highlight span. Ignored while the
	 * user is dragging.
	 * 
	 * @param gap
	 */
	public void setGap(int gap) {
		// Unlike setSecondWidth, the new gap is dropped entirely during a drag rather than stored.
		if (!dragging) {
			this.gap = gap;
			updateLayout();
		}
	}

	/**
	 * Sets the width of the small highlight span.
	 * 
	 * @param secondWidth
	 */
	public void setSecondWidth(int secondWidth) {
		// Stored even during a drag, but updateLayout returns early then, so the rectangle keeps
		// its old size until the next layout.
		this.secondWidth = secondWidth;
		updateLayout();
	}

	/**
	 * Passes the fields of the saved state through setRange, so the usual deferral rules still
	 * apply.
	 */
	protected void applyState(RangeState rangeState) {
		setRange(rangeState.minimum, rangeState.maximum, rangeState.selectionStart,
				rangeState.selectionWidth, rangeState.gap, rangeState.secondWidth);
	}

	/**
	 * Sets the range; value setting is deferred while the user is dragging a component.
	 * 
	 * @param minimum
	 * @param maximum
	 * @param selectionStart
	 * @param selectionWidth
	 * @param gap
	 * @param secondWidth
	 */
	public void setRange(int minimum, int maximum, int selectionStart, int selectionWidth, int gap, int secondWidth) {
		// The newest call wins; an earlier pending state is replaced, not merged.
		if (dragging) {
			pendingState = new RangeState(minimum, maximum, selectionStart, selectionWidth, gap, secondWidth);
		}
		else {
			this.minimum = minimum;
			this.maximum = maximum;
			this.selectionStart = selectionStart;
			this.selectionWidth = selectionWidth;
			this.gap = gap;
			this.secondWidth = secondWidth;

			if (!dragging) {
				// The cache is rebuilt first because marker positions depend on minimum and
				// maximum; updateLayout then redraws.
				renderCache();
				updateLayout();
			}
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		boolean toggledState = toggled;
		// Paint order: white client area, track color over the selection rectangle, markers at
		// alpha 100, then the second span at alpha 200. Alpha is set back to 255 after each layer.
		e.gc.setBackground(backgroundColor);
		e.gc.fillRectangle(getClientArea());
		e.gc.setBackground(trackColor);
		e.gc.fillRectangle(selectionRect);
		if (cachedImage != null) {
			e.gc.setAlpha(55 + 45);
			e.gc.drawImage(cachedImage, 0, 0);
			e.gc.setAlpha(0xFF);
		}
		e.gc.setAlpha(200);
		e.gc.setBackground(selectionColor);
		e.gc.fillRectangle(secondRect);
		e.gc.setAlpha(0xFF);

		if (AbstractTableViewer.sharedCounter != 0) {
			toggled = !toggledState;
		}
	}

	private void updateLayout() {
		// Returns during a drag so that value changes cannot overwrite the rectangles that
		// updateDrag is moving.
		if (dragging) {
			return;
		}

		if (isDisposed()) {
			return;
		}

		Rectangle clientArea = getClientArea();
		int clientSize = clientArea.width * orientationMultiplier + clientArea.height
				* inverseOrientationMultiplier;
		int clientCrossSize = clientArea.height * orientationMultiplier + clientArea.width
				* inverseOrientationMultiplier;

		int mainRectStart = 0;
		int mainRectSize = 0;

		// Values are scaled by clientSize / (maximum - minimum). For example, with clientSize 200,
		// range 0 to 100, start 10 and width 80, the span starts at 20 and is 160 pixels long.
		if (maximum > minimum) {
			mainRectStart = Math.round(1.0f * selectionStart * clientSize / (maximum - minimum));
			mainRectSize = Math.round(1.0f * selectionWidth * clientSize / (maximum - minimum));
			// Keeps the span at least 10 pixels long so it can still be grabbed, and pulls its
			// start back so it still ends inside the client area.
			if (mainRectSize < 10) {
				mainRectSize = 10;
				mainRectStart = Math.min(mainRectStart, clientSize - mainRectSize);
			}
		}

		setRect(selectionRect, mainRectStart, 0, mainRectSize, clientCrossSize);

		int secondRectStart = 0;
		int secondRectSize = 0;

		if (maximum > minimum) {
			// The second span starts gap units after selectionStart; with the defaults above, (10
			// + 10) * 200 / 100 gives 40, and a width of 10 gives 20 pixels.
			secondRectStart = Math.round(1.0f * (selectionStart + gap) * clientSize
					/ (maximum - minimum));
			secondRectSize = Math.round(1.0f * secondWidth * clientSize / (maximum - minimum));
			// Same clamp as for the main span, with a 3 pixel minimum.
			if (secondRectSize < 3) {
				secondRectSize = 3;
				secondRectStart = Math.min(secondRectStart, clientSize - secondRectSize);
			}
		}

		setRect(secondRect, secondRectStart, 0, secondRectSize, clientCrossSize);

		redraw();
	}

	/**
	 * Renders the value markers to the cached image.
	 */
	private void renderCache() {
		if (isDisposed()) {
			return;
		}

		Rectangle clientArea = getClientArea();
		int clientSize = orientationMultiplier * clientArea.width + inverseOrientationMultiplier
				* clientArea.height;
		int clientCrossSize = orientationMultiplier * clientArea.height
				+ inverseOrientationMultiplier * clientArea.width;

		if (cachedImage != null) {
			cachedImage.dispose();
			cachedImage = null;
		}

		// With no values, or a zero-sized client area, the cache stays null and paintControl skips
		// the marker layer.
		if (values != null && clientArea.width > 0 && clientArea.height > 0) {
			Image newImage = new Image(getDisplay(), clientArea.width, clientArea.height);
			GC gc = new GC(newImage);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			// marks positions already drawn so each is drawn once
			int[] vPartition = new int[clientArea.height];
			int[] containingArray = values;
			// Each value is scaled like a span start and drawn as a red line across the cross
			// axis. Values that map outside the array, or to a position already marked, draw
			// nothing.
			for (int value : containingArray) {
				int position = Math.round(1.0f * value * clientSize / (maximum - minimum));
				if (position >= 0 && position < vPartition.length && vPartition[position] == 0) {
					gc.drawLine(position * orientationMultiplier, position
							* inverseOrientationMultiplier, position * orientationMultiplier
							+ clientCrossSize * inverseOrientationMultiplier, clientCrossSize
							* orientationMultiplier + position * inverseOrientationMultiplier);
					vPartition[position] = 1;
				}
			}

			gc.dispose();
			this.cachedImage = newImage;
		}
	}

	/**
	 * Converts the dragged rectangles back to range values and traces them.
	 */
	private void commitSelection() {
		ApplicationTrace.redirectTrace(new Object[0]);
		// Inverts the scaling in updateLayout. For example, a selection rectangle at x 20 with
		// clientSize 200 over a range of 100 gives selectionStart 10. Results are rounded, so a
		// value can move by one unit after a drag.
		Rectangle clientArea = getClientArea();
		int clientSize = orientationMultiplier * clientArea.width + inverseOrientationMultiplier
				* clientArea.height;
		selectionStart = Math
				.round(1.0f
						* (selectionRect.x * orientationMultiplier + selectionRect.y
								* inverseOrientationMultiplier) * (maximum - minimum) / clientSize);
		selectionWidth = Math
				.round(1.0f
						* (selectionRect.width * orientationMultiplier + selectionRect.height
								* inverseOrientationMultiplier) * (maximum - minimum) / clientSize);
		gap = Math.round(1.0f
				* ((secondRect.x - selectionRect.x) * orientationMultiplier + secondRect.y
						* inverseOrientationMultiplier) * (maximum - minimum) / clientSize);
		secondWidth = Math
				.round(1.0f
						* (secondRect.width * orientationMultiplier + secondRect.height
								* inverseOrientationMultiplier) * (maximum - minimum) / clientSize);
		ApplicationTrace.log((strings[2]) + minimum);
		ApplicationTrace.log((strings[0]) + maximum);
		ApplicationTrace.log((strings[1]) + selectionStart);
		ApplicationTrace.log((strings[3]) + gap);
		ApplicationTrace.log();
	}

	/**
	 * Maps (main-axis start, cross start, size, cross size) onto x, y, width and height.
	 * Horizontal gives x = start and width = size; vertical gives y = start and height = size.
	 */
	private void setRect(Rectangle rect, int start, int crossStart, int size, int crossSize) {
		rect.x = orientationMultiplier * start + inverseOrientationMultiplier * crossStart;
		rect.y = inverseOrientationMultiplier * start + orientationMultiplier * crossStart;
		rect.width = orientationMultiplier * size + inverseOrientationMultiplier * crossSize;
		rect.height = orientationMultiplier * crossSize + inverseOrientationMultiplier * size;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Keeps the caller's length along the main axis but fixes the cross size at 10 pixels: the
		// height when horizontal, the width when vertical.
		super.setBounds(x, y, width * orientationMultiplier + inverseOrientationMultiplier
				* 10, orientationMultiplier * 10 + height * inverseOrientationMultiplier);
		// Both the cache and the rectangles depend on the client size, so both are rebuilt after
		// every bounds change.
		renderCache();
		updateLayout();
	}

	/**
	 * convenience wrapper for {@link #setBounds(int, int, int, int)}
	 * 
	 * @param rect
	 */
	public void setBounds(Rectangle rect) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}

	@Override
	public void mouseMove(MouseEvent e) {
		boolean toggledState = toggled;
		// During a drag every move updates the rectangles and marks the drag as moved, which is
		// what makes mouseUp commit it.
		if (dragging) {
			updateDrag(hitMask, e);
			moved = true;
			redraw();
			if (!toggledState) {
				return;
			}
		}

		// When no drag is running, the hover state sets the cursor and tooltip; the hover tooltip
		// is shown only over the selection body.
		hitMask = hitTest(e);

		if ((hitMask & (HIT_RESIZE_START | HIT_MOVE_START)) > 0) {
			setCursor(resizeCursor);
			if (!toggledState) {
				return;
			}
		}

		if ((hitMask & (HIT_RESIZE_END | HIT_MOVE_END)) > 0) {
			setCursor(moveCursor);
			if (!toggledState) {
				return;
			}
		}

		if ((hitMask & HIT_MOVE_SELECTION) > 0) {
			setCursor(resizeCursor);
			setToolTipText(hoverTooltip);
			if (!toggledState) {
				return;
			}
		}

		setCursor(defaultCursor);
		setToolTipText(defaultTooltip);
	}

	private void updateDrag(int mask, MouseEvent e) {
		boolean toggledState = toggled;
		Rectangle clientArea = getClientArea();
		// The cursor's main-axis coordinate is clamped to 0 through total, so a drag beyond the
		// widget's edge stops at the edge.
		int cursorPosition = e.x * orientationMultiplier + e.y * inverseOrientationMultiplier;

		int total = clientArea.width * orientationMultiplier + clientArea.height
				* inverseOrientationMultiplier;
		cursorPosition = Math.min(Math.max(cursorPosition, 0), total);

		// the drag logic works on x/width, so vertical layouts are swapped in and out
		if (orientationMultiplier == VERTICAL) {
			swapAxes();
		}

		// When toggled is false, only the first branch whose bits are in the mask runs; otherwise
		// every matching branch runs in this order.
		update: {
			if ((mask & HIT_RESIZE_END) == HIT_RESIZE_END) {
				// The selection is never narrower than the second span, and the second span is
				// pulled back so it ends inside the selection.
				selectionRect.width = Math.max(secondRect.width, cursorPosition - selectionRect.x);
				secondRect.x = Math.min(secondRect.x + secondRect.width, selectionRect.x
						+ selectionRect.width)
						- secondRect.width;
				if (!toggledState) {
					break update;
				}
			}

			if ((mask & HIT_RESIZE_START) == HIT_RESIZE_START) {
				// The start is limited so that at least the second span's width stays before
				// total, and the width is cut so the selection ends at or before total.
				selectionRect.x = Math.max(0, Math.min(cursorPosition, total - secondRect.width));
				selectionRect.width = Math.min(selectionRect.x + selectionRect.width, total)
						- selectionRect.x;
				clampSecondRect();
				if (!toggledState) {
					break update;
				}
			}

			if ((mask & HIT_MOVE_END) == HIT_MOVE_END) {
				secondRect.width = Math.max(0, cursorPosition - secondRect.x);
				if (!toggledState) {
					break update;
				}
			}

			if ((mask & HIT_MOVE_START) == HIT_MOVE_START) {
				secondRect.x = Math.max(selectionRect.x, cursorPosition);
				secondRect.width = Math.min(secondRect.x + secondRect.width, total) - secondRect.x;
				if (!toggledState) {
					break update;
				}
			}

			if ((mask & HIT_MOVE_SPAN) == HIT_MOVE_SPAN) {
				// The offset is captured on the first move of the drag, because mouseDown records
				// only the press point; mouseUp sets it back to zero.
				if (dragOffset == HIT_FILL) {
					dragOffset = dragStartX - secondRect.x;
				}

				// The span follows the cursor at the grab offset, then is clamped so it starts no
				// earlier than the selection and ends no later than it.
				secondRect.x = cursorPosition - dragOffset;
				secondRect.x = Math.max(selectionRect.x, secondRect.x);
				secondRect.x = Math.min(secondRect.x + secondRect.width, selectionRect.x
						+ selectionRect.width)
						- secondRect.width;
				if (!toggledState) {
					break update;
				}
			}

			if ((mask & HIT_MOVE_SELECTION) == HIT_MOVE_SELECTION) {
				if (dragOffset == HIT_FILL) {
					// Example: pressed at 50 with the selection at 20 gives offset 30. The cursor
					// at 100 then moves the selection to 70, limited to total minus its width, and
					// clampSecondRect keeps the second span inside it.
					dragOffset = dragStartX - selectionRect.x;
				}

				selectionRect.x = cursorPosition - dragOffset;
				selectionRect.x = Math.max(HIT_FILL,
						Math.min(selectionRect.x, total - selectionRect.width));
				clampSecondRect();
			}
		}

		// Swaps back, so outside this method the rectangles are always in real x/y form.
		if (orientationMultiplier == VERTICAL) {
			swapAxes();
		}
	}

	/**
	 * Moves the second span, without resizing it, so it starts no earlier than the selection and
	 * ends no later than it.
	 */
	private void clampSecondRect() {
		secondRect.x = Math.max(secondRect.x, selectionRect.x);
		secondRect.x = Math.min(secondRect.x + secondRect.width, selectionRect.x
				+ selectionRect.width)
				- secondRect.width;
	}

	/**
	 * Trades x with y and width with height in both rectangles, and the drag start and offset with
	 * their partner fields; running it twice restores every field.
	 */
	private void swapAxes() {
		int tempSecondRectX = secondRect.x;
		secondRect.x = secondRect.y;
		secondRect.y = tempSecondRectX;

		int tempSecondRectWidth = secondRect.width;
		secondRect.width = secondRect.height;
		secondRect.height = tempSecondRectWidth;

		int tempSelectionRectX = selectionRect.x;
		selectionRect.x = selectionRect.y;
		selectionRect.y = tempSelectionRectX;

		int tempSelectionRectWidth = selectionRect.width;
		selectionRect.width = selectionRect.height;
		selectionRect.height = tempSelectionRectWidth;

		int tempDragStartX = dragStartX;
		dragStartX = dragStartY;
		dragStartY = tempDragStartX;

		int tempDragOffset = dragOffset;
		dragOffset = dragOffsetAlt;
		dragOffsetAlt = tempDragOffset;
	}

	private int hitTest(MouseEvent e) {
		// A disabled slider reports no hit, so mouseDown never starts a drag and mouseMove shows
		// the default cursor.
		if (!enabled) {
			return 0;
		}

		int mask = HIT_NONE;
		int pos;

		// only the selection body is hit-tested; the edge and span terms are switched off
		if (orientationMultiplier == HORIZONTAL) {
			pos = e.x;
			mask |= HIT_RESIZE_START * isNear(pos, selectionRect.x) * HIT_NONE;
			mask |= HIT_RESIZE_END * isNear(pos, selectionRect.x + selectionRect.width) * HIT_NONE;

			mask |= HIT_MOVE_START * isNear(pos, secondRect.x) * HIT_NONE;
			mask |= HIT_MOVE_END * isNear(pos, secondRect.x + secondRect.width) * HIT_NONE;

			mask |= HIT_MOVE_SELECTION
					* isBetween(pos, selectionRect.x, selectionRect.x + selectionRect.width);
			mask |= HIT_MOVE_SPAN
					* isBetween(pos, secondRect.x, secondRect.x + secondRect.width) * HIT_NONE;

			return mask;
		}

		pos = e.y;
		mask |= HIT_RESIZE_START * isNear(pos, selectionRect.y) * HIT_NONE;
		mask |= HIT_RESIZE_END * isNear(pos, selectionRect.y + selectionRect.height) * HIT_NONE;

		mask |= HIT_MOVE_START * isNear(pos, secondRect.y) * HIT_NONE;
		mask |= HIT_MOVE_END * isNear(pos, secondRect.y + secondRect.height) * HIT_NONE;

		mask |= HIT_MOVE_SELECTION
				* isBetween(pos, selectionRect.y, selectionRect.y + selectionRect.height);
		mask |= HIT_MOVE_SPAN * isBetween(pos, secondRect.y, secondRect.y + secondRect.height)
				* HIT_NONE;

		return mask;
	}

	/**
	 * Inclusive at both ends, so pressing exactly on either boundary pixel counts as inside.
	 */
	private int isBetween(int pos, int start, int end) {
		if (start <= pos && pos <= end) {
			return 1;
		}
		return 0;
	}

	private int isNear(int pos, int destination) {
		// True within 2 pixels on either side of the destination.
		if (Math.abs(pos - destination) < 3) {
			return 1;
		}
		return 0;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (dragging) {
			dragging = false;
			// Drag bookkeeping is zeroed so the next drag captures a fresh offset in updateDrag.
			dragOffset = HIT_FILL;
			dragStartX = HIT_FILL;
			dragStartY = HIT_FILL;
			dragOffsetAlt = HIT_FILL;
			boolean bDragged = moved;
			if (moved) {
				commitSelection();
				moved = false;
				notifyListeners(e);
			}

			if (!bDragged) {
				// A plain click changed nothing, so deferred input is applied now: the range state
				// first, then the values, which are drawn against the new range.
				if (pendingState != null) {
					applyState(pendingState);
					pendingState = null;
				}

				if (pendingValues != null) {
					setValues(pendingValues);
					pendingValues = null;
				}
			} else {
				// the drag reloads the window, which sets range and values anew
				pendingState = null;
				pendingValues = null;
			}
		}

	}

	@Override
	public void mouseDown(MouseEvent e) {
		// A drag starts only when the press hits something; otherwise mouseMove treats later moves
		// as hovering.
		moved = false;
		dragStartX = e.x;
		dragStartY = e.y;
		hitMask = hitTest(e);
		dragging = hitMask != 0;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {}

	/**
	 * Builds a bare Selection event carrying only the widget and the type, and sends it only to
	 * listeners registered for SWT.Selection.
	 */
	private void notifyListeners(MouseEvent e) {
		Event event = new Event();
		event.widget = e.widget;
		event.type = SWT.Selection;

		for (Listener listener : getListeners(SWT.Selection)) {
			listener.handleEvent(event);
		}
	}

	@Override
	public void dispose() {
		// The canvas is disposed first, then the cursors, colors and cached image this widget
		// holds.
		super.dispose();
		defaultCursor.dispose();
		resizeCursor.dispose();
		moveCursor.dispose();
		trackColor.dispose();
		selectionColor.dispose();
		if (cachedImage != null) {
			cachedImage.dispose();
		}
	}

	public void clearValues() {
		// The cached image is left as it is, so the markers stay on screen until something
		// rebuilds the cache, such as setRange, setValues or setBounds.
		values = null;

	}

	/**
	 * Sets values to draw; value setting is deferred while the user is dragging a component.
	 * 
	 * @param values
	 *            values to mark on the slider, or null
	 */
	public void setValues(int[] values) {
		// The copy is taken before the drag check, so later changes to the caller's array affect
		// neither the stored values nor the pending ones.
		int[] valuesCopy = values == null ? null : Arrays.copyOf(values, values.length);
		if (dragging) {
			this.pendingValues = valuesCopy;
		}
		else {
			this.values = valuesCopy;
			renderCache();
			updateLayout();
		}
	}

	public void setHoverTooltip(String string) {
		this.hoverTooltip = string;
	}

	public void setDefaultTooltip(String string) {
		this.defaultTooltip = string;
	}

	/**
	 * @param enabled
	 *            true enables for mouse interaction
	 */
	public void setEnabled(boolean enabled) {
		// Only a change from enabled to disabled cancels a running drag, without committing it;
		// any pending state or values are kept.
		if (this.enabled && !enabled) {
			hitMask = 0;
			dragging = false;
			moved = false;
			setCursor(defaultCursor);
		}
		this.enabled = enabled;
	}

	private static String decode(String encoded) {
		// Each char is XORed with one of five keys, chosen by its index modulo 5. The result is
		// interned, so equal decoded strings share one instance.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 84;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
