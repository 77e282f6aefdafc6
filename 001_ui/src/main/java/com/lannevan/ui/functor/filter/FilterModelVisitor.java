package com.lannevan.ui.functor.filter;

public interface FilterModelVisitor {
	
	/**
	 * Visit a time frame filter model
	 * @param model the model
	 */
	void visitTimeFrame(TimeFrameFilterModel model);
	
	/**
	 * Visit a grouping filter model
	 * @param model the model
	 */
	void visitGrouping(GroupingFilterModel model);
	
	/**
	 * Visit a text filter model
	 * @param model the model
	 */
	void visitText(TextFilterModel model);
	
	void visitTimeOffset(TimeOffsetFilterModel model);
	
	void visitTimeUnit(CurrentTimeUnitFilterModel model);

}
