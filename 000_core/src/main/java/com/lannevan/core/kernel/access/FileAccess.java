package com.lannevan.core.kernel.access;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.kernel.task.CancellationToken;

/**
 * Lists and reads the files of one kind of data source (the local machine, a remote host), so that the services
 * work the same on both.
 */
public interface FileAccess {

    /** Whether this access reads the files of the given data source. */
    boolean supports(DataSource source);

    /** The entries of a directory, each with its attributes. */
    List<FileSystemPath> list(FileSystemPath directory, CancellationToken token) throws IOException;

    /** The attributes of one path, or null when it does not exist. */
    FileSystemPath stat(FileSystemPath path, CancellationToken token) throws IOException;

    /** The file's bytes from the given offset to its end. */
    InputStream open(FileSystemPath file, long offset, CancellationToken token) throws IOException;
}
