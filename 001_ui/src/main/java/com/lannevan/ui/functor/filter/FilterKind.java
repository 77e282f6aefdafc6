/*
 * A selectable filter type that creates its default model and dispatches itself to type visitors.
 */
package com.lannevan.ui.functor.filter;

public interface FilterKind {

	FilterModel createFilterModel();

	void accept(FilterTypeVisitor visitor);

}
