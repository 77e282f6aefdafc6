/*
 * Controls when a viewer cell's editor opens: most events of one type may open any cell, while
 * every other event may open only an empty cell.
 */
package com.lannevan.ui.loglevel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseEvent;

public class LogLevelEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

   public LogLevelEditorActivationStrategy(ColumnViewer viewer) {
      super(viewer);
   }

   @Override
   protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
      // Event type 3 opens the editor unless its source is a mouse event from button 3. A source
      // that is not a mouse event always opens it.
      if (event.eventType == 3) {
         return !(event.sourceEvent instanceof MouseEvent) || ((MouseEvent)event.sourceEvent).button != 3;
      } else {
    	 // Any other event type opens the editor only when the cell's text is null, empty or
    	 // whitespace. For example, a cell showing " " opens but one showing "x" does not.
    	 String text = ((ViewerCell)event.getSource()).getText();
         return StringUtils.isBlank(text);
      }
   }

}
