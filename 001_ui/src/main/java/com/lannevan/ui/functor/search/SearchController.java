package com.lannevan.ui.functor.search;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.ui.functor.a.a.ProgressControllerImpl;
import com.lannevan.ui.functor.observer.TabItemSearchController;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs the searches of search tabs through the core search service and feeds the results into each tab's result
 * model.
 */
@Component
public class SearchController {

    @Autowired
    private SearchService searchService;

    @Autowired
    private UserPreferencesController preferences;

    @Autowired
    private ProgressControllerImpl progressController;

    private final Map<TabItemSearchModel, ApiRequestContext> requests = Collections.synchronizedMap(new IdentityHashMap<>());

    /** Searches the enabled paths of the tab's profile with the tab's filter; the request is the tab's token. */
    public void process(final TabItemSearchModel tab) {
        final TabItemSearchController context = new TabItemSearchController(tab);
        final GroupingFilter filter = context.filterPanel.toPojo();
        filter.initialize();
        context.filterPanel.applyExecutionFilters(filter);

        tab.getViewState().clearResults();
        tab.getViewState().start(context.monitor);
        tab.resetCount();
        context.lockSearch();
        ProfilesUsedBySearchOrTailController.getInstance().addProfile(context.profile);
        requests.put(tab, context.monitor);
        progressController.startMonitoring(context.monitor);
        searchService.search(context.profile.getEnabledDataPaths(), filter,
                preferences.getPreferences().getSearchParameters(), new SearchResultListener(context));
    }

    /** Cancels the running search of the tab. */
    public void stopSearch(final TabItemSearchModel tab) {
        final ApiRequestContext request = requests.get(tab);
        if (request != null) {
            request.cancel();
        }
    }

    /** Stops the search of a tab that goes away and forgets it. */
    public void unregister(final TabItemSearchModel tab) {
        stopSearch(tab);
        requests.remove(tab);
    }
}
