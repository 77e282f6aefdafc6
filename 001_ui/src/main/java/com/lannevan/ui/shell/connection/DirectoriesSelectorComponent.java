/*
 * Builds an SWT panel for browsing directories: a row with a root combo, an editable path field
 * with a history arrow and a go/loading indicator, above a single-selection table of entries. Most
 * user actions (Return in the path field, double-click or Return in the table, context menu items,
 * a root choice, a pick in the recent-paths popup) end in a call to the shared FileDiscovery's
 * start methods. The component registers itself as that discovery's listener, so onFinished writes
 * the resolved path back into the text field and re-syncs the root combo. The path text is bound
 * to the controller's selected-path value, and the recent-path list is loaded from and saved back
 * through FavoriteLocationsService. Subclasses supply reloadDirectories.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.local.path.LocalPath.LocalPathFactory;
import com.lannevan.ui.labels.FileSystemPaths;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.popup.IconText;
import com.lannevan.ui.dialogs.optional.loading.LoaderAnimation;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.colors.ControlFactory;
import com.lannevan.ui.controller.FavoriteLocationsService;
import com.lannevan.ui.controller.QueryResult;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.lastaccess.popup.LastAccessPopup;
import com.lannevan.ui.c.e.c.a.a.FileDiscovery;
import com.lannevan.ui.c.e.c.a.a.DisabledTableRenderer;
import com.lannevan.ui.fileselector.table.DirectoriesSelectorTable;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.errors.ErrorDialogs;
import com.lannevan.ui.functor.view.layout.LayoutHints;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Component displaying a directories listing that one can browse
 */
public abstract class DirectoriesSelectorComponent implements FileDiscovery.DiscoveryListener {
   /**
    * Upper bound on recentPaths; when appending pushes the size past it, the oldest entry at index
    * 0 is dropped, e.g. a 21st path evicts the first.
    */
   private static final int MAX_RECENT_PATHS = 20;

   /**
    * Shared listing engine that every navigation action calls; the constructor subscribes this
    * component to its callbacks.
    */
   final FileDiscovery discovery;
   final LocationSelectionModel controller;
   private final ControlFactory compositeFactory;

   /**
    * UI texts restored once at class load and used by index: 0 path tooltip, 1 group title, 2 and
    * 3 warning text and title for a root that is not a directory, 4 the table entry name that
    * means go to parent, 5 root item, 6 open-selection item, 7 home item, 8 loader tooltip, 9 go
    * icon tooltip.
    */
   private static final String[] MESSAGES = {
         unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
         unmask(""), unmask(""), unmask(""), unmask(""), unmask("") };

   /**
    * Placed between a data source description and its path in the recent-paths popup labels.
    */
   private static final String RECENT_PATH_SEPARATOR = unmaskSeparator("");

   /**
    * Keyed by root combo item, holding the last existing path typed under that root, so switching
    * back to a root returns to where the user was.
    */
   private final Map<String, String> lastPathByItem = new HashMap<String, String>();

   /**
    * Kept oldest first; the popup shows a reversed copy so the newest is on top.
    */
   final List<FileSystemPath> recentPaths;
   private Composite composite;
   private Text pathText;
   private Button historyButton;
   private Combo rootCombo;
   private DirectoriesSelectorTable table;
   private LoaderAnimation loader;
   private Label iconLabel;
   /**
    * Root item currently in effect: restored into the combo when a chosen root is rejected, and
    * used as the key for lastPathByItem.
    */
   private String lastSelectedItem;
   private StackLayout stackLayout;
   /**
    * Package-visible so the recent-paths popup can be opened against it.
    */
   IconText iconText;

   /**
    * Global switch read by several methods; when set, some branches that otherwise return early
    * fall through to a second action.
    */
   public static boolean strictMode;

   /**
    * Subscribes to discovery before building widgets, then loads recent paths; recentPaths is
    * assigned after buildLayout, and the history button handler reads it only when clicked.
    */
   protected DirectoriesSelectorComponent(Composite parent, LocationSelectionModel controller, FileDiscovery discovery, ControlFactory compositeFactory,
           boolean includeGroup) {
      this.discovery = discovery;
      this.controller = controller;
      this.compositeFactory = compositeFactory;
      discovery.addListener(this);
      buildLayout(parent, includeGroup);
      recentPaths = new FavoriteLocationsService().getFavorites();
   }

   public Composite getComposite() {
      return composite;
   }

   public abstract void reloadDirectories();

   /**
    * A path already known is removed and appended again, moving it to the newest end; a new one is
    * appended and, past the bound, the oldest is dropped, e.g. 20 entries plus one new gives 21,
    * then remove(0) leaves 20. The whole list is saved in every case.
    */
   public synchronized void addRecentPath(FileSystemPath path) {
      if (!containsRecentPath(path)) {
         recentPaths.add(path);

         if (recentPaths.size() > MAX_RECENT_PATHS) {
            recentPaths.remove(0);
            if (strictMode && removeExistingPath(path)) {
               recentPaths.add(path);
            }
         }
      } else if (removeExistingPath(path)) {
         // Move an already known path to the end of the list
         recentPaths.add(path);
      }

      // Save the path list
      new FavoriteLocationsService().saveFavorites(recentPaths);
   }

   /**
    * Matches on equal data source and equal path string; without strictMode the first match is
    * removed, with it the last match. Returns true whether or not anything matched, so the caller
    * in addRecentPath always re-appends.
    */
   private boolean removeExistingPath(FileSystemPath path) {
      int indexToRemove = -1;

      for (int i = 0; i < recentPaths.size(); i++) {
         DataSource ds = recentPaths.get(i).getDataSource();
         DataSource ds2 = path.getDataSource();
         String p1 = recentPaths.get(i).getPath();
         String p2 = path.getPath();

         if (ds.equals(ds2) && p1.equals(p2)) {
            indexToRemove = i;
            if (!strictMode) {
               break;
            }
         }
      }

      if (indexToRemove > -1) {
         recentPaths.remove(indexToRemove);
      }

      return true;
   }

   /**
    * Linear scan using the same equality rule as removeExistingPath: equal data source and equal
    * path string.
    */
   private boolean containsRecentPath(FileSystemPath path) {
      Iterator<FileSystemPath> iter = recentPaths.iterator();
      while (iter.hasNext()) {
         FileSystemPath recentPath = iter.next();
         DataSource ds = recentPath.getDataSource();
         DataSource ds2 = path.getDataSource();
         String p1 = recentPath.getPath();
         String p2 = path.getPath();

         if (ds.equals(ds2) && p1.equals(p2)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Disables input while a listing loads and swaps the stack to show the loader instead of the go
    * icon.
    */
   public void setControlsLoading(boolean loading) {
      table.getTable().setEnabled(!loading);
      pathText.setEnabled(!loading);
      iconLabel.setEnabled(!loading);
      historyButton.setEnabled(!loading);
      loader.setVisible(loading);

      if (loading) {
         stackLayout.topControl = loader;
         if (strictMode) {
            stackLayout.topControl = iconLabel;
         }
      } else {
         stackLayout.topControl = iconLabel;
      }

      // The parent has to lay out again for the StackLayout to show the new top control.
      iconLabel.getParent().layout();
   }

   /**
    * Selects and focuses the first row only when the table has rows; the path field and history
    * button are re-enabled either way.
    */
   public void resetSelection() {
      if (table.getTable().getItemCount() > 0) {
         table.getTable().setSelection(0);
         table.getTable().setFocus();
      }
      historyButton.setEnabled(true);
      pathText.setEnabled(true);
   }

   /**
    * The root combo is only meaningful for local paths; a null path or a null data source counts
    * as local.
    */
   public void updateForPath(FileSystemPath path) {
      setRootComboEnabled(path == null || path.getDataSource() == null || path.getDataSource() instanceof LocalDataSource);
   }

   /**
    * When enabled, refills with the current local roots and selects the one that prefixes the
    * selected path; otherwise disables the combo and appends and selects a blank last item so no
    * root is shown. The liveness check keeps a disposed combo from being touched.
    */
   public void setRootComboEnabled(boolean enabled) {
      if (WorkbenchUtils.isLive(rootCombo)) {
         if (enabled) {
            rootCombo.setEnabled(true);
            rootCombo.setItems(LocalPathFactory.getRoots());

            syncRootComboWithPath();
            if (!strictMode) {
               return;
            }
         }

         rootCombo.setEnabled(false);
         rootCombo.add("");
         rootCombo.select(rootCombo.getItemCount() - 1);
      }
   }

   public DirectoriesSelectorTable getTable() {
      return table;
   }

   private ControlFactory getCompositeFactory() {
      return compositeFactory;
   }

   /**
    * With includeGroup the contents sit in a titled group with 8-pixel vertical margins. The table
    * must exist before createContextMenu, which attaches to its viewer.
    */
   private void buildLayout(Composite parent, boolean includeGroup) {
      if (includeGroup) {
         SwtCustomGroup group = new SwtCustomGroup(parent, SWT.NONE);
         group.setTitle(MESSAGES[1]);
         composite = group;
         GridLayoutFactory.fillDefaults().margins(0, 8).applyTo(composite);
      }
      if (!includeGroup || strictMode) {
         composite = new Composite(parent, SWT.NONE);
         GridLayoutFactory.fillDefaults().applyTo(composite);
      }

      GridDataFactory.fillDefaults().grab(false, true).applyTo(composite);

      createPathRow(composite);
      createTable(composite);

      createContextMenu();
   }

   /**
    * Three actions: open the selected entry, go to the controller's resolved root, or go home on
    * the current data source. Both the menu-detect and the menuShown listeners set the open item's
    * enablement; menuShown also requires the path to be readable.
    */
   private void createContextMenu() {
      TableContextMenu contextMenu = new TableContextMenu(table.getViewer());

      MenuItem reloadItem = new MenuItem(contextMenu.getMenu(), SWT.PUSH);
      final MenuItem currentSelectionItem = reloadItem;
      currentSelectionItem.setImage(ImageConstants.OPEN_SELECTION);
      currentSelectionItem.setText(MESSAGES[6]);
      currentSelectionItem.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            discovery.start(getSelectedPath());
         }
      });

      contextMenu.getMenu().addMenuListener(new MenuAdapter() {
         public void menuShown(MenuEvent e) {
            FileSystemPath selectedPath = getSelectedPath();
            currentSelectionItem.setEnabled(selectedPath != null && selectedPath.isReadable());
         }
      });

      new MenuItem(contextMenu.getMenu(), SWT.SEPARATOR);

      MenuItem menuItem = new MenuItem(contextMenu.getMenu(), SWT.PUSH);
      final MenuItem rootItem = menuItem;
      rootItem.setImage(ImageConstants.ROOT_DIRECTORY);
      rootItem.setText(MESSAGES[5]);
      rootItem.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            FileSystemPath rootPath = controller.resolveSelectedPath();
            discovery.start(rootPath);
         }
      });

      menuItem = new MenuItem(contextMenu.getMenu(), SWT.PUSH);
      final MenuItem homeItem = menuItem;
      homeItem.setImage(ImageConstants.HOME_DIRECTORY);
      homeItem.setText(MESSAGES[7]);
      homeItem.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            discovery.startFromPathSpec(getCurrentDataSource());
         }
      });

      table.getTable().addMenuDetectListener(new MenuDetectListener() {
         @Override
         public void menuDetected(MenuDetectEvent e) {
            homeItem.setEnabled(true);
            FileSystemPath path = controller.resolveSelectedPath();
            rootItem.setEnabled(path != null);

            path = getSelectedPath();
            currentSelectionItem.setEnabled(path != null);

         }
      });

      table.getTable().setMenu(contextMenu.getMenu());
   }

   /**
    * Returns null when the controller has no selected path; the home action and the field icon
    * pass this to startFromPathSpec.
    */
   final DataSource getCurrentDataSource() {
      FileSystemPath currentRoot = controller.getSelectedPath();

      return currentRoot != null ? currentRoot.getDataSource() : null;
   }

   /**
    * Three columns: root combo, a bordered group holding the icon text field and the history
    * arrow, then the loader/go cell. The binding at the end ties the field text to the
    * controller's selected-path value that navigateTo and onPathKeyTraverse read.
    */
   private void createPathRow(Composite parent) {
      Composite composite = getCompositeFactory().createComposite(parent);
      GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
      GridDataFactory.fillDefaults().grab(true, false).hint(LayoutHints.getPreferredSize()).applyTo(composite);

      createRootCombo(composite);

      Composite iconGroup3 = new Composite(composite, SWT.BORDER);
      GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).applyTo(iconGroup3);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(iconGroup3);

      iconText = new IconText(iconGroup3, SWT.NONE) {
         @Override
         protected void onIconClicked() {
            discovery.startFromPathSpec(getCurrentDataSource());
         }

         @Override
         protected void onTextModified() {
         }
      };
      pathText = iconText.getTextField();
      iconText.setIcon(ImageConstants.HOME_DIRECTORY);
      pathText.setToolTipText(MESSAGES[0]);
      GridDataFactory.fillDefaults().grab(true, false).indent(0, 1).applyTo(pathText);
      pathText.setEditable(true);

      // Return navigates; Tab or Escape put the controller's path back into the field.
      pathText.addTraverseListener(e -> onPathKeyTraverse(e));

      historyButton = new Button(iconGroup3, SWT.ARROW | SWT.DOWN);
      GridDataFactory.fillDefaults().span(0, 0).applyTo(historyButton);
      // Opens the popup only on a single click and only when there are recent paths.
      historyButton.addMouseListener(new MouseAdapter() {
         public void mouseDown(MouseEvent e) {
            if (recentPaths.size() > 0 && e.count == 1) {
               (new DirectoriesAccessDropdown(iconText)).open();
            }
         }
      });

      createLoaderRow(composite);

      // ** DATA BINDING ****

      DataBindingContext context = new DataBindingContext(RealmUtil.getRealm());
      context.bindValue(SWTObservables.observeText(pathText), controller.selectedPathValue());
   }

   /**
    * A 20x20 cell whose StackLayout holds the loader and the go icon, showing one at a time, the
    * icon first.
    */
   private void createLoaderRow(Composite composite) {
      Composite group = new Composite(composite, SWT.NONE);
      GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(1).applyTo(group);
      GridDataFactory.fillDefaults().hint(20, 20).align(SWT.END, SWT.CENTER).grab(false, false).applyTo(group);

      stackLayout = new StackLayout();
      stackLayout.marginHeight = 0;
      stackLayout.marginWidth = 0;
      group.setLayout(stackLayout);

      loader = new LoaderAnimation(group, true, SWT.NONE);
      loader.setToolTipText(MESSAGES[8]);
      loader.setVisible(false);

      iconLabel = new Label(group, SWT.NONE);
      iconLabel.setImage(ImageConstants.GO);
      iconLabel.setToolTipText(MESSAGES[9]);
      addIconListener(iconLabel);

      stackLayout.topControl = iconLabel;
      composite.layout();
   }

   /**
    * Creates the table listing the directories and allows navigation
    *
    * @param parent the composite holding the table
    */
   private void createTable(Composite parent) {
      // Single selection, so openSelectedTableItem only needs the first selected item.
      table = new DirectoriesSelectorTable(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, controller);
      GridDataFactory.fillDefaults().grab(true, true).hint(300, -1).applyTo(table.getTable());

      // Shared by double-click and traverse events: traversals other than Return are ignored,
      // Return opens the selection, and a double-click reaches the final call.
      Listener listener = (Event event) -> {
         if (event.type == SWT.Traverse) {
            if (event.detail != SWT.TRAVERSE_RETURN) {
               return;
            }

            openSelectedTableItem();
            if (!strictMode) {
               return;
            }
         }

         openSelectedTableItem();
      };

      table.getTable().addListener(SWT.MouseDoubleClick, listener);
      table.getTable().addListener(SWT.Traverse, listener);

      // Whenever the controller's selected path changes to a non-null value, the root combo is
      // enabled or disabled by whether that path is local.
      controller.selectedPathValue().addChangeListener(event -> {
         if (!controller.isDisposed() && controller.getSelectedPath() != null) {
            updateForPath(controller.getSelectedPath());
         }
      });

      DisabledTableRenderer.install(table.getTable());
   }

   /**
    * The combo starts disabled; items, initial selection and the selection listener are set only
    * when at least one root exists, so with none it stays empty and does nothing.
    */
   private void createRootCombo(Composite parent) {
      String[] roots = LocalPathFactory.getRoots();

      rootCombo = new Combo(parent, SWT.READ_ONLY);
      rootCombo.setEnabled(false);
      rootCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
      if (roots.length > 0) {
         rootCombo.setItems(roots);
         rootCombo.select(0);

         lastSelectedItem = roots[0];

         rootCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
               navigateToSelectedRoot();
            }
         });
      }
   }

   /**
    * Rejects a root that is not a directory with a warning and puts the previous item back.
    * Otherwise stores the edited path under the previous root, reuses the remembered path for the
    * new root if it still exists or falls back to the root itself, clears the controller's recent
    * and favorite lists, reloads and starts discovery. Example: leaving C:\ with C:\work in the
    * field stores C:\work under C:\; with nothing stored for D:\, the path becomes D:\.
    */
   final void navigateToSelectedRoot() {
      controller.setChecked(false);

      String item = rootCombo.getItem(rootCombo.getSelectionIndex());
      if (!(new File(item)).isDirectory()) {
         MessageDialog.openWarning(WorkbenchUtils.getActiveShell(), MESSAGES[3], item + MESSAGES[2]);
         rootCombo.setText(lastSelectedItem);
         return;
      }

      String path = lastPathByItem.get(item);

      // Has to run before the field is overwritten below, or it would store the new root's path.
      rememberEditedPath();

      if (path == null || !(new File(path)).exists()) {
         path = item;
      }

      controller.getRecentPaths().clear();
      controller.getFavoritePaths().clear();
      reloadDirectories();

      pathText.setText(path);

      FileSystemPath pathResolved = FileSystemPaths.create(null, path);
      discovery.start(pathResolved);

      lastSelectedItem = item;
   }

   /**
    * Stores the typed path only if it exists and begins with the first two characters of the
    * previous root, e.g. root C:\ gives prefix C: so C:\work is kept and D:\x is not. A null or
    * one-character root skips this, since StringUtils.length treats null as 0.
    */
   private void rememberEditedPath() {
      String editedPath = pathText.getText();
      if (StringUtils.length(lastSelectedItem) > 1) {
         String itemForPath = lastSelectedItem.substring(0, 2);

         if ((new File(editedPath)).exists() && editedPath.startsWith(itemForPath)) {
            lastPathByItem.put(lastSelectedItem, editedPath);
         }
      }
   }

   /**
    * Does nothing when the controller has no selected path.
    */
   private void onPathKeyTraverse(TraverseEvent event) {
      FileSystemPath currentRoot = controller.getSelectedPath();
      if (currentRoot != null) {
         if (event.detail == SWT.TRAVERSE_RETURN) {
            navigateTo(currentRoot);
            if (!strictMode) {
               return;
            }
         }

         if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS || event.detail == SWT.TRAVERSE_ESCAPE) {
            pathText.setText(currentRoot.getPath());
         }
      }
   }

   /**
    * A wildcard in the typed text sets the controller's checked flag, otherwise it is cleared; the
    * typed text is then resolved on the current root's data source and discovery starts there.
    */
   final void navigateTo(FileSystemPath currentRoot) {
      boolean checked = pathText.getText() != null && FileSystemPath.containsWildcard(pathText.getText());
      controller.setChecked(checked);

      FileSystemPath targetPath = FileSystemPaths.create(currentRoot.getDataSource(), pathText.getText());
      discovery.start(targetPath);
   }

   /**
    * Selects each item that is a case-insensitive prefix of the selected path; the loop does not
    * stop, so the last matching item wins, and lastSelectedItem follows the selection.
    */
   private void syncRootComboWithPath() {
      String[] items = rootCombo.getItems();

      for (int i = 0; i < items.length; i++) {
         if (!controller.isDisposed() && controller.getSelectedPath() != null) {
            if (controller.getSelectedPath().getPath().toLowerCase().startsWith(items[i].toLowerCase())) {
               rootCombo.select(i);
               lastSelectedItem = rootCombo.getItem(i);
            }
         }
      }
   }

   /**
    * An unreadable entry shows an error and stops before the checked flag is cleared. The entry
    * whose name equals the parent marker goes to the parent; any other entry is entered after its
    * double slashes are removed. Item data is cast to FileSystemPath.
    */
   private void openSelectedTableItem() {
      TableItem[] selection = table.getTable().getSelection();

      if (selection.length > 0) {
         String selectedName = selection[0].getText();
         FileSystemPath selectedPath = (FileSystemPath) selection[0].getData();

         if (!selectedPath.isReadable()) {
            ErrorDialogs.showError(selectedPath.getPath());
            return;
         }

         controller.setChecked(false);

         if (MESSAGES[4].equals(selectedName)) {
            discovery.start(selectedPath.getParent());
            if (!strictMode) {
               return;
            }
         }

         // Direct child; walk into it...
         discovery.start(selectedPath.removeDoubleSlashes());
      }
   }

   /**
    * A click on the go icon navigates like Return in the path field, but only while the controller
    * is live and has a selected path.
    */
   private void addIconListener(Label iconLabel) {
      iconLabel.addMouseListener(new MouseAdapter() {
         public void mouseDown(MouseEvent e) {
            if (!controller.isDisposed()) {
               if (controller.getSelectedPath() != null) {
                  navigateTo(controller.getSelectedPath());
               }
            }
         }
      });
   }

   /**
    * Null when the viewer selection is empty, since getFirstElement returns null then; elements
    * are cast to FileSystemPath.
    */
   final FileSystemPath getSelectedPath() {
      StructuredSelection selection = (StructuredSelection) table.getViewer().getSelection();
      return (FileSystemPath) selection.getFirstElement();
   }

   // Restores a string stored with a rolling XOR mask
   private static String unmask(String masked) {
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         // The key index is the position modulo 5, so characters 0, 5, 10 and so on share the
         // first value; XOR with the same value reverses itself.
         switch (i % 5) {
            case 0:
               mask = 106;
               break;
            case 1:
               mask = 127;
               break;
            case 2:
               mask = 50;
               break;
            case 3:
               mask = 63;
               break;
            default:
               mask = 80;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      // Interned, so equal results share one instance.
      return new String(chars).intern();
   }

   // Restores a string stored with the rolling XOR mask of the recent paths popup
   private static String unmaskSeparator(String masked) {
      // Same scheme as unmask, with its own five key values.
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 108;
               break;
            case 1:
               mask = 24;
               break;
            case 2:
               mask = 115;
               break;
            case 3:
               mask = 70;
               break;
            default:
               mask = 111;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }

   // **************************************
   // Discovery callback
   // **************************************

   @Override
   public void onStart() {
   }

   /**
    * Partial results and the start callback are ignored; only completion updates the view.
    */
   @Override
   public void onResult(QueryResult queryResult) {
   }

   @Override
   public void onFinished(QueryResult queryResult) {
      // syncExec runs the update on the UI thread whatever thread the discovery reports from; the
      // caret is moved to the end of the new text.
      Display.getDefault().syncExec(() -> {
         if (WorkbenchUtils.isLiveModel(controller)) {
            pathText.setText(controller.getSelectedPath().toString());
            pathText.setSelection(pathText.getText().length());

            // Sync root combo with node
            syncRootComboWithPath();
         }
      });
   }

   // **************************************
   // Recent paths popup
   // **************************************

   class DirectoriesAccessDropdown extends LastAccessPopup {

      /**
       * Created by the history button handler with the icon text field as parent.
       */
      public DirectoriesAccessDropdown(Control parent) {
         super(parent);
      }

      /**
       * Paths show as description, separator and path; strings are used as they are; anything else
       * gets an empty label.
       */
      @Override
      protected String labelFor(Object selectedEl) {
         if (selectedEl instanceof FileSystemPath) {
            FileSystemPath pathEl = (FileSystemPath) selectedEl;
            DataSource ds = pathEl.getDataSource();
            return "" + ds.getDescription() + RECENT_PATH_SEPARATOR + pathEl.getPath();
         }

         if (selectedEl instanceof String) {
            return (String) selectedEl;
         }

         return "";
      }

      /**
       * Shows a reversed copy, newest first, wrapped as unmodifiable so the popup cannot change
       * recentPaths.
       */
      @Override
      protected void configureViewer(ListViewer viewer) {
         List<FileSystemPath> recentCopy = new ArrayList<FileSystemPath>(recentPaths);
         Collections.reverse(recentCopy);
         viewer.setInput(Collections.unmodifiableList(recentCopy));
      }

      /**
       * Fills the field and starts discovery on the chosen path; it does not call addRecentPath
       * here.
       */
      @Override
      protected void onSelectionMade(StructuredSelection selection) {
         FileSystemPath selectedPath = (FileSystemPath) selection.getFirstElement();
         pathText.setText(selectedPath.getPath());
         discovery.start(selectedPath);
      }

   }
}
