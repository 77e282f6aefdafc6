package com.lannevan.ui.config.fileselector;

import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;

import java.util.Optional;

/**
 * The data sources offered by the file manager: the local machine (when given) and the configured hosts.
 */
public class FileSelectorPresenter extends DataSourceRegistry {

    public FileSelectorPresenter(Optional<LocalDataSource> localSource) {
        super(localSource);
    }
}
