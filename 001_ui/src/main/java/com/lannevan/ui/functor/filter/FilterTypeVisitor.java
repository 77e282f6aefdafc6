/*
 * Callback for each concrete filter type enum, reached through FilterKind.accept for type-based
 * dispatch.
 */
package com.lannevan.ui.functor.filter;

public interface FilterTypeVisitor {

	void visitUnitType(TimeUnitType type);

	void visitTextType(TextFilterType type);

	void visitTimeFrameType(TimeFrameFilterType type);

	void visitTimeOffsetType(TimeOffsetUnit unit);

}
