/*
 * Supplies the LOGGER token name as the column key, so that the inherited select picks logger
 * names the model lacks.
 */
package com.lannevan.ui.functor.results;

import com.lannevan.core.kernel.pattern.conversion.ColumnConversionToken.PredefinedToken;
import com.lannevan.ui.functor.model.PreferenceResultModel;

/** Picks the logger names of the results. */
public class PrimaryResultSelector extends ResultSelector {

    public PrimaryResultSelector(final PreferenceResultModel model) {
        super(model);
    }

    @Override
    protected String getKey() {
        // When the summary keys lack this name, select returns an empty list.
        return PredefinedToken.LOGGER.name();
    }
}
