package com.lannevan.ui.functor.results;

import com.lannevan.core.kernel.pattern.conversion.ColumnConversionToken.PredefinedToken;
import com.lannevan.ui.functor.model.PreferenceResultModel;

/** Picks the class names of the results, for logs that name classes rather than loggers. */
public class FallbackResultSelector extends ResultSelector {

    public FallbackResultSelector(final PreferenceResultModel model) {
        super(model);
    }

    @Override
    protected String getKey() {
        return PredefinedToken.CLASS.name();
    }
}
