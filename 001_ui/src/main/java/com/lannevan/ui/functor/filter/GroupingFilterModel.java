/*
 * Joins child filter models under one AND or OR operation, as the composite node of the filter
 * tree. Each change to the child list goes through a method that fires a FilterListListeners
 * event, so attached views stay in step, and getFilterModels hands out read-only snapshot copies.
 * Conversion to and from GroupingFilter runs each child through FilterModelConverter or toPojo in
 * list order. applyExecutionFilters pushes absolute time frames resolved from a GroupingFilter
 * back into the children with matching ids. Cloning and disposal recurse into the children.
 */
package com.lannevan.ui.functor.filter;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.search.Operation;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.search.time.RelativeTimeFrameFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class GroupingFilterModel extends AbstractFilterModel {

    private final List<FilterModel> filterModels = new ArrayList<>();
    private final FilterListListeners filterListeners = new FilterListListeners();
    private BooleanOperation operation;

    /**
     * The default group is AND with one TextFilterModel, plus a TimeFrameFilterModel when the user
     * preference asks for date-time filters by default; it needs the UserPreferencesController
     * bean to be registered at construction time.
     */
    public GroupingFilterModel() {
        this.operation = BooleanOperation.AND;

        addFilter(new TextFilterModel());

        final UserPreferencesController bean = ApplicationRegistry.getBean(UserPreferencesController.class);
        if (bean.getPreferences().getSearchEnginePreferences().isDateTimeFilterShownByDefault()) {
            addFilter(new TimeFrameFilterModel());
        }
    }

    /**
     * Starts with no children, unlike the no-argument constructor.
     */
    public GroupingFilterModel(BooleanOperation operation) {
        this.operation = operation;
    }

    public GroupingFilterModel(BooleanOperation operation, FilterModel filter) {
        this.operation = operation;
        // Added directly without an event, since no listener can be registered on a model still
        // being built.
        this.filterModels.add(filter);
    }

    public static GroupingFilterModel fromPojo(GroupingFilter filter) {
        if (filter == null) {
            // A null pojo gives a null model rather than an empty group.
            return null;
        }
        // Any operation other than AND maps to OR.
        BooleanOperation operation = filter.getGroupingOperation() == Operation.AND ? BooleanOperation.AND : BooleanOperation.OR;
        GroupingFilterModel result = new GroupingFilterModel(operation);
        result.setOperation(operation);
        result.setId(filter.getId());
        // One converter is reused: its getFilterModel is read right after each accept, so every
        // child takes the model produced by its own visit.
        FilterModelConverter filterModelConverter = new FilterModelConverter();
        List<FilterModel> groupedFilters = new ArrayList<>();
        for (SearchConfig groupedFilter : filter.getGroupedFilters()) {
            groupedFilter.accept(filterModelConverter);
            groupedFilters.add(filterModelConverter.getFilterModel());
        }
        // All converted children arrive in one batch event.
        result.addFilters(groupedFilters);
        return result;
    }

    public FilterListListeners getFilterListeners() {
        return filterListeners;
    }

    public FilterListListeners getListeners() {
        return getFilterListeners();
    }

    @Override
    public GroupingFilter toPojo() {
        GroupingFilter groupingFilter = new GroupingFilter();
        Operation operation = getOperation() == BooleanOperation.AND ? Operation.AND : Operation.OR;
        groupingFilter.add(operation, getFilterModels().stream().map(FilterModel::toPojo).collect(Collectors.toList()));
        groupingFilter.setId(getId());
        return groupingFilter;
    }

    public void applyExecutionFilters(GroupingFilter groupingFilter) {
        // Only relative time frames are matched: each one's absolute form goes to the child whose
        // id equals it exactly, case included, unlike the case-insensitive model equals; ids with
        // no matching child are skipped.
        List<RelativeTimeFrameFilter> containedFilters = groupingFilter.getFiltersOfType(RelativeTimeFrameFilter.class);
        containedFilters.stream().forEach(e -> {
            Optional<FilterModel> model = filterModels.stream().filter(f -> f.getId().equals(e.getId())).findAny();
            model.ifPresent(m -> m.setExecutionFilter(e.getAbsoluteFilter()));
        });
    }

    @Override
    public FilterKind getType() {

        // A group has no filter kind of its own, so callers get null here.
        return null;
    }

    public BooleanOperation getOperation() {
        return operation;
    }

    public void setOperation(BooleanOperation operation) {
        this.operation = operation;
    }

    public List<FilterModel> getFilterModels() {
        // Copied, then wrapped: later changes to the group don't show in the returned list, and
        // callers can't change the group through it.
        return Collections.unmodifiableList(new ArrayList<>(filterModels));
    }

    public List<FilterModel> getFilters() {
        return getFilterModels();
    }

    public FilterModel getFilterModel(int index) {
        // Reads the live list; an index outside 0 to size-1 throws IndexOutOfBoundsException.
        return filterModels.get(index);
    }

    public FilterModel getFilter(int index) {
        return getFilterModel(index);
    }

    /**
     * Looks only at direct children; text filters inside nested groups are not returned.
     */
    public TextFilterModel[] getDefaultFilters() {
        return getFilterModels().stream().filter(n -> n instanceof TextFilterModel).toArray(TextFilterModel[]::new);
    }

    public long countValueFilters() {
        return filterModels.stream().filter(n -> n instanceof Applicable).count();
    }

    public boolean canAddNewFilter() {
        // A new filter is allowed when the flag is set and the group is OR, or it is AND with no
        // Applicable child yet; an OR group with three children therefore still allows one if
        // canAddFilter is true.
        if (canAddFilter() && (operation == BooleanOperation.OR || countValueFilters() == 0)) {
            return true;
        }
        return false;
    }

    public void addFilter(FilterModel filter) {
        filterModels.add(filter);
        // The model is added before the event fires, so listeners that read the list already find
        // it there.
        filterListeners.fireModelAdded(filter);
    }

    public void addFilters(List<FilterModel> filterModelList) {
        filterModels.addAll(filterModelList);
        filterListeners.fireModelsAdded(filterModelList);
    }

    public void removeFilter(FilterModel filterModel) {
        // Removal matches by equals, which for AbstractFilterModel subclasses means the same class
        // and an id equal regardless of case; the event fires only if a model was actually
        // removed.
        if (filterModels.remove(filterModel)) {
            filterListeners.fireModelRemoved(filterModel);
        }
    }

    public void remove(FilterModel filterModel) {
        removeFilter(filterModel);
    }

    public void removeFilterAt(int index) {
        // remove(int) returns the removed model for the event; a bad index throws before any event
        // fires.
        filterListeners.fireModelRemoved(filterModels.remove(index));
    }

    public int getFilterCount() {
        return filterModels.size();
    }

    public void clearFilters() {
        if (!filterModels.isEmpty()) {
            // The event fires while the list still holds the models, and syncExec waits for
            // listeners before the list is cleared.
            filterListeners.fireModelsRemoved(filterModels);
            filterModels.clear();
        }
    }

    public void replaceFilter(FilterModel current, FilterModel newModel) {
        // current must be in the list, since its old index is where newModel goes; listeners then
        // get that index.
        int index = filterModels.indexOf(current);
        filterModels.remove(current);
        filterModels.add(index, newModel);
        filterListeners.fireModelReplaced(index, current, newModel);
    }

    public void replaceWithTextFilter(FilterModel filterModel, String value) {
        // A null or blank value leaves the filter unchanged and fires nothing.
        if (StringUtils.isBlank(value)) {
            return;
        }
        FilterKind loadedFilterType = FilterTypeCatalog.parseFilterKind(value);
        // The parsed kind and the old model together decide the replacement model, which then
        // takes the old one's place.
        FilterModel filterToSet = new FilterModelBuilder().buildFilterModel(filterModel, loadedFilterType);
        replaceFilter(filterModel, filterToSet);
    }

    @Override
    public boolean isEmpty() {
        return filterModels.isEmpty();
    }

    @Override
    public boolean isAllowedForMonitoring() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Unlike the base equals, the id is ignored: two groups match when their operations and
        // child counts agree and removing the other's children from a copy of this list leaves
        // nothing, so [A, B] equals [B, A].
        if (!(o instanceof GroupingFilterModel)) {
            return false;
        }
        GroupingFilterModel that = (GroupingFilterModel) o;
        if (operation == that.operation && getFilterCount() == that.getFilterCount()) {
            List<FilterModel> tmp = new ArrayList<>(filterModels);
            tmp.removeAll(that.getFilterModels());
            return tmp.isEmpty();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from the id-based base hash, then mixes in the operation's string form and each
        // child's hash in list order.
        int result = super.hashCode();
        result = 31 * result + ((operation == null) ? 0 : operation.toString().hashCode());
        for (FilterModel e : filterModels) {
            result = 31 * result + e.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (FilterModel filter : filterModels) {
            // The separator goes only between children, giving "a AND b AND c"; an empty group
            // yields an empty string.
            if (builder.length() > 0) {
                builder.append(" ").append(operation).append(" ");
            }
            builder.append(filter.toString());
        }
        return builder.toString();
    }

    @Override
    public GroupingFilterModel cloneModel() {
        // Built with the operation-only constructor so no default children appear; each child is
        // deep-cloned through addFilter, which fires on the clone's own fresh listeners; flags are
        // not copied.
        GroupingFilterModel clone = new GroupingFilterModel(getOperation());
        for (FilterModel c : filterModels) {
            clone.addFilter((FilterModel) c.cloneModel());
        }
        clone.setId(getId());
        clone.setName(getName());
        return clone;
    }

    @Override
    public void disposeModel() {
        // Children are disposed first and only once, and only when this group itself may be
        // disposed; a group that may not be disposed leaves its children untouched.
        if (!isDisposed() && isDisposable()) {
            filterModels.stream().forEach(DisposableModel::disposeModel);
            super.disposeModel();
        }
    }

    @Override
    public boolean isValid() {
        // An AND over every child's isValid; true is the starting value, so an empty group is
        // valid.
        return getFilterModels().stream().map(FilterModel::isValid).collect(Collectors.reducing(true, (l, r) -> l && r));
    }

    @Override
    public void accept(FilterModelVisitor visitor) {
        visitor.visitGrouping(this);
    }

    /**
     * The group ignores this; its children get resolved frames through applyExecutionFilters.
     */
    @Override
    public void setExecutionFilter(TimeFrameFilter filter) {

    }
}
