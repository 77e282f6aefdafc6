package com.lannevan.core.shell.data;

import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;

/** A file on a shell host that is read (e.g. in the file scroller). */
public class ShellDataUnit extends DataUnit {

    public ShellDataUnit(long size, String file, ShellDataSource dataSource, ShellPath location) {
        super(size, file, dataSource, location);
    }
}
