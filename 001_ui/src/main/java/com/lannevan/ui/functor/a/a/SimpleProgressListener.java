/*
 * Shows or hides a search status view in response to progress broadcasts from
 * ProgressControllerImpl. Updates arrive on non-UI threads, so each one is handed to the realm of
 * the active search tab's model, or to the default Display when the active tab is not a search
 * tab. Only the request that belongs to the active tab's tail button can change what the view
 * shows.
 */
package com.lannevan.ui.functor.a.a;

import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.functor.view.status.SearchStatusView;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;

public class SimpleProgressListener {

    /**
     * May be null, in which case updates are ignored.
     */
    final SearchStatusView tabView;

    public SimpleProgressListener(final SearchStatusView spv) {
        this.tabView = spv;
    }

    public void onProgress(final ApiRequestContext monitor, final AutofindOutcome result) {
        updateTab(monitor, result);
    }

    private void updateTab(final ApiRequestContext monitor, final AutofindOutcome result) {
        if (this.tabView != null) {
            // Looks up the tab that is active at broadcast time, so a search running in a
            // background tab does not update the view.
            CTabItem activeTab = WorkbenchUtils.getActiveTabIn(this.tabView.getWindow());
            if (activeTab instanceof TabItemSearch) {
                final TabItemSearchModel model = ((TabItemSearch) activeTab).getModel();
                model.searchTailButtonValue().getRealm().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when the observable is no longer live by the time the
                        // queued task runs.
                        if (WorkbenchUtils.isLiveObservable((IObservable) model.searchTailButtonValue())) {
                            SearchTailButtonModel tailButtonModel = model.getSearchTailButton();
                            CancellationToken currentMonitor = tailButtonModel.getState();
                            // Reference comparison: progress for any other request, such as an
                            // older search, leaves the view untouched.
                            if (monitor == currentMonitor) {
                                // A null result, as refreshProgress sends when nothing is cached,
                                // hides the view instead.
                                if (result != null) {
                                    tabView.updateStatus(result, tailButtonModel.getText());
                                    tabView.setShown(true);
                                    if (!ProgressControllerImpl.quietMode) return;
                                }
                                tabView.setShown(false);
                            }
                        }
                    }
                });
                if (!ProgressControllerImpl.quietMode) return;
            }

            // The active tab is not a search tab, so the status view is hidden.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    tabView.setShown(false);
                }
            });
        }
    }
}
