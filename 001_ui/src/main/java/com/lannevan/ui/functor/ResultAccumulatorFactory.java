package com.lannevan.ui.functor;

import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.functor.model.PreferenceResultModel;

/**
 * A factory to build an {@link ResultAccumulator} object based on the compact view switch of the
 * passed in {@link PreferenceResultModel}.
 */
public class ResultAccumulatorFactory {

    /**
     * Build the actual {@link ResultAccumulator} object.
     * 
     * @param mode
     *            the filter mode
     * @param model
     *            the model of the visual object that will show the results
     * @return a {@link SynchronousResultAccumulator} in compact view, else an {@link AsyncResultAccumulator}
     */
    public static ResultAccumulator create(AccumulationMode mode, PreferenceResultModel model) {
        if (model.getCompactView())
            return new SynchronousResultAccumulator(model);
        return new AsyncResultAccumulator(mode, model);
    }
}
