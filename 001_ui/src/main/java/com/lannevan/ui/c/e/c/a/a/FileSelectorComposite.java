/*
 * Builds a three-pane SWT panel of sources, directories and files under a path link bar, lets the
 * user pick locations and turns the choice into a data profile. Construction creates a
 * FileDiscovery, subscribes this composite to it and, through applyDataSource, starts discovery
 * for the directory filter's single data source. The discovery callbacks reset the shared
 * LocationSelectionModel, fill its favorite and recent lists from the QueryResult and switch busy
 * state across the three child components. collectSelection saves filter history, gathers DataPath
 * entries from the model's excluded paths, builds or reuses a profile and passes it to the
 * ConfigurationController.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.application.tracing.TraceLog;
import com.lannevan.ui.labels.FileSystemPaths;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.b.n.a.ValidationComposite;
import com.lannevan.ui.colors.ControlFactory;
import com.lannevan.ui.colors.DefaultControlToolkit;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.callback.NullListener;
import com.lannevan.ui.controller.QueryResult;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.shell.connection.DirectoriesSelectorComponent;
import com.lannevan.ui.shell.connection.PathLinkComposite;
import com.lannevan.ui.shell.connection.SourcesSelectorComponent;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.c.a.ProfileNameComponent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Composite that shows available sources, directories and files for
 * selection.
 */
public class FileSelectorComposite extends ValidationComposite
    implements FileDiscovery.DiscoveryListener
{
    //~ Static variables/initializers ----------------------------------------------------------------------------------

    static private final int HINT_WIDTH  = 1024;
    /**
     * Preferred width and height given to the grid layout in configureLayout, 1024 by 450 pixels.
     */
    static private final int HINT_HEIGHT = 450;

    //~ Instance variables ---------------------------------------------------------------------------------------------

    final ValidationResult infoPanel; // Used to display error text
    /**
     * Handed to the sources selector to limit which sources it shows.
     */
    private final DataSourceRegistry sourceFilter;
    /**
     * Also passed to the sources selector; applyDataSource starts discovery only when its
     * getSingleItem yields a data source.
     */
    private final SelectionModel directoryFilter;
    /**
     * Controls whether a ProfileNameComponent is created, is forwarded to all three children, and
     * gates the busy callback that updates pendingFilter.
     */
    final boolean withProfileName;
    private final ConfigurationController configController;
    private final ProfilesModel profiles;
    private final LocationSelectionModel selection;
    /**
     * Created during field initialisation, before the constructor body runs; it reads selection
     * and fileSelector only when save is called, by which point both are set.
     */
    private final IMaskAndPathSaver maskSaver = new MaskAndPathSaver();
    /**
     * Null unless passed in; collectSelection replaces it with a new profile whenever a profile
     * name component exists.
     */
    private DataProfile profile;
    private final FileDiscovery discovery;
    private PathLinkComposite pathLink;
    private ProfileNameComponent profileName;
    private SourcesSelectorComponent sourcesSelector;
    DirectoriesSelectorComponent directoriesSelector;
    FileSelectorComponent fileSelector;
    /**
     * Assigned by the convenience constructor only after the delegated constructor has built every
     * child; collectSelection passes it to the configuration controller.
     */
    private ItemModel context;
    /**
     * Set from the file selector's busy callback; infoPanel is enabled only while this is true and
     * the profile name, if any, is ready.
     */
    boolean pendingFilter;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Convenience constructor using the default control toolkit, a new
     * selection model, no profile and no profile series.
     */
    public FileSelectorComposite(final Composite           parent,
                                 final ItemModel         context,
                                 final DataSourceRegistry sourceFilter,
                                 final SelectionModel     directoryFilter) {
        this(parent, new DefaultControlToolkit(Display.getCurrent()), new LocationSelectionModel(), null, null, sourceFilter, directoryFilter, false);
        this.context = context;
    }

    /**
     * Constructs a new file selection composite with the given profile.
     *
     * @param parent          parent composite
     * @param factory         control factory
     * @param selectionMode   selection model
     * @param profile         profile
     * @param profileSeries   profile series
     * @param sourceFilter    source filter
     * @param directoryFilter directory filter
     * @param profileName     whether a profile name can be entered
     */
    public FileSelectorComposite(final Composite             parent,
                                 final ControlFactory        factory,
                                 final LocationSelectionModel selectionMode,
                                 final DataProfile            profile,
                                 final ProfilesModel         profileSeries,
                                 final DataSourceRegistry    sourceFilter,
                                 final SelectionModel        directoryFilter,
                                 final boolean               profileName) {
        super(parent, factory);
        this.profile     = profile;
        this.sourceFilter    = sourceFilter;
        this.directoryFilter = directoryFilter;
        this.withProfileName = profileName;
        // All profile application in collectSelection goes through this controller from the
        // registry.
        this.configController = ApplicationRegistry.getBean(ConfigurationController.class);

        // Discovery must exist and have this listener before createContents, because the path
        // link, sources and directories selectors all receive this same instance.
        discovery = new FileDiscovery();
        discovery.addListener(this);

        // A null selection model is replaced with a fresh one, so the children always share a
        // non-null model.
        selection = selectionMode == null ? new LocationSelectionModel() : selectionMode;

        infoPanel = new ValidationResult();
        infoPanel.setEnabled(false); // starts disabled
        addResult(infoPanel);

        // Order matters: createContents must run before applyDataSource, which dereferences
        // directoriesSelector and pathLink and would otherwise fail with a null pointer.
        addDisposeHandling();
        createContents();
        applyDataSource(); // Apply current data source (if provided)

        // Assigned after the children are built; nothing during construction reads it, only
        // collectSelection does.
        this.profiles = profileSeries;
        // With pendingFilter still false this leaves infoPanel disabled.
        updateSaveState();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public List<DataPath> collectSelection()
    {
        TraceLog.enter();

        // Runs first so wildcard and filter history are stored and refresh pushes the selected
        // path into the directories selector's recent list.
        maskSaver.save();
        // Only DataPath instances from the excluded set are kept; for example two DataPaths and
        // one other object yield a list of two.
        Object[] excluded = selection.getExcludedPaths().toArray();
        List<DataPath> paths = new ArrayList<DataPath>();
        Object[] candidates = excluded;
        int length = excluded.length;
        for (int j = 0; j < length; j++ )
        {
            Object object = candidates[j];
            if (object instanceof DataPath) {
                paths.add((DataPath) object);
            }
        }

        // With a name component, every call builds a new profile from the name resolved against
        // the collected paths, and it is marked temporary when isSelected returns false.
        if (profileName != null)
        {
            profile = DataProfile.createNew(profileName.resolveName(paths));
            if (!profileName.isSelected()) {
                profile.setTemporary(true);
            }
        }
        // Profile can still be null here when no name component exists and none was passed in.
        configController.applyProfile(context, profile, paths, selection.isReady());

        // The profile is added to the series and selected only when both a series and a profile
        // exist.
        if ((profiles != null) && (profile != null))
        {
            profiles.addProfile(profile);
            profiles.setSelectedProfile(profile);
        }
        TraceLog.exit(paths);
		return paths;
    } 

    /**
     * Passes the selected path to the directories selector as a recent path.
     */
    public void refresh() {
        TraceLog.enter();
        // Only a live, undisposed model is read, and a null selected path adds nothing.
        if (WorkbenchUtils.isLiveModel(selection) && !selection.isDisposed()) {
            if (selection.getSelectedPath() != null) {
                FileSystemPath recent = selection.getSelectedPath();
                directoriesSelector.addRecentPath(recent);
            }
        }
        TraceLog.exitVoid();
    }

    /**
     * Display the current contents of the current data source tree selection.
     */
    private void applyDataSource()
    {
        // Returns before starting discovery if the directories table control is not live.
        if (!WorkbenchUtils.isLive(directoriesSelector.getTable().getControl())) {
            return;
        }
        directoryFilter.getSingleItem().ifPresent(dataSource -> {
            discovery.startFromPathSpec(dataSource);
            boolean isLocal = dataSource instanceof LocalDataSource;
            // The root combo is enabled only for a LocalDataSource; asyncExec defers this to a
            // later UI-thread pass while discovery proceeds.
            pathLink.getDisplay().asyncExec(()-> directoriesSelector.setRootComboEnabled(isLocal));
        });
    }

    /**
     * Add dispose handling for this component.
     */
    private void addDisposeHandling()
    {
        addDisposeListener(event -> 
	            {
	                // The model is disposed, then this listener is removed so later discovery
	                // callbacks no longer reach the disposed composite, then the running discovery
	                // is cancelled.
	                selection.disposeModel();
	                discovery.removeListener(FileSelectorComposite.this);
	                discovery.cancel();
	            }
        );
    }

    /**
     * Create all child components.
     */
    private void createContents()
    {
        configureLayout();
        if ((withProfileName) && (profile == null)) {
            // The name component appears only in profile-name mode when no profile was supplied,
            // and every change it reports re-evaluates the save state.
            profileName = new ProfileNameComponent(this, () -> updateSaveState());
        }
        // Created before the sash so it sits above the panes in the single-column grid.
        pathLink = new PathLinkComposite(this, selection, discovery);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(pathLink);

        createSashPanels();
        // Must follow createSashPanels because the listener attaches to directoriesSelector.
        addResizeListener();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    private void configureLayout()
    {
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(this);
        GridDataFactory.fillDefaults().hint(HINT_WIDTH, HINT_HEIGHT)
            .grab(true, true).applyTo(this);
    }

    private void addResizeListener() {
        // Both moves and resizes realign the link bar, since either can change the directories
        // pane's x position.
        directoriesSelector.getComposite().addControlListener(new ControlListener()
        {
            public void controlResized(ControlEvent event) {
                updateMargin();
            }

            public void controlMoved(ControlEvent event) {
                updateMargin();
            }
        });
    }

    private void createSashPanels()
    {
        SashForm sashForm = new SashForm(this, 256);
        GridLayoutFactory.swtDefaults().applyTo(sashForm);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(sashForm);

        sourcesSelector =
            new SourcesSelectorComponent(sashForm, sourceFilter, directoryFilter, discovery,
                selection, withProfileName)
            {
              // Switching local mode enables or disables the root combo and refreshes the file
              // table to match.
              @Override
              public void updateLocalMode(boolean localMode) {
                  directoriesSelector.setRootComboEnabled(localMode);
                  fileSelector.refreshTable();
              }
            };

        directoriesSelector = new DirectoriesSelectorComponent(sashForm, selection, discovery,
                        getToolkit(), withProfileName) {
                            @Override
                            public void reloadDirectories() {
                            }
                        };

        // The anonymous listener routes file selector messages into infoPanel and, in profile-name
        // mode, mirrors its busy state into pendingFilter.
        fileSelector = new FileSelectorComponent(sashForm, selection,
              getToolkit(), new NullListener()
              {
                @Override
                public void reset() {
                  infoPanel.clearMessage();
                }

                @Override
                public void onMessage(String message) {
                  infoPanel.normalize(message);
                }

                @Override
                public void setBusy(boolean busy) {
                  if (withProfileName) {
                    pendingFilter = busy;
                    updateSaveState();
                  }
                }
              }
            , context, withProfileName, maskSaver );

        // Weights are relative, so with a total of 104 the panes get about 23%, 29% and 48% of the
        // width.
        sashForm.setWeights(new int[] { 24, 30, 50 });
    }

	/**
     * Update the margin of the link bar to match the actual tree width.
     */
    final void updateMargin() {
        ((RowLayout)pathLink.getLayout()).marginLeft = directoriesSelector.getComposite()
        .getLocation().x;
        // Re-lays out the link bar so the new left margin, equal to the directories pane's x
        // offset, takes effect and the links line up with that pane.
        pathLink.layout();
    }

    /**
     * Updates the enabled state of the validation result.
     */
    final void updateSaveState()
    {
        // No name component counts as valid; for example pendingFilter true with a name that is
        // not ready keeps the panel disabled.
        boolean profileNameValid = (profileName == null) || (profileName.getStatusHolder().isReady());
        infoPanel.setEnabled((pendingFilter && profileNameValid));
    }

    /**
     * Busy indicator updates for all important components.
     *
     * @param busy Whether busy
     */
    private void setBusy(boolean busy) {
        // One flag goes to all three children so they switch state together.
        sourcesSelector.setTreeEnabled(busy);
        directoriesSelector.setControlsLoading(busy);
        fileSelector.setBusy(busy);
    }

    /**
     * Handle query result.
     *
     * @param result query result
     */
    private void applyResult(QueryResult result)
    {
        TraceLog.enter(new Object[] { result });

        if (result.hasErrorMessage()) {
            // Only a present error message replaces the text in infoPanel.
            infoPanel.normalize(result.getErrorMessage());
        }

        if (result.hasDataSource())
        {
            DataPath path = result.getDataSource();
            // The result's main path becomes a favorite unless FileSystemPaths.matches holds for
            // its source and path.
            if (!FileSystemPaths.matches(path.getDataSource(), path.getPath())) {
                selection.getFavoritePaths().add(path);
            }
            // Directories go to favorites and files to recent paths; candidates that are neither
            // are dropped.
            for (DataPath candidate : result.getDataSources()) {
                if ( candidate.isDirectory() ) {
                    selection.getFavoritePaths().add(candidate);
                } else if (candidate.isFile()) {
                    selection.getRecentPaths().add(candidate);
                }
            }

            // In checked mode the recent list just filled is cleared again, leaving only
            // favorites.
            if (selection.isChecked()) {
                selection.getRecentPaths().clear();
            }
        }
        // These refreshes run whether or not the result carried a data source.
        sourcesSelector.enableTree();
        fileSelector.refresh();
        directoriesSelector.resetSelection();
        TraceLog.exitVoid();
    }

    /**
     * Handle result queries.
     */
    @Override
    public void onResult(final QueryResult result) {
        // Runs on the UI thread and does nothing once the composite is disposed, since the widgets
        // it touches would be gone.
        Display.getDefault().syncExec(() -> {
            if (isDisposed()) {
                return;
            } 
            infoPanel.normalize(result.getErrorMessage());
            // All three lists are emptied so applyResult rebuilds them from this result alone.
            selection.getFavoritePaths().clear();
            selection.getExcludedPaths().clear();
            selection.getRecentPaths().clear();
            applyResult(result);
            setBusy(false);
        });
    }

    /**
     * Notify completion.
     */
    @Override
    public void onFinished(final QueryResult result) {
        Display.getDefault().syncExec(() ->
        {
	            if (isDisposed()) {
	                return;
	            }
	            selection.getFavoritePaths().clear();
	            selection.getExcludedPaths().clear();
	            selection.getRecentPaths().clear();
	            // The selected path changes only for a result without an error message.
	            if (!result.hasErrorMessage()) {
	                selection.setSelectedPath(result.getDataSource());
	            }
	            applyResult(result);
	            setBusy(false);
	            // Focus moves to the directories table once discovery has finished.
	            directoriesSelector.getTable().getControl().setFocus();
        }  );
    }

    @Override
    public void onStart()
    {
        // Called inside dispatchStart's syncExec, so the widget updates here already run on the UI
        // thread.
        selection.setBusy(false);
        infoPanel.setEnabled(false);
        infoPanel.clearMessage();
        setBusy(true);
    }

    /**
     * Handed to FileSelectorComponent so it can trigger the composite's history saving.
     */
    public interface IMaskAndPathSaver
    {
        /**
         * Save the filter and wildcard history.
         */
        void save();
    }

    //~ Nested Classes -------------------------------------------------------------------------------------------------
    /**
     * Implement Wildcard and directory filter save operations.
     */
     private class MaskAndPathSaver
        implements IMaskAndPathSaver
    {
        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * Save the filter and wildcard history.
         */
        @Override
		public void save()
        {
            // Each history is saved only when its text value is live.
            if (WorkbenchUtils.hasLiveValue(selection.filterTextValue())) {
                fileSelector.saveDirFilterHistory();
            }
            if (WorkbenchUtils.hasLiveValue(selection.nameTextValue())) {
                fileSelector.saveWildcardHistory();
            }
            // After saving, the composite's refresh records the selected path as recent.
            FileSelectorComposite.this.refresh();
        }
    }
}
