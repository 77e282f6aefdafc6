/*
 * Creates the table view for a search tab. It reuses the data set held in the tab's view state or,
 * on first use, builds one through the factory, wraps it in a ResultObserver stored back into the
 * state, and subscribes the state to result batches. The viewer component is then attached to the
 * parent, refreshed only if it already holds rows, and returned behind a ResultContainerDelegate.
 */
package com.lannevan.ui.table.service;

import com.lannevan.core.api.ServiceException;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.functor.search.result.UpdateEvent;
import com.lannevan.ui.functor.view.result.container.ResultContainer;
import com.lannevan.ui.functor.view.result.container.ResultService;
import com.lannevan.ui.notification.sink.MessageSink;
import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.contextmenu.ResultContainerDelegate;
import com.lannevan.ui.table.data.DataModelFactory;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.ModelCreationException;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Result service that shows search results in a table.
 */
public class TableService implements ResultService {

    public static int nextId;

    public ResultContainer createResultView(Composite parent, TabItemSearchModel searchModel, Label label) {
        TableModelAdapter context = new TableModelAdapter();
        // The search model serves twice: as the source of the view state and as the message sink
        // for model notifications.
        DataSet model = resolveDataModel(searchModel.getViewState(), context, searchModel);
        DataModelViewerComponent component = new DataModelViewerComponent(model, searchModel, label);
        component.attach(parent);
        showIfNotEmpty(component);
        return new ResultContainerDelegate(component);
    }

    private DataSet resolveDataModel(ResultViewState state, ModelAdapter modelConfig, MessageSink messages) {
        // A null result set marks the first view for this state. Later calls cast the stored
        // collector to ResultObserver and reuse its data set rather than building a new one.
        if (state.getResultSet() == null) {
            DataSet model = buildDataModel(modelConfig, messages);
            ResultObserver modelView = new ResultObserver(model, state);
            // The state is marked and given the observer before the listener is attached.
            state.setResultSetCreated(true);
            state.setResultSet(modelView);
            attachListener(state, modelView);
            return model;
        }
        return ((ResultObserver) state.getResultSet()).getModel();
    }

    private DataSet buildDataModel(ModelAdapter adapter, MessageSink messages) {
        try {
            StatusNotifier notifier = new StatusNotifier(messages);
            return DataModelFactory.getInstance().createModel(adapter, notifier);
        } catch (ModelCreationException ex) {
            // A factory failure is rethrown as the unchecked ServiceException, so createResultView
            // ends without returning a container.
            throw new ServiceException(ex);
        }
    }

    private void attachListener(ResultViewState state, ResultCollector view) {
        // Every delivered batch becomes a fresh UpdateEvent on the state; the entries themselves
        // are not passed on.
        view.addListener(e -> state.notifyUpdate(new UpdateEvent()));
    }

    private void showIfNotEmpty(DataModelViewerComponent viewer) {
        try {
            // Refreshes only when the data set already holds rows, for example when a reused state
            // carries earlier results. A newly built, empty data set is left as it is.
            if (viewer.getDataSet().getRowCount() > 0) {
                viewer.refresh();
            }
        } catch (ServiceException ex) {
            throw ex;
        }
    }
}
