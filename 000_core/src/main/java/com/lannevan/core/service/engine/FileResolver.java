package com.lannevan.core.service.engine;

import com.lannevan.core.api.DataSourceException;
import com.lannevan.core.api.data.AbstractDataPath;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.kernel.access.FileAccess;
import com.lannevan.core.kernel.task.CancellationToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Finds the files of data paths through the file access of their data source. */
public class FileResolver {

    private final List<FileAccess> accesses;

    public FileResolver(List<FileAccess> accesses) {
        this.accesses = accesses;
    }

    /** The file access of the path's data source. */
    public FileAccess accessFor(DataPath path) {
        for (FileAccess access : accesses) {
            if (access.supports(path.getDataSource())) {
                return access;
            }
        }
        throw new DataSourceException("The files of " + path.getDataSourceDescription() + " cannot be read", path,
                null);
    }

    /**
     * The files of a path: the path itself when it is a file, the files of a directory, the files a name pattern
     * matches; at most {@code max} of them. Each carries the split strategy and encoding of the path.
     */
    public List<FileSystemPath> files(DataPath path, int max, CancellationToken token) throws IOException {
        if (!(path instanceof FileSystemPath)) {
            throw new DataSourceException("Not a file system path: " + path, path, null);
        }
        FileSystemPath location = (FileSystemPath) path;
        FileAccess access = accessFor(path);
        List<FileSystemPath> files = new ArrayList<>();
        if (location.containsWildcard()) {
            for (FileSystemPath entry : access.list(location.removeWildcards(), token)) {
                if (entry.isFile() && location.matches(entry.getFileName())) {
                    files.add(entry);
                }
            }
        } else {
            FileSystemPath stat = access.stat(location, token);
            if (stat == null) {
                throw new FileNotFoundException("No such file or directory: " + location.getPath());
            }
            if (stat.isFile()) {
                files.add(stat);
            } else {
                for (FileSystemPath entry : access.list(location, token)) {
                    if (entry.isFile()) {
                        files.add(entry);
                    }
                }
            }
        }
        List<FileSystemPath> result = files.size() > max ? files.subList(0, max) : files;
        result.forEach(file -> inherit(file, path));
        return result.isEmpty() ? Collections.emptyList() : new ArrayList<>(result);
    }

    /** The file gets the split strategy, encoding and data source of the configured path. */
    public static void inherit(FileSystemPath file, DataPath path) {
        file.setStrategy(path.getStrategy());
        file.setEncoding(path.getEncoding());
        if (path instanceof AbstractDataPath && file.getDataSource() == null) {
            file.setDataSource(path.getDataSource());
        }
    }
}
