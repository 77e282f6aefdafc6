/*
 * Ties a search tab's result view state to a data model viewer. register opens the data set and
 * attaches listeners to the profiles value, the running state, the search preferences and the
 * filter selection; unregister removes the same instances and then nulls the collaborators, so no
 * other method may run after it. A running-state change to true sets up columns, and a change to
 * false finishes the search. refresh rebuilds the view state and data set from scratch and reloads
 * the viewer. Visible columns come from persisted names or from defaults adjusted by hidden-column
 * preferences and by the selected profile, and columnsApplied records whether the column host is
 * current.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.common.observer.Callback;
import com.lannevan.ui.common.observer.EntryObserver;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.filter.FilterSelection;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.functor.search.state.SearchPreferences;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.actions.FilterToggleTask;
import com.lannevan.ui.table.actions.SearchCompletionTask;
import com.lannevan.ui.table.actions.SetFilterAction;
import com.lannevan.ui.table.actions.SetFilterMatchesOnlyAction;
import com.lannevan.ui.table.contextmenu.ColumnDescriptor;
import com.lannevan.ui.table.contextmenu.ColumnListener;
import com.lannevan.ui.table.contextmenu.ContextMenuHost;
import com.lannevan.ui.table.contextmenu.ResultViewer;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.data.model.filter.ListFilter;
import com.lannevan.ui.table.data.model.filter.SelectionFilter;
import com.lannevan.ui.table.data.model.filter.ValueFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.runtime.NullProgressMonitor;

class ViewerController implements ColumnListener
{
    
    private final UserPreferencesController preferences;

    /**
     * Listeners are kept in fields because unregister must remove the exact objects that register
     * added.
     */
    private IValueChangeListener valueListener;

    private EntryObserver<Boolean> searchObserver;

    private Callback refreshCallback;

    private EntryObserver<FilterSelection> valueFilterObserver;

    private EntryObserver<FilterSelection> listFilterObserver;

    private EntryObserver<FilterSelection> rangeObserver;

    private EntryObserver<Boolean> completionObserver;

    private EntryObserver<Boolean> matchesOnlyObserver;

    private TabItemSearchModel searchModel;

    private DataSet dataSet;

    private DataModelViewerComponent viewer;

    private EntryObserver<Boolean> toggleObserver;

    private EntryObserver<Boolean> redrawObserver;

    /**
     * Snapshot of the hidden-column preference; reloadHiddenColumns compares it with the current
     * preference to notice a change.
     */
    private List<String> hiddenColumnNames;

    /**
     * True once attachColumnHost has pushed columns to a ContextMenuHost; a profile change or a
     * changed hidden-column preference sets it back to false.
     */
    private boolean columnsApplied = false;

    /**
     * Indexes 0 and 1 are the host and path column names that get appended, 2 and 4 are looked up
     * in the hidden list, 3 is the query for a custom search, and 5 is compared with the
     * search-tail button text.
     */
    private static final String[] TEXT =
        { decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

    /**
     * Decodes a string constant masked with a repeating five-value XOR key.
     */
    private static String decode( String encoded )
    {
        char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            int mask;
            // Same scheme with its own key: index 6 gives 6 % 5 = 1, so mask 100.
            switch ( index % 5 )
            {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ mask );
        }
        return new String( chars ).intern();
    }

    ViewerController( TabItemSearchModel searchModel, DataSet dataSet, DataModelViewerComponent viewer )
    {
        this.searchModel = searchModel;
        this.dataSet = dataSet;
        this.viewer = viewer;
        // The registry lookup is cast, so it relies on a UserPreferencesController being
        // registered under its own class.
        this.preferences = (UserPreferencesController) ApplicationRegistry.get( UserPreferencesController.class );
        // Initial snapshot; it is replaced only when reloadHiddenColumns finds a difference.
        this.hiddenColumnNames = preferences.getPreferences().getVisibleColumnsPreferences().getHiddenColumns();
    }

    /**
     * Called by the ContextMenuHost once attachColumnHost has added this as a listener; the names
     * saved here become the first choice of visibleColumnNames.
     */
    @Override
    public void columnsChanged( List<String> columnNames )
    {
        searchModel.setColumns( columnNames );
    }

    void register()
    {
        ResultViewState resultViewState = searchModel.getResultViewState();
        // Opens the data set on the view state's input with a progress monitor that reports
        // nothing.
        dataSet.open( resultViewState.getInput(), new NullProgressMonitor() );

        // Any profile change marks the columns stale, so the next running=true event rebuilds
        // them.
        valueListener = event -> columnsApplied = false;

        searchObserver = value -> syncBusy();

        completionObserver = value -> {
            if ( value )
            {
                refreshColumns();
            }
            else
            {
                applySearch();
            }
        };

        refreshCallback = () -> refresh();

        valueFilterObserver = selection -> new SetFilterAction( viewer, new ValueFilter( selection.getValue() ) ).run();

        listFilterObserver = selection -> {
            // A selection with no values applies an empty list filter rather than keeping the
            // previous one.
            List<String> keptValues = selection.hasValues() ? selection.getValues() : Collections.emptyList();
            new SetFilterAction( viewer, new ListFilter( keptValues ) ).run();
        };

        rangeObserver = selection -> new SetFilterAction( viewer, new SelectionFilter( selection ) ).run();

        matchesOnlyObserver = value -> new SetFilterMatchesOnlyAction( viewer, value ).run();

        redrawObserver = value -> viewer.getResultViewer().getControl().redraw();

        // After the toggle task is handed to the viewer, switching filtering off while the data
        // set is unfiltered also resets the slider.
        toggleObserver = value -> {
            viewer.execute( new FilterToggleTask( viewer, value ) );
            if ( !value && !dataSet.isFiltered() )
            {
                viewer.resetSlider();
            }
        };

        SearchPreferences finderPreferences = resultViewState.getSearchPreferences();

        searchModel.profilesValue().addValueChangeListener( valueListener );

        resultViewState.getRunningState().addObserver( completionObserver );
        finderPreferences.addSearchObserver( searchObserver );
        finderPreferences.addRefreshCallback( refreshCallback );

        FilterSelection filterSelection = resultViewState.getFilterSelection();
        filterSelection.addValueObserver( valueFilterObserver );
        filterSelection.addListObserver( listFilterObserver );
        filterSelection.addRangeObserver( rangeObserver );
        finderPreferences.addMatchesOnlyObserver( matchesOnlyObserver );
        finderPreferences.addRedrawObserver( redrawObserver );
        finderPreferences.addToggleObserver( toggleObserver );
    }

    /**
     * Detaches every listener register attached, from the same sources; once the fields are
     * nulled, refresh and the column methods can no longer run.
     */
    void unregister()
    {
        ResultViewState resultViewState = searchModel.getResultViewState();
        SearchPreferences finderPreferences = resultViewState.getSearchPreferences();

        searchModel.profilesValue().removeValueChangeListener( valueListener );

        resultViewState.getRunningState().removeObserver( completionObserver );
        finderPreferences.removeSearchObserver( searchObserver );
        finderPreferences.removeRefreshCallback( refreshCallback );

        FilterSelection filterSelection = resultViewState.getFilterSelection();
        filterSelection.removeValueObserver( valueFilterObserver );
        filterSelection.removeListObserver( listFilterObserver );
        filterSelection.removeRangeObserver( rangeObserver );
        finderPreferences.removeMatchesOnlyObserver( matchesOnlyObserver );
        finderPreferences.removeRedrawObserver( redrawObserver );
        finderPreferences.removeToggleObserver( toggleObserver );

        viewer = null;
        dataSet = null;
        searchModel = null;
    }

    /**
     * Clears the data set first, then returns the view state to its initial flags with no selected
     * entry and clears all filters. After that it rewinds the cursor to no offset, takes the
     * active and finished flags from the view state, and sets the query and search type before
     * reloading the viewer.
     */
    void refresh()
    {
        NullProgressMonitor progressMonitor = new NullProgressMonitor();
        dataSet.clear( progressMonitor );

        ResultViewState resultViewState = searchModel.getResultViewState();
        resultViewState.setStoreDataInDb( preferences.getPreferences().getResultOptions().getStoreDataInDb() );
        resultViewState.setPresorted( false );
        resultViewState.setSortPending( false );
        resultViewState.setInProgress( false );
        resultViewState.setInitial( true );
        resultViewState.setSelectedEntry( null );

        resultViewState.getFilterSelection().clear();

        dataSet.getCursor().seekOffset( RowOffset.none(), progressMonitor );
        dataSet.setActive( !resultViewState.isStopped(), progressMonitor );
        dataSet.setFinished( resultViewState.isFinished() );
        // Only a custom search gets the TEXT[3] query; a tail search gets null.
        dataSet.setQuery( isCustomSearch() ? TEXT[3] : null, true, progressMonitor );
        dataSet.getModelAdapter().setSearchType( isCustomSearch() ? ModelAdapter.SearchType.SEARCH : ModelAdapter.SearchType.TAIL );

        viewer.getResultViewer().reload();
    }

    private boolean isCustomSearch()
    {
        // A search counts as custom only when the button label equals TEXT[5] exactly.
        return searchModel.getSearchTailButton().getText().equals( TEXT[5] );
    }

    private void syncBusy()
    {
        ResultViewState resultViewState = searchModel.getResultViewState();
        // The busy state reaches the viewer only while the view state is active; otherwise the
        // event is ignored.
        if ( resultViewState.isActive() )
        {
            applyBusy( resultViewState.isBusy() );
        }
    }

    private void applyBusy( boolean busy )
    {
        viewer.getResultViewer().setBusy( busy );
    }

    /**
     * Marks the viewer busy first. When columns are already applied and none are persisted, a
     * changed hidden-column preference clears columnsApplied. For example, a snapshot of [A]
     * against a current [A, B] leads to attachColumnHost in the same call.
     */
    private void refreshColumns()
    {
        viewer.getResultViewer().setBusy( true );

        if ( columnsApplied && CollectionUtils.isEmpty( searchModel.getColumns() ) )
        {
            reloadHiddenColumns();
        }

        if ( !columnsApplied )
        {
            attachColumnHost();
        }
    }

    private void reloadHiddenColumns()
    {
        List<String> currentHiddenColumnNames = preferences.getPreferences().getVisibleColumnsPreferences().getHiddenColumns();
        if ( !hiddenColumnNames.equals( currentHiddenColumnNames ) )
        {
            // Stores a copy, so the snapshot stays as it is when the preference list changes
            // later.
            hiddenColumnNames = new ArrayList<String>( currentHiddenColumnNames );
            columnsApplied = false;
        }
    }

    void attachColumnHost()
    {
        ResultViewer resultViewer = viewer.getResultViewer();
        // A viewer that is not a ContextMenuHost leaves columnsApplied false, so every
        // running=true event tries again.
        if ( !( resultViewer instanceof ContextMenuHost ) )
        {
            return;
        }

        ContextMenuHost contextMenuHost = (ContextMenuHost) resultViewer;
        contextMenuHost.setVisibleColumns( visibleColumnNames() );

        // The containsListener check keeps repeated calls from registering this listener twice.
        if ( !contextMenuHost.containsListener( this ) )
        {
            contextMenuHost.addListener( this );
        }

        columnsApplied = true;
    }

    /**
     * Persisted columns win whenever the list is non-empty. Otherwise it starts from the
     * ColumnWidths.COLUMNS names, removes hidden names, and then appends the host and then the
     * path column when the selected profile calls for them.
     */
    private List<String> visibleColumnNames()
    {
        List<String> persistedColumnNames = searchModel.getColumns();
        if ( !CollectionUtils.isEmpty( persistedColumnNames ) )
        {
            return persistedColumnNames;
        }

        List<String> columnNames = ColumnWidths.COLUMNS.stream().map( ColumnDescriptor::getName ).collect( Collectors.toList() );
        columnNames.removeAll( hiddenColumnNames );

        DataProfile dataProfile = searchModel.getProfilesModel().getSelectedProfile();
        if ( showHostColumn( dataProfile ) )
        {
            columnNames.add( TEXT[0] );
        }
        if ( showPathColumn( dataProfile ) )
        {
            columnNames.add( TEXT[1] );
        }

        return columnNames;
    }

    /**
     * The host column is dropped when the hide-host preference is on and the profile is all local
     * or has at most one data source. In every other case it is shown unless TEXT[2] is in the
     * hidden list. For example, a profile of two LocalPath entries with the preference on gives
     * false.
     */
    private boolean showHostColumn( DataProfile dataProfile )
    {
        if ( preferences.getPreferences().getVisibleColumnsPreferences().isHideHostColumn() &&
            ( allLocal( dataProfile ) || hasSingleDataSource( dataProfile ) ) )
        {
            return false;
        }

        return !hiddenColumnNames.contains( TEXT[2] );
    }

    private boolean showPathColumn( DataProfile dataProfile )
    {
        if ( preferences.getPreferences().getVisibleColumnsPreferences().isHidePathColumn() && isSingleFile( dataProfile ) )
        {
            return false;
        }

        return !hiddenColumnNames.contains( TEXT[4] );
    }

    private boolean hasSingleDataSource( DataProfile dataProfile )
    {
        // Data sources are told apart by description text; a profile with no paths gives size 0,
        // which also counts as single.
        Set<String> dataSources = new HashSet<String>();
        for ( DataPath dataPath : dataProfile.getDataPaths() )
        {
            dataSources.add( dataPath.getDataSource().getDescription() );
        }

        return dataSources.size() <= 1;
    }

    /**
     * A profile with no data paths counts as all local.
     */
    private boolean allLocal( DataProfile dataProfile )
    {
        for ( DataPath dataPath : dataProfile.getDataPaths() )
        {
            if ( !( dataPath instanceof LocalPath ) )
            {
                return false;
            }
        }

        return true;
    }

    private boolean isSingleFile( DataProfile dataProfile )
    {
        // Only a profile with exactly one data path can count as a single file.
        if ( dataProfile.getDataPaths().size() != 1 )
        {
            return false;
        }

        // The cast means that single path must be a FileSystemPath.
        return ( (FileSystemPath) dataProfile.getDataPaths().get( 0 ) ).isFile();
    }

    /**
     * On a finished search it either presorts at once through SearchCompletionTask and marks the
     * state presorted, or marks a sort as pending, depending on the presort preference. In both
     * cases, and also when the search is not finished, in-progress is cleared before the viewer's
     * busy state is set to false.
     */
    private void applySearch()
    {
        ResultViewState resultViewState = searchModel.getResultViewState();
        if ( resultViewState.isFinished() )
        {
            if ( preferences.getPreferences().getVisibleColumnsPreferences().isPresortColumns() )
            {
                viewer.execute( new SearchCompletionTask( dataSet.getModelAdapter(), searchModel, viewer.getResultViewer() ) );
                resultViewState.setPresorted( true );
            }
            else
            {
                resultViewState.setSortPending( true );
            }
        }
        resultViewState.setInProgress( false );

        // The callback given to setBusyWith turns off the model adapter's loading flag and then
        // calls applyBusy with true.
        viewer.getResultViewer().setBusyWith( false, () -> {
            dataSet.getModelAdapter().setLoading( false );
            applyBusy( true );
        } );
    }
}
