package com.lannevan.ui.functor.results;

import com.lannevan.ui.functor.model.PreferenceResultModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks, from the summary of newly accumulated results, the names of one column that the result model does not show
 * yet, so a monitor can add them to the model's name filter.
 */
public abstract class ResultSelector {

    public static int counter;

    private final PreferenceResultModel model;

    protected ResultSelector(final PreferenceResultModel model) {
        this.model = model;
    }

    /** The column whose values this selector picks. */
    protected abstract String getKey();

    public List<String> select(final Set<String> keys, final Map<String, Set<String>> values) {
        if (!keys.contains(getKey())) {
            return Collections.emptyList();
        }
        final List<String> selected = new ArrayList<>();
        for (final String value : values.get(getKey())) {
            if (!value.isEmpty() && !model.containsName(value)) {
                selected.add(value);
            }
        }
        return selected;
    }
}
