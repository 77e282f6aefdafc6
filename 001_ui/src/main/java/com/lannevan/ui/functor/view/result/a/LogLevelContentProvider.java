/*
 * Feeds a JFace viewer the log level items in their natural order, sorting again on every call;
 * the viewer's input element is ignored.
 */
package com.lannevan.ui.functor.view.result.a;

import com.lannevan.ui.functor.model.LogLevelItem;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class LogLevelContentProvider implements IStructuredContentProvider {

	private final Set<LogLevelItem> items;

	LogLevelContentProvider(Set<LogLevelItem> items) {
		this.items = items;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return items.stream().sorted().toArray();
	}
}
