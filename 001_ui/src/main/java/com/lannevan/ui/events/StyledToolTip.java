/*
 * Extends the JFace DefaultToolTip to show its text in a StyledText with the style ranges of a
 * StyledTextBuilder, and opens a second tooltip when the mouse hovers over a link-underlined
 * range. setContent must run before the tooltip is shown, because the content area iterates
 * styleRanges and hovering reads linkTargets. On a hover, the character under the pointer is
 * found, its range's data is looked up in linkTargets, and the builder it maps to is shown in a
 * child StyledToolTip at this tooltip's last location.
 */
package com.lannevan.ui.events;

import com.lannevan.ui.labels.ColorPalette;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class StyledToolTip extends DefaultToolTip {

	/**
	 * Each entry is passed through decode once, when the class initializes; index 0 becomes the
	 * message of the exception thrown by activate.
	 */
	private static final String[] strings = { decode(""), decode(""), decode("") };
	
	protected StyledText	 styledText;
	protected Point location;

	protected final Control 		control;
	protected List<StyleRange>		styleRanges;
	private StyledToolTip		 	subTooltip;

	private Map<String, StyledTextBuilder> linkTargets;

	/** Reverses the character-wise XOR applied to the stored strings. */
	private static String decode(String encoded) {
		// The key repeats every five characters, so character 5 uses the same key as character 0,
		// and the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 30;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 106;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public StyledToolTip(Control control) {
		// Manual activation is requested, so the tooltip appears only when show is called.
		super(control, 1, true);
		this.control = control;
		// Clicking inside does not close the tooltip, so the pointer can stay on it and hover over
		// links.
		setHideOnMouseDown(false);
		setBackgroundColor(ColorPalette.tooltipBackground);
		setForegroundColor(ColorPalette.tooltipForeground);
	}

	  @Override
	  protected Composite createToolTipContentArea(Event event, Composite parent) {
	    Color foregroundColor = getForegroundColor(event);
	    Color backgroundColor = getBackgroundColor(event);
	    Font font = getFont(event);
	    styledText = new StyledText(parent, getStyle(event));
	    styledText.setMargins(5, 5, 5, 5);
	    styledText.setText(getText(event));
	    if (foregroundColor != null)
	      styledText.setForeground(foregroundColor);
	    if (backgroundColor != null)
	      styledText.setBackground(backgroundColor);
	    if (font != null)
	      styledText.setFont(font);
	    // styleRanges is set by setContent; without that call this loop fails with a
	    // NullPointerException.
	    for (StyleRange styleRange :  styleRanges) {
	    	styledText.setStyleRange(styleRange);
	    }
	    attachMouseTracking();
	    return styledText;
	  }
	  
	  @Override
	  public void activate() {
	      // Activation is refused, so this tooltip opens only through explicit show calls.
	      throw new IllegalStateException(strings[0]);
	  }
	  
	  @Override
	  public void show(Point location) {
		  // The position is remembered so that a child tooltip can open at the same point.
		  this.location = location;
		  super.show(location);
	  }

	  private void attachMouseTracking() {
	      styledText.addMouseTrackListener(new MouseTrackAdapter() {
	          @Override
	          public void mouseHover(MouseEvent event) {
	        	  handleHover(event);
	          }
	      });
	  }

	  protected boolean handleHover(MouseEvent event) {
		  try {
			  // getOffsetAtLocation throws IllegalArgumentException when the point is over no
			  // character, and that case is caught below and counts as no link.
			  int offset = styledText.getOffsetAtLocation(new Point(event.x, event.y));
			  StyleRange style = styledText.getStyleRangeAtOffset(offset);
			  if (null == style || style.underlineStyle != SWT.UNDERLINE_LINK) {
				  return false;
			  }
			  // The range's data is the key into the link map of the builder last passed to
			  // setContent; a link with no entry shows nothing.
			  final StyledTextBuilder sub = linkTargets.get(style.data);
			  if (null == sub) {
				  return(false);
			  }
			  showSubTooltip((String) style.data, sub, event);
			  return(true);
		  } catch (IllegalArgumentException ex) {
			  return false;
		  }
	  }
	  
	  
	  private void showSubTooltip(String hyperlink, final StyledTextBuilder content, MouseEvent event) {
	      // The child tooltip is created on the first link hover and then reused, and later hovers
	      // only replace its content.
	      if (subTooltip == null) {
	          final StyledTextBuilder sub = new StyledTextBuilder();
	          sub.appendBold(capitalizeWords(hyperlink));
	          sub.appendBold(strings[2]);
	          sub.append(strings[1]);
	          subTooltip = new StyledToolTip(control);
	          subTooltip.setForegroundColor(ColorPalette.getColor(2));
	          subTooltip.setBackgroundColor(ColorPalette.subTooltipBackground);
	          if (SystemUtils.IS_OS_LINUX) {
	            subTooltip.setShift(new Point(-18, -28));
	          }
	          else {
	            subTooltip.setShift(new Point(0,0));
	          }}
	      // Each hover swaps in the linked builder's text, ranges and links before showing, so
	      // links inside the child can open further tooltips.
	      subTooltip.setContent(content);

	      subTooltip.show(new Point(
	    		  this.location.x,
	    		  this.location.y));
	  }
	  
	  public void setContent(StyledTextBuilder content) {
	      setText(content.getText());
	      this.styleRanges = content.getStyleRanges();
	      this.linkTargets = content.getTargets();
	  }
	  	  
	  /**
	   * Upper-cases only the first character of each space-separated word and keeps the rest, so
	   * "xml link" becomes "Xml Link".
	   */
	  public static String capitalizeWords(String input) {
	    StringBuilder output = new StringBuilder();
	    for (String word : input.split(" ")) {
	      if (output.length() > 0) { output.append(" "); }
	      output.append(word.substring(0, 1).toUpperCase());
	      output.append(word.substring(1));
	    }
	    return(output.toString());
	  }	  

}
