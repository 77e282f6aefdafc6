package com.lannevan.ui.functor.results;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.functor.a.a.ProgressControllerImpl;
import com.lannevan.ui.functor.observer.TabItemSearchController;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs the tails (monitors) of search tabs through the core tail service and feeds the new results into each tab's
 * result model until the tail is stopped.
 */
@Component
public class TailController {

    @Autowired
    private TailService tailService;

    @Autowired
    private UserPreferencesController preferences;

    @Autowired
    private ProgressControllerImpl progressController;

    private final Map<TabItemSearchModel, ApiRequestContext> requests = Collections.synchronizedMap(new IdentityHashMap<>());

    /** Tails the enabled paths of the tab's profile with the tab's filter; the request is the tab's token. */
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
        tailService.tail(context.profile.getEnabledDataPaths(), filter,
                preferences.getPreferences().getSearchParameters(), new ResultListener(context));
    }

    /** Switches the tab to tail mode and starts its tail, unless it is running. */
    public void startTail(final TabItemSearchModel tab) {
        final SearchTailButtonModel button = tab.getSearchTailButton();
        if (button.isSelected()) {
            return;
        }
        button.setText(SearchTailButtonModel.LABEL_TAIL);
        button.setSelected(true);
        button.setState(new CancellationToken());
        tab.saveSnapshot();
        process(tab);
    }

    /** Cancels the running tail of the tab. */
    public void stopTail(final TabItemSearchModel tab) {
        final ApiRequestContext request = requests.get(tab);
        if (request != null) {
            request.cancel();
        }
    }

    /** Stops the tail of a tab that goes away and forgets it. */
    public void unregister(final TabItemSearchModel tab) {
        stopTail(tab);
        requests.remove(tab);
    }
}
