package com.lannevan.ui.table.actions;

import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.table.columns.DataModelViewerComponent;

import org.eclipse.jface.action.Action;

/**
 * Switches the data set of a viewer between showing only the rows the filter matches and marking them among all
 * rows.
 */
public class SetFilterMatchesOnlyAction extends Action {

	private final DataModelViewerComponent component;

	private final boolean matchesOnly;

	public SetFilterMatchesOnlyAction(final DataModelViewerComponent component, final boolean matchesOnly) {
		this.component = component;
		this.matchesOnly = matchesOnly;
	}

	@Override
	public void run() {
		component.submit(monitor -> {
			component.getDataSet().setFilterFlag(matchesOnly, monitor);
			component.runAsync(() -> {
				component.getViewer().onFilterEvent(FilterEventType.FILTER_MODE_CHANGED);
				component.refreshWindow();
			});
		});
	}
}
