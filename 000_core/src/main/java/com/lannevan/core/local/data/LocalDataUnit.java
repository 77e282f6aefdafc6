package com.lannevan.core.local.data;

import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.local.listing.path.LocalLsPath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.source.LocalDataSource;

/** A readable local file, found through the given configured path. */
public class LocalDataUnit extends DataUnit {

    public LocalDataUnit(LocalLsPath listing, LocalPath location) {
        super(listing.getSize(), listing.getFile().getPath(), LocalDataSource.getInstance(), location);
    }
}
