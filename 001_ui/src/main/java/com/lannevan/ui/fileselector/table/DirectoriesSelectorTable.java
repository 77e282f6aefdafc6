/*
 * Lists the model's favorite paths in a single unheaded column with a folder icon. The row whose
 * path equals the model's selected path is labeled "..", and every other row shows its file name.
 */
package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Folders of the selected location; the location itself is listed first as "..", the way up.
 */
public class DirectoriesSelectorTable extends AbstractSelectorTable {

    private static final String PARENT = "..";

    public DirectoriesSelectorTable(Composite parent, int tableStyle, LocationSelectionModel model) {
        super(parent, tableStyle, model);
        // Runs after super(), once the viewer and model are set. false hides the header.
        initialize(false);
    }

    @Override
    protected void buildLayout() {
        createColumn("", 300).setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                FileSystemPath path = (FileSystemPath) element;
                FileSystemPath location = getModel().getSelectedPath();
                // Rows are matched by path string, not by object identity. With no selected path,
                // every row shows its file name.
                return location != null && location.getPath().equals(path.getPath()) ? PARENT : path.getFileName();
            }

            @Override
            public Image getImage(Object element) {
                return ImageConstants.FOLDER;
            }
        });
    }

    @Override
    protected void populateTable() {
        // The observable list provider makes the table follow additions and removals in the
        // model's list without an explicit refresh.
        getViewer().setContentProvider(new ObservableListContentProvider());
        getViewer().setInput(getModel().getFavoritePaths());
    }
}
