/*
 * Forwards each ResultContainer call to the viewer that the wrapped DataModelViewerComponent
 * returns. That viewer is looked up again on every call, so a viewer changed on the component is
 * picked up without rebuilding this object. Only notifyEvent is handled differently: it goes to
 * the component's tool bar setup instead of the viewer.
 */
package com.lannevan.ui.table.contextmenu;

import com.lannevan.ui.functor.view.ViewerEvent;
import com.lannevan.ui.functor.view.ViewerOptions;
import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.functor.view.result.container.ResultContainer;
import com.lannevan.ui.table.columns.DataModelViewerComponent;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Control;

/**
 * Delegate for result containers
 */
public class ResultContainerDelegate implements ResultContainer {

    /**
     * The component is held rather than its viewer; the actual container is fetched through it
     * each time.
     */
    private final DataModelViewerComponent viewer;

    /**
     * Creates a new result container delegate
     * 
     * @param viewer The DataModelViewerComponent to delegate to
     */
    public ResultContainerDelegate(DataModelViewerComponent viewer) {
        this.viewer = viewer;
    }

    /**
     * Nothing is cached. Each call asks the component again, so every result comes from its
     * current viewer.
     */
    private ResultContainer delegate() {
        return viewer.getViewer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Control getControl() {
        return delegate().getControl();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onFilterEvent(FilterEventType eventType) {
        delegate().onFilterEvent(eventType);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        delegate().refresh();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        delegate().clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewerSorter getSorter() {
        return delegate().getSorter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return delegate().getItemCount();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addFilter(ViewerFilter viewerFilter) {
        delegate().addFilter(viewerFilter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewerOptions getViewerOptions() {
        return delegate().getViewerOptions();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setViewerOptions(ViewerOptions prefs){
        delegate().setViewerOptions(prefs);
    }
    
    /**
     * Not forwarded to the delegate: the event goes to the component's initToolBar.
     */
    public void notifyEvent(ViewerEvent viewerEvent) {
        viewer.initToolBar(viewerEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActive() {
        return delegate().isActive();
    }

}
