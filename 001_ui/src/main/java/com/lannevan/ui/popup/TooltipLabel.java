package com.lannevan.ui.popup;

import com.lannevan.ui.images.ImageConstants;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * An icon label that also has an associated tooltip displaying the set text.
 * <p>
 */
public class TooltipLabel {

  private static final int defaultDelay = 100;
  private static final int noDelay = 0;

  private DefaultToolTip tooltip;
  private Label label;
  private String text;

  /**
   * Create a new instance of this class using the default icon.
   * 
   * @param parent the parent composite.
   */
  public TooltipLabel(Composite parent) {
    this(parent, ImageConstants.DEFAULT_TOOLTIP_ICON);
  }

  /**
   * Create a new instance of this class.
   * 
   * @param parent the parent composite.
   * @param icon the label icon.
   */
  TooltipLabel(Composite parent, Image icon) {
    createLabel(parent, icon);
    createTooltip(parent);
    setDelays(defaultDelay, noDelay);
  }

  /**
   * Get the actual label.
   */
  public Control getLabel() {
    return label;
  }

  /**
   * @see TooltipLabel#TooltipLabel(Composite, Image)
   */
  private void createLabel(Composite parent, Image icon) {
    label = new Label(parent, SWT.NONE);
    label.setImage(icon);
    Listener listener = event -> {
      if (StringUtils.isNotBlank(text)) {
        tooltip.activate();
        tooltip.show(label.getLocation());
      }
    };
    label.addListener(SWT.MouseHover, listener);
    label.addListener(SWT.MouseDown, listener);
    label.addListener(SWT.MouseExit, event -> tooltip.deactivate());
  }

  /**
   * @see TooltipLabel#TooltipLabel(Composite, Image)
   */
  private void createTooltip(Composite parent) {
    tooltip = new DefaultToolTip(parent, ToolTip.NO_RECREATE | SWT.BALLOON, true);
  }

  /**
   * Set delays for the tooltip.
   * 
   * @param popupDelay
   *            how long to wait before popping up the tooltip (in
   *            milliseconds).
   * @param hideDelay
   *            how long to wait before hiding the tooltip (in milliseconds).
   */
  public void setDelays(int popupDelay, int hideDelay) {
    tooltip.setPopupDelay(popupDelay);
    tooltip.setHideDelay(hideDelay);
  }

  /**
   * Set the text shown by the tooltip.
   * 
   * @param text
   *            the text to set.
   */
  public void setText(String text) {
    this.text = text;
    tooltip.setText(text);
  }

}
