/*
 * Decides which viewer events open a cell editor: events of type 3 or 4 open it unless they come
 * from a right-click, and any other event opens it only while the cell's text is blank.
 */
package com.lannevan.ui.hosts.view;

import java.util.EventObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseEvent;

class CellEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

	CellEditorActivationStrategy(ColumnViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
		if (event.eventType == 3
											|| event.eventType == 4) {
			EventObject sourceEvent = event.sourceEvent;
			// the right mouse button never opens the editor
			return !(sourceEvent instanceof MouseEvent) ? true : ((MouseEvent) sourceEvent).button != 3;
		}
		// isBlank is true for null, empty or whitespace-only text, so a cell showing "  " opens
		// the editor while one showing "a" does not.
		return StringUtils.isBlank(((ViewerCell) event.getSource()).getText());
	}
}
