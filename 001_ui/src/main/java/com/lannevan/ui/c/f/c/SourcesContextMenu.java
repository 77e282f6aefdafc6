/*
 * Builds the right-click menu of a sources table: push items whose selection forwards to an
 * ImportListener, plus two cascade items that list data sources from DataSourceTree for assigning
 * or cloning. Labels come from the static menuLabels array, filled once when the class loads. Each
 * time the menu opens, a menu listener re-enables the items from the table selection,
 * ProfilesModel state, the clipboard and the configured shell data sources, and rebuilds the
 * cascade submenus. The static TabItemSources.toggled flag also steers several branches.
 */
package com.lannevan.ui.c.f.c;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.datasource.tree.DataSourceCluster;
import com.lannevan.ui.datasource.tree.DataSourceTree;
import com.lannevan.ui.profiles.ImportListener;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.profiles.table.SourcesTableViewer;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.profiles.dnd.ProfileListTransfer;
import com.lannevan.ui.profiles.dnd.SplitStrategyTransfer;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

public class SourcesContextMenu extends TableContextMenu
{

  /**
   * Queried for hasUnlistedSelection, which gates most of the items.
   */
  final ProfilesModel             profiles;

  final SourcesTableViewer        sourcesViewer;

  /**
   * Receiver of every menu action; both the push items and the source submenu entries call it
   * directly.
   */
  final ImportListener            controller;

  /**
   * Looked up from ApplicationRegistry; canEditSelection counts its shell data sources.
   */
  private final ConfigurationController configuration;

  /**
   * Singleton that tells menuShown whether the current profile is selected.
   */
  final ProfilesUsedBySearchOrTailController usedProfilesController =
    ProfilesUsedBySearchOrTailController.getInstance();

  /**
   * The superclass is built on the viewer of the given table, and the items are created last,
   * after the fields their listeners read are set.
   */
  public SourcesContextMenu(SourcesTableViewer sourceTable,
    ProfilesModel profiles, ImportListener controller)
  {
    super(sourceTable.getViewer());
    this.sourcesViewer = sourceTable;
    this.configuration = ApplicationRegistry.getBean(ConfigurationController.class);
    this.profiles = profiles;
    this.controller = controller;
    createMenuItems();
  }

  private void createMenuItems()
  {
    // Each label index matches one slot of menuLabels, and createMenuItem wires the lambda to the
    // item's selection.
    MenuItem autofindItem = createMenuItem(menuLabels[7],
      ImageConstants.AUTOFIND, () -> controller.copySources());
    MenuItem clearConfigItem = createMenuItem(menuLabels[0],
      ImageConstants.CLEAR_CONFIG, () -> controller.resetEncoding());
    addMenuItem();
    MenuItem copyConfigItem = createMenuItem(menuLabels[6],
      ImageConstants.COPY_CONFIG, () -> controller.copyStrategy());
    MenuItem pasteConfigItem = createMenuItem(menuLabels[4],
      ImageConstants.PASTE_CONFIG, () -> controller.pasteStrategy());
    addMenuItem();
    // The two cascade items get no submenu here; updateItem builds one each time the menu is
    // shown.
    MenuItem assignToItem = new MenuItem(getMenu(), SWT.CASCADE);
    assignToItem.setText(menuLabels[5]);
    assignToItem.setImage(ImageConstants.ASSIGN_TO);
    MenuItem cloneToItem = new MenuItem(getMenu(), SWT.CASCADE);
    cloneToItem.setText(menuLabels[2]);
    cloneToItem.setImage(ImageConstants.CLONE_TO);
    addMenuItem();
    MenuItem configSourceItem = createMenuItem(menuLabels[8],
      ImageConstants.CONFIG_SOURCE, () -> controller.splitWithWizard());
    MenuItem changePathItem = createMenuItem(menuLabels[1],
      ImageConstants.CHANGE_PATH, () -> controller.changePath());
    MenuItem deleteSourcesItem = createMenuItem(menuLabels[3],
      ImageConstants.DELETE_SOURCES, () -> controller.reloadIndicator());
    addMenuItem();
    MenuItem copySourceItem = createMenuItem(menuLabels[9],
      ImageConstants.COPY_SOURCE, () -> controller.clearClipboard());
    MenuItem pasteSourceItem = createMenuItem(menuLabels[10],
      ImageConstants.PASTE_SOURCE, () -> controller.pasteSources());

    getMenu().addMenuListener(new MenuAdapter()
    {
      {
        // Runs once, when the listener is created, and flips TabItemSources.toggled if
        // AbstractItemModel.equalityToggle is set.
        boolean toggled = TabItemSources.toggled;
        if (AbstractItemModel.equalityToggle)
          TabItemSources.toggled = !toggled;
      }

      @Override
      public void menuShown(MenuEvent e)
      {
        boolean toggled = TabItemSources.toggled;
        // Nearly every action needs this; without an unlisted selection only copy config can still
        // be enabled.
        boolean enabled = profiles.hasUnlistedSelection();
        TableItem[] selection = sourcesViewer.getTable().getSelection();
        // With the current profile selected, only copy config (one row) and copy source can be
        // enabled, and the method stops here unless TabItemSources.toggled is set; in that case it
        // flips AbstractItemModel.equalityToggle and the general rules below overwrite these
        // states.
        if (usedProfilesController.isCurrentProfileSelected(profiles))
        {
          autofindItem.setEnabled(false);
          clearConfigItem.setEnabled(false);
          copyConfigItem.setEnabled(selection.length == 1);
          pasteConfigItem.setEnabled(false);
          assignToItem.setEnabled(false);
          cloneToItem.setEnabled(false);
          configSourceItem.setEnabled(false);
          changePathItem.setEnabled(false);
          deleteSourcesItem.setEnabled(false);
          copySourceItem.setEnabled(enabled && sourcesViewer.getSources().size() > 0);
          pasteSourceItem.setEnabled(false);
          if (!toggled) {
            return;
          }

          AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
        int length = selection.length;
        autofindItem.setEnabled(length > 0 && enabled);
        clearConfigItem.setEnabled(length > 0 && enabled);
        copyConfigItem.setEnabled(length == 1);
        // One Clipboard serves both reads and is disposed after the second, since SWT clipboards
        // hold native resources; for example, split strategy contents present, two rows selected
        // and enabled true make paste config enabled.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        Object contents = clipboard.getContents(
          SplitStrategyTransfer.getInstance());
        pasteConfigItem.setEnabled(contents != null && length > 0 && enabled);
        // Config source and change path need exactly one row, so with two rows selected both are
        // disabled while delete stays enabled.
        final int MIN_SELECTION_SIZE = 1;
        // Assign and clone use the same checks; only the flag passed down differs, and it chooses
        // which controller call a submenu entry makes.
        updateItem(assignToItem, false);
        updateItem(cloneToItem, true);
        configSourceItem.setEnabled(length == MIN_SELECTION_SIZE && enabled);
        changePathItem.setEnabled(length == MIN_SELECTION_SIZE && enabled);
        deleteSourcesItem.setEnabled(length > 0 && enabled);
        // Depends on the viewer holding any sources, not on the table selection.
        copySourceItem.setEnabled(enabled && sourcesViewer.getSources().size() > 0);
        contents =
          clipboard.getContents(ProfileListTransfer.getInstance());
        clipboard.dispose();
        pasteSourceItem.setEnabled(contents != null && enabled);
      }
    });
  }

  /**
   * Adds a push item at the end of the menu, so the order of calls sets the order of the items.
   */
  private MenuItem createMenuItem(String label, Image image, Runnable action)
  {
    MenuItem item = new MenuItem(getMenu(), SWT.PUSH);
    item.setText(label);
    item.setImage(image);
    item.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent event)
      {
        action.run();
      }
    });
    return item;
  }

  /**
   * Enables the cascade only when canEditSelection and an unlisted selection both hold; a fresh
   * submenu is built only then, so a disabled item keeps whatever submenu it had before.
   */
  final void updateItem(final MenuItem item, final boolean cloneSource)
  {
    boolean enabled = canEditSelection() && profiles.hasUnlistedSelection();
    item.setEnabled(enabled);
    if (enabled)
      populateSubmenu(item, cloneSource);
  }

  /**
   * Builds one submenu from the DataSourceTree roots: each non-empty cluster becomes a cascade
   * that lists its sources, and the other roots are cast to DataSource and listed directly.
   */
  private void populateSubmenu(final MenuItem item, final boolean cloneSource)
  {
    boolean toggled = TabItemSources.toggled;
    Menu menu = new Menu(item);

    for (Object object : DataSourceTree.getInstance().getItems())
    {
      if (object instanceof DataSourceCluster)
      {
        final DataSourceCluster cluster = (DataSourceCluster) object;
        // Empty clusters are left out rather than shown as empty cascades.
        if (cluster.isEmpty())
          continue;

        MenuItem clusterItem = new MenuItem(menu, SWT.CASCADE);
        clusterItem.setText(cluster.getClusterName());
        clusterItem.setImage(ImageConstants.CLUSTER);
        Menu clusterMenu = new Menu(clusterItem);
        cluster.getSources().forEach(source ->
        {
          addSourceItem(clusterMenu, source, cloneSource);
        });
        clusterItem.setMenu(clusterMenu);
        if (!toggled)
          continue;
      }

      DataSource dataSource = (DataSource) object;
      addSourceItem(menu, dataSource, cloneSource);
    }

    item.setMenu(menu);
  }

  /**
   * The item shows the source description and, when UIUtils returns one, its image.
   */
  private void addSourceItem(
    Menu menu, final DataSource dataSource, final boolean cloneSource)
  {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    String label = dataSource.getDescription();
    menuItem.setText(label);
    Image image = UIUtils.getImage(dataSource);
    if (image != null)
      menuItem.setImage(image);
    menuItem.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Clone entries call applyNewDataSource and stop there unless TabItemSources.toggled is
        // set, in which case applyDataSource runs too; assign entries call only applyDataSource.
        if (cloneSource)
        {
          controller.applyNewDataSource(dataSource);
          if (!TabItemSources.toggled)
            return;
        }
        controller.applyDataSource(dataSource);
      }
    });
  }

  /**
   * Returns false as soon as any selected row holds a LocalPath; otherwise true only with more
   * than two ShellDataSource entries configured, so two gives false and three gives true. An empty
   * selection skips the loop, and then only the count decides.
   */
  private boolean canEditSelection()
  {
    TableItem[] items = sourcesViewer.getTable().getSelection();
    for (TableItem item : items)
    {
      // Runs before getData, so the check reads whatever data this call supplies for the row.
      sourcesViewer.ensureItemData(item);
      FileSystemPath sourcePath = (FileSystemPath) item.getData();
      if (sourcePath instanceof LocalPath)
        return false;
    }

    Set<ShellDataSource> dataSources = configuration.getDataSourcesOfType(ShellDataSource.class);
    final int MIN_SELECTION_SIZE = 1;
    return dataSources.size() > MIN_SELECTION_SIZE + 1;
  }

  /**
   * Eleven labels, one per menu item, indexed 0 to 10 by createMenuItems and filled by the static
   * block below before any instance exists.
   */
  private static final String menuLabels[];

  // Decodes the menu labels at class initialization.
  static
  {
    String labels[] = new String[11];
    String target[] = labels;
    int index = 0;
    String encoded = "";
    // The starting selector of -1 hits the default branch first, which stores index 0; each later
    // case stores its index and moves on to the next, and case 9 stores index 10 and leaves the
    // loop, so every slot is filled in order.
    int next = -1;
label0:
    while (true)
    {
      int selector = next;
      char chars[] = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char buffer[] = chars;
      boolean decoded;
      if (length == 1)
        decoded = false;
      else
        decoded = true;
      while (true)
      {
        if (!decoded)
        {
          char current[] = buffer;
          int at = position;
          while (true)
          {
            char c = current[at];
            int key;
            // Each character is XORed with one of five keys, chosen by its position modulo 5.
            switch (position % 5)
            {
            case 0:
              key = 0x57;
              break;

            case 1:
              key = 0x42;
              break;

            case 2:
              key = 0x1b;
              break;

            case 3:
              key = 0x61;
              break;

            default:
              key = 0x78;
              break;
            }
            current[at] = (char)(c ^ key);
            position++;
            if (limit != 0)
              break;
            current = buffer;
            at = limit;
          }
          decoded = true;
          continue;
        }
        if (limit <= position)
        {
          String value = (new String(buffer)).intern();
          switch (selector)
          {
          case 0:
            target[index] = value;
            target = labels;
            index = 2;
            encoded = "";
            next = 1;
            continue label0;

          case 1:
            target[index] = value;
            target = labels;
            index = 3;
            encoded = "";
            next = 2;
            continue label0;

          case 2:
            target[index] = value;
            target = labels;
            index = 4;
            encoded = "";
            next = 3;
            continue label0;

          case 3:
            target[index] = value;
            target = labels;
            index = 5;
            encoded = "";
            next = 4;
            continue label0;

          case 4:
            target[index] = value;
            target = labels;
            index = 6;
            encoded = "";
            next = 5;
            continue label0;

          case 5:
            target[index] = value;
            target = labels;
            index = 7;
            encoded = "";
            next = 6;
            continue label0;

          case 6:
            target[index] = value;
            target = labels;
            index = 8;
            encoded = "";
            next = 7;
            continue label0;

          case 7:
            target[index] = value;
            target = labels;
            index = 9;
            encoded = "";
            next = 8;
            continue label0;

          case 8:
            target[index] = value;
            target = labels;
            index = 10;
            encoded = "";
            next = 9;
            continue label0;

          case 9:
            target[index] = value;
            break label0;

          default:
            target[index] = value;
            target = labels;
            index = 1;
            encoded = "";
            next = 0;
            continue label0;
          }
        }
        decoded = false;
      }
    }
    // The field is assigned only after every slot has been filled.
    menuLabels = labels;
  }
}
