package com.lannevan.ui.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Adjusts the position of the popup based on the popup size and the positioning style.
 * <p>
 */
class PopupPositioner {

  private final Control anchor;
  private final int style;

  private final Point size;
  private final Rectangle anchorBounds;
  private final Point anchorPoint;

  private int left, top;

  /**
   * Create an instance that can carry out computations for the specific
   * popup.
   * 
   * @param anchor
   *            the control the popup is anchored to.
   * @param style
   *            the style used to adjust the position, or SWT.DEFAULT to
   *            ignore.
   * @param size
   *            the popup size.
   */
  PopupPositioner(Control anchor, int style, Point size) {
    this.anchor = anchor;
    this.style = style;
    this.size = size;

    anchorBounds = anchor.getBounds();
    anchorPoint = anchor.getParent().toDisplay(anchorBounds.x,
                                               anchorBounds.y + anchorBounds.height);
  }

  /**
   * Compute the popup dialog position.
   * 
   * @return the popup dialog location.
   */
  Point computePosition() {
    resetToAnchor();
    clampHorizontal();
    clampVertical();
    return new Point(left, top);
  }

  /**
   * Resets the positioning to the default popup position of anchored
   * directly under the parent control.
   */
  private void resetToAnchor() {
    left = anchorPoint.x;
    top = anchorPoint.y;
  }

  /**
   * Aligns the shell with the right edge of the anchor if it would otherwise
   * go off the edge of the display or the style requests it.
   */
  private void clampHorizontal() {
    int max = anchor.getDisplay().getBounds().x + anchor.getDisplay().getBounds().width;
    if (left + size.x > max
        || style == SWT.LEFT
        || style == (SWT.LEFT | SWT.TOP)
        || style == (SWT.LEFT | SWT.BOTTOM)) {
      alignRight();
    }
  }

  /**
   * Forces the shell to position above the anchor if it would otherwise go
   * off the bottom edge of the display or the style requests it.
   */
  private void clampVertical() {
    int max = anchor.getDisplay().getBounds().y + anchor.getDisplay().getBounds().height;
    if (top + size.y > max
        || style == SWT.TOP
        || style == (SWT.LEFT | SWT.TOP)
        || style == (SWT.RIGHT | SWT.TOP)) {
      alignAbove();
    }
  }

  /**
   * Set the popup to the right side of the anchor based on its size.
   */
  private void alignRight() {
    left = anchorPoint.x + anchorBounds.width - size.x;
  }

  /**
   * Set the popup above the anchor based on its size.
   */
  private void alignAbove() {
    top = anchorPoint.y - anchorBounds.height - size.y;
  }
}
