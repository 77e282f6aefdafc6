/*
 * Builds an SWT panel for choosing files under a selected location: a selection-mode combo, a
 * discovery toggle, directory and name filter fields, a discover/loader indicator, a profile
 * toolbar when not grouped, and two stacked tables (a checkable file table and a group table).
 * Discovery runs through FileDiscovery, whose onStart, onResult and onFinished callbacks switch
 * the busy state and refill the model's recent paths. The LocationSelectionModel is the shared
 * state: filter texts, busy and checked flags, and the excluded-paths list that holds the current
 * file or group selection. Before a filter or discovery changes the table, collectSelectedPaths
 * snapshots the text selections and selected paths, and applySelections restores them afterwards.
 * ItemStateUpdater enables the profile actions when hasSelection reports data, and createProfile
 * turns that selection into a temporary profile in a new search tab.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.google.common.base.Optional;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.application.tracing.TraceLog;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.FileSystemPaths;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.colors.ControlFactory;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.dialogs.optional.loading.LoaderAnimation;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.functor.view.layout.ProfileLayoutSizes;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.callback.Listener2;
import com.lannevan.ui.controller.HistoryStoreController;
import com.lannevan.ui.controller.HistoryType;
import com.lannevan.ui.controller.QueryResult;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.fileselector.table.FilesSelectorTable;
import com.lannevan.ui.fileselector.table.PathFilter;
import com.lannevan.ui.fileselector.table.PathSorter;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.n.d.BaseTabItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FileSelectorComponent implements FileDiscovery.DiscoveryListener
{
   /**
    * Shared class logger; onResult writes the discovery error message to it.
    */
   static private Logger logger = Logger.getLogger(FileSelectorComponent.class);

   /**
    * UI texts decoded once during class initialisation and then addressed by index across the
    * class (indexes 0 to 12 are all used).
    */
   private static final String[] MESSAGES = {
         decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
         decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
         decodeMessage(""), decodeMessage(""), decodeMessage("")
   };

   /**
    * Default wildcard patterns seeded into an empty wildcard history by the file filter's history
    * button.
    */
   private static final String[] DEFAULT_WILDCARDS = {
         decodeWildcard(""), decodeWildcard(""), decodeWildcard("")
   };

   /**
    * Looked up from the application registry in the constructor; used only by createProfile to
    * apply the new profile to a search tab.
    */
   private final ConfigurationController configurationController;


   private LoaderAnimation loader;
   private Text dirFilterText;
   private Composite dirFilterContainer;
   private final SelectedPathCollector selectionHandler;
   Combo selectionCombo;
   ToolItem toggleItem;
   final LocationSelectionModel discoveryModel;
   /**
    * Text selection range of the directory filter saved by collectSelectedPaths and consumed, then
    * nulled, by applySelections.
    */
   private Point savedDirSelection;
   private final Listener2 actionsUpdater;
   private final ControlFactory selectorSettings;
   private ToolItem collapseItem;
   /**
    * When true the panel sits in a titled group and gets neither the profile toolbar nor the table
    * context menu, so collapseItem and expandItem stay null.
    */
   private final boolean grouped;
   private ToolItem expandItem;
   private final ItemModel componentHost;
   private StackLayout controlsLayout;
   private Text fileFilterText;
   private PathFilter tableFilter;
   private final FileSelectorComposite.IMaskAndPathSaver pathSaver;
   private final FileDiscovery discovery;
   private Button fileFilterButton;
   /**
    * Whichever of fileTable and groupTable is currently the top control of tableLayout; set first
    * by showFileTable in the constructor.
    */
   private FilesSelectorTable currentTable;
   private FilesSelectorTable fileTable;
   private FilesSelectorTable groupTable;
   private StackLayout tableLayout;
   private Point savedFileSelection;
   /**
    * Path strings of the checked files captured by collectSelectedPaths; null whenever no snapshot
    * is pending.
    */
   private List<String> selectedPaths;
   private final ItemStateUpdater stateUpdater;

   public FileSelectorComponent(Composite parent, LocationSelectionModel model, ControlFactory settings,
         Listener2 actionsUpdater, ItemModel componentHost, boolean grouped,
         FileSelectorComposite.IMaskAndPathSaver saver)
   {
      discoveryModel = model;
      this.selectorSettings = settings;
      this.actionsUpdater = actionsUpdater;
      this.componentHost = componentHost;
      this.grouped = grouped;
      pathSaver = saver;

      configurationController = ApplicationRegistry.getBean(ConfigurationController.class);

      discovery = new FileDiscovery();
      discovery.addListener(this);
      stateUpdater = new ItemStateUpdater();
      // Created before buildLayout because createFileTable hands selectionHandler to the table's
      // mouse handler.
      selectionHandler = new SelectedPathCollector(discoveryModel, new SelectionManager(), stateUpdater);


      // Widgets must exist before stateUpdater.update, which touches the directory filter
      // container and the toolbar items.
      buildLayout(parent);
      stateUpdater.update();

      // Sets currentTable, which refresh, setBusy and the listeners bound next all dereference.
      showFileTable();
      bindModelListeners();
      bindListeners();
   }

   // Texts are stored XOR-encoded and decoded once when the class is loaded
   private static String decodeMessage(String value)
   {
      // Each character is XORed with one of five keys chosen by index modulo 5, so index 5 reuses
      // the key of index 0; intern returns the canonical instance of the result.
      char[] chars = value.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 116;
               break;
            case 1:
               key = 16;
               break;
            case 2:
               key = 69;
               break;
            case 3:
               key = 99;
               break;
            default:
               key = 90;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
   }

   private static String decodeWildcard(String value)
   {
      // Same cyclic XOR scheme as decodeMessage, with its own five-key cycle.
      char[] chars = value.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 15;
               break;
            case 1:
               key = 47;
               break;
            case 2:
               key = 36;
               break;
            case 3:
               key = 38;
               break;
            default:
               key = 16;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
   }

   private void buildLayout(Composite parent)
   {
      TraceLog.enter(parent);

      Composite area = createContainer(parent);
      {
         // The controls row is built inside area first and the table area is added after it, so
         // the table lies below the controls in area's grid.
         Composite container = createControls(area);

         createDirFilter(container);
         createFileFilter(container);
         createLoaderArea(container);
         createToolBar(container);
         createTableArea(area);
      }

      TraceLog.exitVoid();
   }

   protected Composite createContainer(Composite parent)
   {
      Composite container;

      // Grouped mode uses a titled custom group with vertical margin 8; otherwise a plain
      // composite with no margins.
      if (grouped)
      {
         SwtCustomGroup group = new SwtCustomGroup(parent, SWT.NONE);
         group.setTitle(MESSAGES[1]);
         container = group;
         GridLayoutFactory.fillDefaults().margins(0, 8).applyTo(container);
      }
      else
      {
         container = new Composite(parent, SWT.NONE);
         GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(container);
      }
      GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

      // Re-evaluates enablement whenever the model's checked flag flips; the listener is removed
      // when the parent is disposed so the model no longer calls into disposed widgets.
      IValueChangeListener listener = event ->
      {
         updateEnabledState();
      };
      discoveryModel.getCheckedFlagValue().addValueChangeListener(listener);
      parent.addDisposeListener(event ->
      {
         discoveryModel.getCheckedFlagValue().removeValueChangeListener(listener);
      });
      return container;
   }

   private Composite createControls(Composite parent)
   {
      FileSelectorControlsComponent component = FileSelectorControlsComponent.create(parent, selectorSettings, grouped);
      selectionCombo = component.getCombo();
      toggleItem = component.getToolItem();


      // Switching the combo swaps between file and group tables and recomputes the selection.
      selectionCombo.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            onSelectionModeChanged();
         }
      });

      toggleItem.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // The toggle's pressed state becomes the model's busy flag before discovery starts,
            // because discoverFiles reads isBusy to decide whether to search with a filter.
            discoveryModel.setBusy(toggleItem.getSelection());
            discoverFiles();
         }
      });

      return component.getContainer();
   }

   private void createDirFilter(Composite parent)
   {
      ClearableDirectoryFilterTextComponent component = ClearableDirectoryFilterTextComponent.create(parent,
            discoveryModel);

      dirFilterContainer = component.getContainer();
      dirFilterText = component.getFilterText();
      // Passing true sets the GridData exclude flag and hides the container, so the directory
      // filter starts outside the layout; the busy listener later calls this with the inverse of
      // busy.
      setDirFilterVisible(true);

      component.getClearButton().addMouseListener(new MouseAdapter()
      {

         @Override
         public void mouseDown(MouseEvent event)
         {
            // Pressing the text's side button opens the directory history popup anchored to that
            // text.
            new DirectoryHistoryPopup(component.getClearableText(), discoveryModel).open();
         }
      });
   }

   private void createFileFilter(Composite parent)
   {
      ClearableFileFilterTextComponent component = ClearableFileFilterTextComponent.create(parent, discoveryModel);
      fileFilterText = component.getFilterText();
      fileFilterButton = component.getClearButton();

      fileFilterButton.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseDown(MouseEvent event)
         {
            HistoryStoreController controller = HistoryStoreController.getInstance();

            // Add the default values only if the list is empty
            if (controller.getTexts(HistoryType.wildcard).size() == 0)
            {
               controller.addEntry(HistoryType.wildcard, DEFAULT_WILDCARDS[1]);
               controller.addEntry(HistoryType.wildcard, DEFAULT_WILDCARDS[0]);
               controller.addEntry(HistoryType.wildcard, DEFAULT_WILDCARDS[2]);
            }

            new WildcardHistoryPopup(component.getClearableText(), discoveryModel).open();
         }
      });
   }

   private void createLoaderArea(Composite parent)
   {
      Composite area = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(area);
      // A fixed 20 by 20 cell aligned to the end of the row; the StackLayout shows one child at a
      // time, starting with the discover image and keeping the loader hidden.
      GridDataFactory.fillDefaults().hint(20, 20).align(SWT.END, SWT.CENTER).grab(false, false).applyTo(area);

      controlsLayout = new StackLayout();
      controlsLayout.marginHeight = 0;
      controlsLayout.marginWidth = 0;
      area.setLayout(controlsLayout);

      loader = new LoaderAnimation(area, true, SWT.NONE);
      loader.setToolTipText(MESSAGES[5]);
      loader.setVisible(false);

      Label imageLabel = new Label(area, SWT.NONE);
      imageLabel.setImage(ImageConstants.DISCOVER);
      imageLabel.setToolTipText(MESSAGES[4]);
      // Clicking the image starts discovery, but only when a live path is selected.
      addLoaderClickListener(imageLabel);

      controlsLayout.topControl = imageLabel;
      parent.layout();
   }

   private void createToolBar(Composite parent)
   {
      if (!grouped)
      {
         // Created only when not grouped; every later use of collapseItem and expandItem is
         // guarded by the grouped flag.
         ToolBar tools = new ToolBar(parent, 1);
         GridDataFactory.fillDefaults().hint(ProfileLayoutSizes.getToolBarHint()).align(SWT.END, SWT.CENTER)
               .applyTo(tools);

         collapseItem = new ToolItem(tools, SWT.PUSH);
         collapseItem.setToolTipText(MESSAGES[2]);
         collapseItem.setImage(ImageConstants.ADD_COLLAPSED_PROFILE);
         collapseItem.addSelectionListener(new SelectionAdapter()
         {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
               // false creates a profile without the name-pattern option; the expanded item below
               // passes true.
               createProfile(false);
            }
         });

         expandItem = new ToolItem(tools, SWT.PUSH);
         expandItem.setToolTipText(MESSAGES[3]);
         expandItem.setImage(ImageConstants.ADD_EXPANDED_PROFILE);
         expandItem.addSelectionListener(new SelectionAdapter()
         {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
               createProfile(true);
            }
         });
      }
   }

   public void saveDirFilterHistory()
   {
      TraceLog.enter();

      // Skips disposed widgets and blank text so the history never receives empty entries.
      if (WorkbenchUtils.isLive(dirFilterText) && StringUtils.isNotBlank(dirFilterText.getText()))
      {
         HistoryStoreController.getInstance().addEntry(HistoryType.dirfilter, dirFilterText.getText());
      }

      TraceLog.exitVoid();
   }

   public void saveWildcardHistory()
   {
      TraceLog.enter();

      if (WorkbenchUtils.isLive(fileFilterText) && StringUtils.isNotBlank(fileFilterText.getText()))
      {
         HistoryStoreController.getInstance().addEntry(HistoryType.wildcard, fileFilterText.getText());
      }

      TraceLog.exitVoid();
   }

   public void setBusy(boolean busy)
   {
      // Controls and table are editable only when not busy, a path is selected and the checked
      // flag is off; the loader shows while busy.
      setControlsEnabled(isEditAllowed(busy));
      currentTable.getTable().setEnabled(isEditAllowed(busy));
      loader.setVisible(busy);
   }

   private boolean isEditAllowed(boolean busy)
   {
      if (!busy && discoveryModel.hasSelectedPath() && !discoveryModel.isChecked())
      {
         return true;
      }
      return false;
   }

   protected void setControlsEnabled(boolean enabled)
   {
      toggleItem.setEnabled(enabled);
      dirFilterText.setEnabled(enabled);
      fileFilterText.setEnabled(enabled);
      selectionCombo.setEnabled(enabled);
   }

   public void refresh()
   {
      // The tables are SWT.VIRTUAL, so the item count is set to the number of recent paths and
      // rows are filled lazily; onSelectionModeChanged then refilters and rebuilds the selection
      // before applySelections restores saved state.
      setControlsEnabled(discoveryModel.hasSelectedPath() && !discoveryModel.isChecked());
      int count = discoveryModel.getRecentPaths().size();
      currentTable.getTable().setItemCount(count);
      onSelectionModeChanged();
      applySelections();
   }

   private void updateEnabledState()
   {
      // Unlike setBusy, this depends only on the checked flag, not on busy or a selected path.
      boolean enabled = !discoveryModel.isChecked();
      setControlsEnabled(enabled);
      currentTable.getTable().setEnabled(enabled);
      if (!grouped)
      {
         collapseItem.setEnabled(enabled);
         expandItem.setEnabled(enabled);
      }
      // The top control of the loader stack, which is the discover image unless the stack was
      // switched.
      controlsLayout.topControl.setEnabled(enabled);
      fileFilterButton.setEnabled(enabled);
   }

   private void bindListeners()
   {

      // Keeps the directory filter and the toggle's pressed state and image in step with busy,
      // also when busy is changed outside this component.
      discoveryModel.busyValue().addValueChangeListener(event ->
      {
         boolean busy = discoveryModel.isBusy();
         setDirFilterVisible(!busy);
         toggleItem.setSelection(busy);
         Image image = busy ? ImageConstants.TOGGLE_ON : ImageConstants.TOGGLE_OFF;
         toggleItem.setImage(image);
      });

      // Typing is observed with a 500 ms delay, so the table is refiltered only after the user
      // pauses.
      ISWTObservableValue dirFilterValue = SWTObservables.observeDelayedValue(500,
            SWTObservables.observeText(dirFilterText, SWT.Modify));

      dirFilterValue.addChangeListener(event ->
      {
         TraceLog.enter(event);
         // The snapshot is taken before the model text changes so applySelections can restore the
         // caret and checked rows after the table has been refiltered.
         collectSelectedPaths();
         discoveryModel.setFilterText(dirFilterText.getText());
         applySelections();
         TraceLog.exitVoid();
      });

      discoveryModel.filterTextValue().addValueChangeListener(event ->
      {
         String filterText = discoveryModel.getFilterText();
         filterText = filterText == null ? "" : filterText;
         // Null is mapped to an empty string because SWT Text.setText rejects null.
         dirFilterText.setText(filterText);
      });

      // Same delayed model binding as the directory filter, for the file name pattern.
      ISWTObservableValue fileFilterValue = SWTObservables.observeDelayedValue(500,
            SWTObservables.observeText(fileFilterText, SWT.Modify));

      fileFilterValue.addChangeListener(event ->
      {
         TraceLog.enter(event);
         collectSelectedPaths();
         discoveryModel.setNameText(fileFilterText.getText());
         applySelections();
         TraceLog.exitVoid();
      });

      discoveryModel.nameTextValue().addValueChangeListener(event ->
      {
         String filterText = discoveryModel.getNameText();
         filterText = filterText == null ? "" : filterText;
         // Model-to-widget sync for the name pattern, with the same null handling as the directory
         // filter.
         fileFilterText.setText(filterText);
      });

   }

   private void addLoaderClickListener(Label imageLabel)
   {
      imageLabel.addMouseListener(new MouseAdapter()
      {
         public void mouseDown(MouseEvent e)
         {
            // Only start fd if minimal search conditions have been met
            if (WorkbenchUtils.hasLiveValue(discoveryModel.selectedPathValue()))
            {
               discoverFiles();
            }
         }
      });
   }

   final void discoverFiles()
   {
      // Snapshot first, because a finished discovery calls refresh, which ends with
      // applySelections.
      collectSelectedPaths();
      FileSystemPath fsPath = discoveryModel.getSelectedPath();
      DataSource dataSource = fsPath.getDataSource();
      FileSystemPath startPath;

      // Toggle on: the search starts with a preset file filter, or with none when the selected
      // path already carries a wildcard. Toggle off: the plain path is used.
      if (discoveryModel.isBusy())
      {
         String fileFilter = MESSAGES[7];

         // If the selected path contains a wildcard we do not want to override the
         // search
         if (fsPath.containsWildcard())
         {
            fileFilter = "";
         }

         startPath = FileSystemPaths.withFilter(dataSource, fsPath.getPath(),
               fileFilter);
      }
      else
      {
         startPath = FileSystemPaths.forPath(dataSource, fsPath.getPath());
      }

      // Results arrive through the onStart, onResult and onFinished callbacks of this class.
      discovery.start(startPath);
   }

   @Override
   public void onStart()
   {
      setBusy(true);
   }

   @Override
   public void onResult(QueryResult dataSources)
   {
      // Logs the query's error message and clears busy unless the panel's widgets are already
      // disposed.
      logger.error(dataSources.getErrorMessage());
      if (!fileFilterText.isDisposed())
         setBusy(false);
   }

   @Override
   public void onFinished(QueryResult dataPaths)
   {
      // Discovery can finish after the panel is closed, so nothing is touched once the widgets are
      // disposed.
      if (!fileFilterText.isDisposed())
      {
         // Recent paths are replaced by the file entries of the result only; directories are
         // dropped.
         discoveryModel.getRecentPaths().clear();

         for (DataPath path : dataPaths.getDataSources())
         {
            if (path.isFile())
            {
               discoveryModel.getRecentPaths().add(path);
            }
         }
         // refresh resizes the virtual table and restores the selection before busy is cleared and
         // the controls are enabled again.
         refresh();
         setBusy(false);
      }
   }

   private void collectSelectedPaths()
   {
      TraceLog.enter();
      // Text.getSelection returns a Point whose x and y are the start and end of the selected
      // range.
      savedDirSelection = dirFilterText.getSelection();
      savedFileSelection = fileFilterText.getSelection();

      selectedPaths = new ArrayList<>();
      TraceLog.log(MESSAGES[6] + discoveryModel.getExcludedPaths().size());

      // The excluded paths hold the current selection; their path strings are kept because the
      // table may hold different objects after it is refiltered, so matching is by string.
      for (Object excludedPath : discoveryModel.getExcludedPaths())
      {
         TraceLog.log(excludedPath);
         selectedPaths.add(((DataPath) excludedPath).getPath());
      }

      TraceLog.exitVoid();
   }

   private synchronized void applySelections()
   {
      TraceLog.enter();
      // Each saved range is applied once and nulled so a later call does not reapply stale state.
      if (savedDirSelection != null)
      {
         dirFilterText.setSelection(savedDirSelection);
         savedDirSelection = null;
      }
      if (savedFileSelection != null)
      {
         fileFilterText.setSelection(savedFileSelection);
         savedFileSelection = null;
      }

      // Without a pending snapshot there is nothing to restore, so the table selection is left
      // alone.
      if (selectedPaths != null)
      {
         try
         {
            // Only file mode restores checked rows; in group mode the selection is the single
            // group path built by updateSelectedPaths.
            if (selectionCombo.getSelectionIndex() == SelectionType.SELECTION_FILE.getIndex())
            {

               int count = 0;
               List<FileSystemPath> selected = new ArrayList<>();
               TableItem[] tableItems = currentTable.getTable().getItems();
               // The selection is rebuilt from visible rows whose path strings were saved, so
               // checked files the new filter hides leave the selection. Example: saved x.log and
               // y.log, visible rows x.log and z.log give count 1 and selection x.log.
               discoveryModel.getExcludedPaths().clear();

               for (TableItem item : tableItems)
               {
                  FileSystemPath path = (FileSystemPath) item.getData();
                  if (path != null && selectedPaths.contains(path.getPath()))
                  {
                     count++;
                     selected.add(path);
                  }
               }

               currentTable.setCheckedPaths(selected);
               discoveryModel.getExcludedPaths().addAll(selected);
               // Select-all is ticked only when there is at least one row and every row matched;
               // in the example above 1 of 2 rows leaves it unticked, and an empty table always
               // leaves it unticked.
               currentTable.setSelectAllChecked(count > 0 && tableItems.length == count);
            }
            stateUpdater.update();
         }
         finally
         {
            // Clearing in finally means a snapshot is consumed once even if restoring fails.
            selectedPaths = null;
         }
      }
      TraceLog.exitVoid();
   }

   private void setDirFilterVisible(boolean visible)
   {
      ((GridData) dirFilterContainer.getLayoutData()).exclude = visible;
      dirFilterContainer.setVisible(!visible);
      dirFilterContainer.getParent().layout();
   }

   final void onSelectionModeChanged()
   {
      // File mode shows the checkable table and starts with no rows checked.
      if (selectionCombo.getSelectionIndex() == SelectionType.SELECTION_FILE.getIndex())
      {
         showFileTable();
         currentTable.uncheckAll();
      }
      if (selectionCombo.getSelectionIndex() == SelectionType.SELECTION_GROUP.getIndex())
      {
         showGroupTable();
      }
      // Both modes reset the selection: excluded paths are cleared, filters reapplied, and
      // updateSelectedPaths adds the group path when in group mode.
      currentTable.setCheckable(true);
      discoveryModel.getExcludedPaths().clear();
      applyFilters();
      updateSelectedPaths();
      stateUpdater.update();
   }

   private void createTableArea(Composite parent)
   {
      Composite area = new Composite(parent, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(area);
      tableLayout = new StackLayout();
      area.setLayout(tableLayout);

      // One PathFilter serves both tables, so applyFilters updates the filter for both at once;
      // only the current table is refreshed.
      tableFilter = new PathFilter();
      fileTable = createFileTable(area);
      groupTable = createGroupTable(area);
   }

   private void showFileTable()
   {
      TraceLog.enter();
      // The previous table's sorter is carried over so the sort order survives a mode switch;
      // currentTable is null only during construction.
      PathSorter sorter = null;

      if (currentTable != null)
      {
         sorter = currentTable.getSorter2();
      }
      currentTable = fileTable;

      tableLayout.topControl = currentTable.getContainer();

      if (sorter != null)
      {
         currentTable.setSorter2(sorter);
      }
      // Relaying out the stack's parent is what makes the new top control visible.
      currentTable.getContainer().getParent().layout();
      TraceLog.exitVoid();
   }

   private void showGroupTable()
   {
      TraceLog.enter();
      PathSorter sorter = null;

      if (currentTable != null)
      {
         sorter = currentTable.getSorter2();
      }
      currentTable = groupTable;

      tableLayout.topControl = currentTable.getContainer();

      if (sorter != null)
      {
         currentTable.setSorter2(sorter);
      }
      currentTable.getContainer().getParent().layout();
      TraceLog.exitVoid();
   }

   private FilesSelectorTable createFileTable(Composite parent)
   {
      // The file table has check boxes and is virtual; blocking unreadable files and the mouse
      // handler both act on its checks.
      FilesSelectorTable component = new FilesSelectorTable(parent, SWT.BORDER | SWT.CHECK | SWT.SINGLE
            | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL, discoveryModel);
      component.getViewer().addFilter(tableFilter);

      addSelectionHandler(component);

      NotReadableFileSelectionBlocker.install(component.getTable());
      component.getTable()
            .addListener(SWT.MouseDown, new FileSelectorMouseHandler(component, selectionHandler));
      component.getTable().addKeyListener(new TableWithCheckBoxesKeyListener());

      // The context menu offers the same profile actions as the toolbar, so it is added only when
      // not grouped.
      if (!grouped)
      {
         addContextMenu(component.getViewer());
      }
      return component;
   }

   private void addContextMenu(TableViewer tableViewer)
   {
      TableContextMenu tableMenu = new TableContextMenu(tableViewer);

      MenuItem addCollapsed = new MenuItem(tableMenu.getMenu(), SWT.PUSH);
      addCollapsed.setImage(ImageConstants.ADD_COLLAPSED_PROFILE);
      addCollapsed.setText(MESSAGES[12]);
      addCollapsed.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            createProfile(false);
         }
      });

      MenuItem addExpanded = new MenuItem(tableMenu.getMenu(), SWT.PUSH);
      addExpanded.setImage(ImageConstants.ADD_EXPANDED_PROFILE);
      addExpanded.setText(MESSAGES[11]);
      addExpanded.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent event)
         {
            createProfile(true);
         }
      });

      tableViewer.getTable().addMenuDetectListener(event ->
      {
         Point point = tableViewer.getTable().toControl(event.x, event.y);
         TableItem item = tableViewer.getTable().getItem(point);
         // The menu opens on empty space or on an item the blocker treats as selectable; it is
         // suppressed on other items.
         event.doit = item == null || NotReadableFileSelectionBlocker.isSelectable(item);
      });

      tableViewer.getTable().setMenu(tableMenu.getMenu());
   }

   private FilesSelectorTable createGroupTable(Composite parent)
   {
      // The group table has no check boxes; row selection is handled by SelectionGroupHandler with
      // the combo and the model.
      FilesSelectorTable component = new FilesSelectorTable(parent, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL
            | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL, discoveryModel);
      component.getViewer().addFilter(tableFilter);
      component.getTable().addSelectionListener(new SelectionGroupHandler(component, selectionCombo, discoveryModel));
      DisabledTableRenderer.install(component.getTable());
      return component;
   }

   private void addSelectionHandler(FilesSelectorTable filesSelectorComponent)
   {
      filesSelectorComponent.addSelectAllListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // The select-all box toggles checks only outside group mode, passing its button so it
            // can be reset when nothing is checkable.
            if (selectionCombo.getSelectionIndex() != SelectionType.SELECTION_GROUP.getIndex())
            {
               Button button = (Button) e.getSource();
               updateCheckState(Optional.of(button));
            }
         }
      });
   }

   private void bindModelListeners()
   {
      // Both filter texts share one updater that refilters the table and recomputes the selection.
      IValueChangeListener updater = event ->
      {
         TraceLog.enter(event);
         applyFilters();
         updateSelectedPaths();
         TraceLog.exitVoid();
      };

      discoveryModel.filterTextValue().addValueChangeListener(updater);
      discoveryModel.nameTextValue().addValueChangeListener(updater);
   }

   private void updateSelectedPaths()
   {
      TraceLog.enter();
      FileSystemPath fsPath = discoveryModel.getSelectedPath();

      // Nothing is recomputed until a location is selected.
      if (fsPath != null)
      {
         // In group mode the selection is one filtered path built from the location and the name
         // pattern; while busy the directory filter text is prepended to the pattern.
         if (selectionCombo.getSelectionIndex() == SelectionType.SELECTION_GROUP.getIndex())
         {
            DataSource dataSource = fsPath.getDataSource();

            String name = discoveryModel.getNameText();
            // Null and empty texts both become an empty string so withFilter never receives null.
            name = name == null || name.isEmpty() ? "" : name;
            if (discoveryModel.isBusy())
            {
               String filterText = discoveryModel.getFilterText();
               filterText = filterText == null || filterText.isEmpty() ? "" : filterText;
               name = filterText + "" + name;
            }
            FileSystemPath groupPath = FileSystemPaths.withFilter(dataSource, fsPath.getPath(),
                  name);

            // The excluded paths are replaced, so exactly one group path is held.
            discoveryModel.getExcludedPaths().clear();
            discoveryModel.getExcludedPaths().add(groupPath);
         }
         if (hasSelection())
         {
            // The actions are reset only when there is selected data to act on.
            actionsUpdater.reset();
         }
         stateUpdater.update();
      }
      TraceLog.exitVoid();
   }

   private boolean hasSelection()
   {
      boolean hasSelectedData = false;
      if (discoveryModel.hasSelectedPath())
      {
         // Group mode counts as a selection as soon as a location is chosen; file mode needs at
         // least one excluded path; any other combo index yields false.
         if (selectionCombo.getSelectionIndex() == SelectionType.SELECTION_GROUP.getIndex())
         {
            hasSelectedData = true;
         }
         else if (selectionCombo.getSelectionIndex() == SelectionType.SELECTION_FILE.getIndex())
         {
            if (discoveryModel.getExcludedPaths().size() > 0)
            {
               hasSelectedData = true;
            }
         }
      }
      return hasSelectedData;
   }

   private void applyFilters()
   {
      String namePattern = discoveryModel.getNameText();
      // While busy the filter also applies the root path and directory filter; otherwise only the
      // name pattern is applied.
      if (discoveryModel.isBusy())
      {
         FileSystemPath rootPath = discoveryModel.getSelectedPath();
         String dirFilter = discoveryModel.getFilterText();

         tableFilter.setFilter(rootPath, dirFilter, namePattern);
      }
      else
      {
         tableFilter.setFilePattern(namePattern);
      }

      refreshTable();
   }

   private void deselectAll()
   {
      // Toggles all checks with no select-all button to reset.
      updateCheckState(Optional.<Button> absent());
   }

   private void updateCheckState(Optional<Button> checkAll)
   {
      TraceLog.enter();
      boolean isChecked = false;
      boolean hasReadableFiles = false;

      Table table = currentTable.getTable();
      // The scan stops at the first checked readable row and ignores unreadable rows. Example:
      // rows unreadable, readable unchecked, readable checked give isChecked true, so everything
      // is unchecked.
      for (int index = 0; !isChecked && index < table.getItemCount(); index++)
      {
         if (currentTable.getPathAt(index).isReadable())
         {
            hasReadableFiles = true;
            if (table.getItems()[index].getChecked())
            {
               isChecked = true;
            }
         }
      }
      TraceLog.log(MESSAGES[0] + isChecked);
      // With readable rows, checks are toggled as a block and pushed to the model through the
      // selection handler.
      if (hasReadableFiles)
      {
         if (isChecked)
         {
            currentTable.uncheckAll();
         }
         else
         {
            currentTable.checkAll();
         }
         selectionHandler.collectCheckedPaths(currentTable);
      }
      else if (checkAll.isPresent())
      {
         // With no readable rows nothing can be checked, so the select-all button is set back to
         // unticked.
         checkAll.get().setSelection(false);
      }
      TraceLog.exitVoid();
   }

   private void createProfile(boolean hasNamePattern)
   {
      TraceLog.enter(hasNamePattern);

      // Without room for a search tab, an info message is recorded for the host and nothing is
      // saved or created.
      if (!WorkbenchUtils.canOpenSearchTab())
      {
         StatusController.getInstance().recordEventForTab(Severity.INFO_FEEDBACK,
               componentHost, MESSAGES[8]);
         return;
      }

      // The current mask and path are saved before the new tab is created.
      pathSaver.save();

      // The initial name is replaced by one derived from the paths once a search tab accepts the
      // profile.
      DataProfile profile = DataProfile.createNew(MESSAGES[9]);

      // Add the paths to the profile
      for (Object obj : discoveryModel.getExcludedPaths().toArray())
      {
         if (obj instanceof DataPath)
         {
            profile.addDataPath((FileSystemPath) obj);
         }
      }

      // A tab is requested through the event bus and the selected tab is read afterwards; the
      // profile is applied only when the dispatch succeeded and that tab is a search tab,
      // otherwise it is discarded.
      OperationResult result = EventBus.dispatch(new ActionEvent(ActionType.CREATE_TAB));
      BaseTabItem tabItem = WorkbenchUtils.getSelectedTab();
      if (tabItem instanceof TabItemSearch && result.isSucceeded())
      {
         TabItemSearch searchTail = (TabItemSearch) tabItem;
         profile.setName(ProfileNames.fromPaths(profile.getDataPaths()));
         profile.setTemporary(true);
         configurationController.applyProfile(searchTail.getModel(), profile,
               profile.getDataPaths(), true);
         searchTail.clearSearch();
         TabItemSearchModel model = searchTail.getModel();
         if (hasNamePattern)
         {
            // The expanded variant also selects a preset option on the new tab's search-tail
            // button.
            model.getSearchTailButton().select(MESSAGES[10]);
         }
         ProfilesModel profileModel = model.getProfiles();
         // The profile is registered with the tab's profiles model and made the selected one.
         profileModel.addProfile(profile);
         profileModel.setSelectedProfile(profile);
      }

      TraceLog.exitVoid();
   }

   public void refreshTable()
   {
      TraceLog.enter();
      currentTable.refresh();
      TraceLog.exitVoid();
   }








   /**
    * Recomputes visibility and action enablement from the current selection; called after every
    * change that can alter the selection.
    */
   class ItemStateUpdater
   {
      void update()
      {
         TraceLog.enter();
         boolean hasSelection = hasSelection();

         // Update the dir filter visibility
         dirFilterContainer.setVisible(discoveryModel.isBusy());

         // Enable or disable buttons based on the current selection state
         if (isNotGrouped()&& canEdit())
         {
            collapseItem.setEnabled(hasSelection);
            expandItem.setEnabled(hasSelection);
         }

         // The actions updater receives whether selected data exists.
         actionsUpdater.setBusy(hasSelection);

         TraceLog.exitVoid();
      }

      private boolean isNotGrouped()
      {
         return !grouped;
      }

      private boolean canEdit()
      {
         return !discoveryModel.isChecked();
      }
   }

   /**
    * Given to SelectedPathCollector so it sets the select-all box on whichever table is current at
    * call time.
    */
   class SelectionManager
   {
      void setAllSelected(boolean selected)
      {
         currentTable.setSelectAllChecked(selected);
      }
   }

   private class TableWithCheckBoxesKeyListener extends KeyAdapter
   {
      @Override
      public void keyPressed(KeyEvent event)
      {
         // Ctrl or Command plus A toggles all checks through the same path as the select-all box.
         if (isSelectAllKey(event))
         {
            deselectAll();
         }
      }

      private boolean isSelectAllKey(KeyEvent event)
      {
         // Select all was requested if someone hit CTRL (or CMD on MACs) and A
         if (hasCtrlModifier(event) && isAKey(event))
         {
            return true;
         }
         return false;
      }

      private boolean hasCtrlModifier(KeyEvent event)
      {
         if ((event.stateMask & SWT.MOD1) != 0)
         {
            return true;
         }
         return false;
      }

      private boolean isAKey(KeyEvent event)
      {
         // SWT reports letter keys as lowercase characters in keyCode, so this matches A with or
         // without Shift.
         if (event.keyCode == 'a')
         {
            return true;
         }
         return false;
      }
   }
}
