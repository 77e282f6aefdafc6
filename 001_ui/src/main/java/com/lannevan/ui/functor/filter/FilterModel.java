/*
 * The contract for every node of the filter tree, leaf or group: identity and name, the removable,
 * enabled and can-add flags, conversion to a SearchConfig pojo, validity, visitor dispatch, and
 * taking a resolved execution time frame. It also carries the clone and dispose contracts of the
 * model package.
 */
package com.lannevan.ui.functor.filter;

import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.model.DisposableModel;

import javax.xml.bind.annotation.XmlType;

@XmlType
public interface FilterModel extends CloneableModel, DisposableModel {

    String getId();

    void setId(String id);

    FilterKind getType();

    String getName();

    void setName(String name);

    boolean isRemovable();

    void setRemovable(boolean removable);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean canAddFilter();

    void setCanAddFilter(boolean canAddFilter);

    boolean isEmpty();

    boolean isAllowedForMonitoring();

    SearchConfig toPojo();

    boolean isValid();

    void accept(FilterModelVisitor visitor);

    /**
     * Implementations may ignore this; GroupingFilterModel does, and passes resolved frames to its
     * children through applyExecutionFilters instead.
     */
    void setExecutionFilter(TimeFrameFilter filter);

}
