package com.lannevan.ui.m.scroll;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Canvas that paints a content larger than itself and scrolls it with its scroll bars. The content is placed at an
 * origin (x, y) relative to the view, with {@code x, y <= 0}; the scroll bar selections are the negated origin.
 * Subclasses paint the visible part in {@link #paintCells(GC)} and set the content size.
 */
public abstract class ScrollableComposite extends Canvas {

    private int originX;
    private int originY;
    private int contentWidth;
    private int contentHeight;

    /**
     * @param trackComputer whether dragging a scroll bar thumb scrolls at once (otherwise on release only)
     */
    protected ScrollableComposite(Composite parent, int style, Supplier<Boolean> trackComputer) {
        super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
        addPaintListener(event -> paintCells(event.gc));
        addListener(SWT.Resize, event -> updateScrollBars());
        getVerticalBar().addListener(SWT.Selection, event -> {
            if (event.detail != SWT.DRAG || trackComputer.get()) {
                onScroll(getVerticalBar());
            }
        });
        getHorizontalBar().addListener(SWT.Selection, event -> {
            if (event.detail != SWT.DRAG || trackComputer.get()) {
                scrollHorizontally(-getHorizontalBar().getSelection() - originX);
            }
        });
    }

    /** Paints the part of the content inside the clipping of the GC. */
    protected abstract void paintCells(GC gc);

    /** Sets the size of the whole content, in pixels. */
    protected void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        snapOrigin(originX, originY);
    }

    /** @return origin and size of the content, relative to the view */
    protected Rectangle getContentBounds() {
        return new Rectangle(originX, originY, contentWidth, contentHeight);
    }

    /** @return the visible area in content coordinates */
    protected Rectangle getViewArea() {
        Rectangle client = getClientArea();
        return new Rectangle(-originX, -originY, client.width, client.height);
    }

    protected int toContentX(int viewX) {
        return viewX - originX;
    }

    protected int toContentY(int viewY) {
        return viewY - originY;
    }

    protected int toViewX(int contentX) {
        return contentX + originX;
    }

    protected int toViewY(int contentY) {
        return contentY + originY;
    }

    /** Scrolls the view down by the given number of pixels (up when negative). */
    public void scrollVertically(int pixels) {
        int newY = clamp(originY - pixels, getClientArea().height, contentHeight);
        if (newY != originY) {
            moveContent(0, newY - originY);
            snapOriginBack(originX, originY);
        }
    }

    private void scrollHorizontally(int dx) {
        int newX = clamp(originX + dx, getClientArea().width, contentWidth);
        if (newX != originX) {
            moveContent(newX - originX, 0);
            snapOriginBack(originX, originY);
        }
    }

    /** Handles a selection of the vertical scroll bar. */
    protected void onScroll(ScrollBar scrollBar) {
        scrollVertically(scrollBar.getSelection() + originY);
    }

    /** Moves the painted content by (dx, dy); only the uncovered area is repainted. */
    protected void moveContent(int dx, int dy) {
        originX += dx;
        originY += dy;
        Rectangle client = getClientArea();
        scroll(dx, dy, 0, 0, client.width, client.height, false);
    }

    /** Places the content at the given origin and repaints all. */
    protected void snapOrigin(int x, int y) {
        setOrigin(x, y);
        redraw();
    }

    /** Places the content at the given origin after it was moved there by {@link #moveContent(int, int)}. */
    protected void snapOriginBack(int x, int y) {
        setOrigin(x, y);
    }

    private void setOrigin(int x, int y) {
        Rectangle client = getClientArea();
        originX = clamp(x, client.width, contentWidth);
        originY = clamp(y, client.height, contentHeight);
        updateScrollBars();
    }

    /** Repaints a region given in content coordinates. */
    protected void redrawPixels(int x, int y, int width, int height) {
        redraw(toViewX(x), toViewY(y), width, height, false);
    }

    /** Fills the part of the clipping below the content with the background. */
    protected void paintRemainder(GC gc, Rectangle clip) {
        int top = Math.max(clip.y, toViewY(contentHeight));
        int bottom = clip.y + clip.height;
        if (top < bottom) {
            gc.fillRectangle(clip.x, top, clip.width, bottom - top);
        }
    }

    private static int clamp(int origin, int viewSize, int contentSize) {
        return Math.min(0, Math.max(origin, Math.min(0, viewSize - contentSize)));
    }

    private void updateScrollBars() {
        Rectangle client = getClientArea();
        update(getVerticalBar(), client.height, contentHeight, -originY);
        update(getHorizontalBar(), client.width, contentWidth, -originX);
    }

    private static void update(ScrollBar bar, int viewSize, int contentSize, int selection) {
        if (bar == null) {
            return;
        }
        bar.setValues(selection, 0, Math.max(contentSize, 1), Math.max(1, Math.min(viewSize, contentSize)),
                bar.getIncrement(), Math.max(1, viewSize));
        bar.setVisible(contentSize > viewSize);
    }
}
