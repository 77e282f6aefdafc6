package com.lannevan.ui.popup;

import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.widgets.Composite;

/**
 * A {@link TooltipLabel} using the {@link ImageConstants#INFO_ICON} icon.
 * <p>
 */
public class InfoTooltipLabel extends TooltipLabel {

  /**
   * Create a new instance of this class.
   * 
   * @param parent the parent composite.
   */
  public InfoTooltipLabel(Composite parent) {
    super(parent, ImageConstants.INFO_ICON);
  }

}
