package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.filter.BooleanOperation;

/**
 * A filter editor shown in a row of a filter container.
 */
public interface FilterView {
	void applyOperation(BooleanOperation booleanOperation, boolean negation, long fromId, long toId);

	void setVisible(boolean visible);
}
