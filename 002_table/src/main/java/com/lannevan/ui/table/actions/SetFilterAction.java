package com.lannevan.ui.table.actions;

import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.data.api.filter.FilterCondition;

import org.eclipse.jface.action.Action;

/**
 * Applies a filter condition to the data set of a viewer, in the viewer's job queue, then shows the result.
 */
public class SetFilterAction extends Action {

	private final DataModelViewerComponent component;

	private final FilterCondition condition;

	public SetFilterAction(final DataModelViewerComponent component, final FilterCondition condition) {
		this.component = component;
		this.condition = condition;
	}

	@Override
	public void run() {
		component.submit(monitor -> {
			component.getDataSet().setFilter(condition, monitor);
			component.runAsync(() -> {
				component.getViewer().onFilterEvent(FilterEventType.FILTER_CHANGED);
				component.refreshWindow();
			});
		});
	}
}
