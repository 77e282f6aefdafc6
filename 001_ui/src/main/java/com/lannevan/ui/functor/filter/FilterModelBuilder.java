/*
 * Merges an existing filter model with a newly chosen filter kind. Double dispatch records which
 * concrete model class and which concrete type enum it was given. When both belong to the same
 * family (text, time frame or time offset), the existing model is kept and only its type is
 * changed. Otherwise a fresh model comes from the kind. Grouping models, current-time-unit models
 * and unit types are not recorded, so they always lead to a fresh model. State is held in fields
 * between the two accept calls, so one call must finish before the next begins.
 */
package com.lannevan.ui.functor.filter;

class FilterModelBuilder implements FilterModelVisitor, FilterTypeVisitor {
	
	private TimeFrameFilterModel timeFrameModel;
	private TextFilterModel textModel;
	private TimeOffsetFilterModel timeOffsetModel;
	
	private TimeFrameFilterType timeFrameType;
	private TextFilterType textType;
	private TimeOffsetUnit timeOffsetType;
	
	FilterModel buildFilterModel(FilterModel filterModel, FilterKind filterKind) {
		// The builder is reused across calls, so leftovers from an earlier call would otherwise
		// pair with this call's values and select the wrong branch.
		clearSelections();
		filterModel.accept(this);
		filterKind.accept(this);
		return resolveModel(filterKind);
	}

	@Override
	public void visitTimeFrame(TimeFrameFilterModel model) {
		timeFrameModel = model;
	}

	@Override
	public void visitGrouping(GroupingFilterModel model) {
		return;
	}

	@Override
	public void visitText(TextFilterModel model) {
		textModel = model;
	}

	@Override
	public void visitTimeOffset(TimeOffsetFilterModel model) {
		this.timeOffsetModel = model;
	}

	@Override
	public void visitTimeUnit(CurrentTimeUnitFilterModel model) {
		return;
	}

	@Override
	public void visitTimeFrameType(TimeFrameFilterType type) {
		timeFrameType = type;
	}

	@Override
	public void visitUnitType(TimeUnitType type) {
		return;
	}

	@Override
	public void visitTextType(TextFilterType type) {
		textType = type;
	}

	@Override
	public void visitTimeOffsetType(TimeOffsetUnit unit) {
		this.timeOffsetType = unit;
		
	}
	
	private void clearSelections() {
		textModel = null;
		textType = null;
		timeFrameModel = null;
		timeFrameType = null;
		timeOffsetModel = null;
		timeOffsetType = null;
	}
	
	/**
	 * Checks text first, then time frame, then time offset. The returned model is the same
	 * instance that was passed in, now changed. For example, a TextFilterModel paired with a
	 * TimeFrameFilterType sets textModel and timeFrameType but no partner for either, so it falls
	 * through to a new model.
	 */
	private FilterModel resolveModel(FilterKind filterKind) {
		if (textModel != null && textType != null) {
			textModel.setType(textType);
			return textModel;
		} else if (timeFrameModel != null && timeFrameType != null) {
			timeFrameModel.setType(timeFrameType);
			return timeFrameModel;
		} else if (timeOffsetModel != null && timeOffsetType != null) {
			timeOffsetModel.setType(timeOffsetType);
			return timeOffsetModel;
		} else {
			return filterKind.createFilterModel();
		}
	}
	

}
