package com.lannevan.ui.config.fileselector;

import com.lannevan.ui.datasource.tree.SelectionModel;

/**
 * The data source chosen in the file manager among those of its presenter.
 */
public class FileSelectorFactory extends SelectionModel {

    public FileSelectorFactory(FileSelectorPresenter presenter) {
        super(presenter);
    }
}
