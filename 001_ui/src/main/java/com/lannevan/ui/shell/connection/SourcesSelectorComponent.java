/*
 * Builds a panel with a connect button, a host tree and a context menu for choosing the data
 * source that a FileDiscovery explores. A choice made through the dialog, a tree click, a
 * selection change or the menu ends in applySource, which resets the location model and starts
 * discovery. An inner listener remembers the source of each discovery result and selects it in the
 * tree. Comparing new picks against that remembered source keeps the current source from being
 * restarted. Subclasses decide what local mode changes.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.hosts.view.HostSelectDialog;
import com.lannevan.ui.hosts.view.HostDialogFactory;
import com.lannevan.ui.hosts.view.HostTreeViewer;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.c.e.c.a.a.FileDiscovery;
import com.lannevan.ui.functor.view.layout.LayoutHints;
import com.lannevan.ui.controller.QueryResult;
import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.common.util.Widgets;
import com.lannevan.ui.dialogs.optional.MenuHolder;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.common.swt.label.SwtLabel;
import com.lannevan.ui.images.ImageConstants;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;

public abstract class SourcesSelectorComponent {
    private static final int sourceCount = 3;
    private final Composite parent;
    private final LocationSelectionModel model;
    final LastSelectedNodeListener lastSelectedListener;
    final FileDiscovery fileDiscovery;
    private final DataSourceRegistry dataSourceProvider;

    final SelectionModel selectionModel;
    HostTreeViewer hostTree;
    Button connectButton;

    // UI texts are stored XOR-encoded and decoded when the class is loaded
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Uses the same per-position XOR scheme as the host form builder, but with its own five keys.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The listener field is created before the layout, because the tree handlers read it. The
     * layout is built before the listener is registered with fileDiscovery, so hostTree exists
     * before updateSelection can run.
     */
    protected SourcesSelectorComponent(Composite parent, DataSourceRegistry treeModel, SelectionModel selectionModel, FileDiscovery fileDiscovery, LocationSelectionModel model, boolean grouped) {
        this.parent = parent;
        this.dataSourceProvider = treeModel;
        this.selectionModel = selectionModel;
        this.fileDiscovery = fileDiscovery;
        this.model = model;

        this.lastSelectedListener = new LastSelectedNodeListener();
        buildLayout(parent, grouped);
        fileDiscovery.addListener(lastSelectedListener);
    }

    public void resetModel() {
        model.reloadSources();
    }

    public abstract void updateLocalMode(boolean enabled);

    public void enableTree() {
        hostTree.setEnabled(true);
    }

    public void setTreeEnabled(boolean enabled) {
        hostTree.setEnabled(!enabled);
    }

    /**
     * When grouped is true and strictMode is off, the titled group itself becomes the content;
     * otherwise a plain composite under parent becomes the content.
     */
    private void buildLayout(Composite parent, boolean grouped) {
        Composite content;
        buildContent:
        {
            if (grouped) {
                SwtCustomGroup group = new SwtCustomGroup(parent, SWT.NONE);
                group.setTitle(STRINGS[1]);
                content = group;
                GridLayoutFactory.fillDefaults().margins(0, 8).applyTo(group);
                if (!DirectoriesSelectorComponent.strictMode) {
                    break buildContent;
                }
            }
            content = new Composite(parent, SWT.NONE);
            GridLayoutFactory.fillDefaults().applyTo(content);
        }

        GridDataFactory.fillDefaults().grab(false, true).applyTo(content);
        buildConnectButton(content);
        buildHostTree(content);
        buildMenu();
    }

    private void buildConnectButton(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(sourceCount).applyTo(comp);
        GridDataFactory.fillDefaults().grab(true, false).hint(LayoutHints.getSizeHint()).applyTo(comp);

        connectButton = new Button(comp, SWT.PUSH);

        // Derives a font one point smaller than the button's default from the first FontData
        // entry, so a 9-point default gives 8; with no font data the default font stays.
        Font defaultFont = connectButton.getFont();
        if (defaultFont.getFontData().length > 0) {
            String fontName = defaultFont.getFontData()[0].getName();
            int style = defaultFont.getFontData()[0].getStyle();
            int size = defaultFont.getFontData()[0].getHeight() - 1;
            connectButton.setFont(new Font(Display.getDefault(), fontName, size, style));
        }
        connectButton.setText(STRINGS[2]);
        connectButton.setImage(ImageConstants.CONNECT);

        connectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                connect();
            }
        });

        SwtLabel label = new SwtLabel(comp);
        label.setText(STRINGS[3]);
    }

    /**
     * The button stays disabled while the host dialog is open. On OK, a connection popup opens for
     * the chosen result and the model is unchecked. The isDisposed check keeps setEnabled from
     * being called on a widget that was disposed in the meantime.
     */
    final void connect() {
        connectButton.setEnabled(false);

        HostDialogFactory dialog = new HostDialogFactory();
        HostSelectDialog host = dialog.createDialog(dataSourceProvider, selectionModel);
        if (host.open() == Dialog.OK) {
            new ShellConnectionPopup(connectButton, fileDiscovery, host.getResult()).open();
            model.setChecked(false);
        }

        if (!connectButton.isDisposed()) {
            connectButton.setEnabled(true);
        }
    }

    private void buildHostTree(Composite parent) {
        hostTree = new HostTreeViewer(parent, dataSourceProvider, selectionModel, SWT.SINGLE);

        hostTree.getTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Acts only when the clicked host is a different object from the source that
                // discovery last reported. A right click (button 3) on a non-local host selects it
                // in the selection model and, unless strictMode is set, stops there. Any other
                // click applies the host directly.
                hostTree.getSelectedHost().ifPresent(
                        host -> {
                            if (host != lastSelectedListener.getSelected()) {
                                if (e.button == 3 && !host.equals(LocalDataSource.getInstance())) {
                                    selectionModel.setSelected(Arrays.asList(host));
                                    if (!DirectoriesSelectorComponent.strictMode) {
                                        return;
                                    }
                                }

                                applySource(host);
                            }
                        }
                );
            }
        });

        // Applies the single selected item unless it is the source that discovery last reported.
        // The tree selection made by updateSelection therefore does not restart discovery.
        ValueHandler<List<Object>> listener = list -> {
            selectionModel.getSingleItem().ifPresent(
                    host -> {
                        if (host != lastSelectedListener.getSelected()) {
                            applySource(host);
                        }
                    }
            );
        };

        selectionModel.addListener(listener);

        // The selection model is supplied from outside, so the listener is detached when the
        // parent composite is disposed.
        this.parent.addDisposeListener(e -> selectionModel.removeListener(listener));
    }

    private void buildMenu() {
        MenuHolder menuHolder = new MenuHolder(hostTree.getTree());
        MenuItem newSourceItem = new MenuItem(menuHolder.getMenu(), SWT.PUSH);
        newSourceItem.setImage(ImageConstants.EDIT);
        newSourceItem.setText(STRINGS[0]);

        newSourceItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                hostTree.getSelectedDataSource().ifPresent(
                        dataSource -> {
                            // Unlike tree clicks, this path applies the selected source without
                            // comparing it to the last reported one.
                            new ShellConnectionPopup(connectButton, dataSource, fileDiscovery).open();
                            applySource(dataSource);
                        }
                );
            }
        });

        // Setting doit to false suppresses the context menu unless exactly one source is selected.
        hostTree.getTree().addMenuDetectListener(evt -> evt.doit = selectionModel.getSingleSource().isPresent());
        hostTree.getTree().setMenu(menuHolder.getMenu());
    }

    /**
     * Clears the check state, the selected path and the favorite and recent lists before discovery
     * starts, so paths from the previous source do not carry over. A null source still resets the
     * model and switches local mode off, because instanceof is false for null.
     */
    private void applySource(DataSource source) {
        model.setChecked(false);
        model.setSelectedPath((DataPath) null);

        model.getFavoritePaths().clear();
        model.getRecentPaths().clear();

        if (source != null) fileDiscovery.startFromPathSpec(source);

        updateLocalMode(source instanceof LocalDataSource);
    }

    private class LastSelectedNodeListener implements FileDiscovery.DiscoveryListener {
        private final AtomicReference<DataSource> selected = new AtomicReference<>();

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(QueryResult result) {
            updateSelection(result);
        }

        @Override
        public void onFinished(QueryResult result) {
            updateSelection(result);
        }

        /**
         * Drops results once the tree is no longer live, and results that have no data source. It
         * stores the source before selecting it, so the selection listener already sees that
         * source as current.
         */
        private void updateSelection(QueryResult result) {
            if (Widgets.isLive(hostTree.getTree())) {
                if (result.getDataSource() != null) {
                    DataSource dataSource = result.getDataSource().getDataSource();
                    selected.set(dataSource);
                    selectionModel.setSelected(Arrays.asList(dataSource));
                }
            }
        }

        final DataSource getSelected() {
            return selected.get();
        }
    }
}
