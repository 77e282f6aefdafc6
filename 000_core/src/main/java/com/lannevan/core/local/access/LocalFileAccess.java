/*
 * Lists, inspects and opens files on the local machine for the local data source. Each
 * java.io.File is turned into a LocalPath that carries its size, modification time, readability,
 * symlink flag and device flag.
 */
package com.lannevan.core.local.access;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.kernel.access.FileAccess;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.source.LocalDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Reads the files of the local machine. */
public class LocalFileAccess implements FileAccess {

    @Override
    public boolean supports(DataSource source) {
        return source instanceof LocalDataSource;
    }

    @Override
    public List<FileSystemPath> list(FileSystemPath directory, CancellationToken token) throws IOException {
        // listFiles returns null when the path is not a readable directory, and that case becomes
        // a FileNotFoundException rather than an empty listing.
        File[] files = new File(directory.getPath()).listFiles();
        if (files == null) {
            throw new FileNotFoundException("Cannot list the directory " + directory.getPath());
        }
        // listFiles gives no fixed order, so sorting by name makes listings repeatable.
        Arrays.sort(files, Comparator.comparing(File::getName));
        List<FileSystemPath> result = new ArrayList<>(files.length);
        for (File file : files) {
            result.add(toPath(file));
        }
        return result;
    }

    @Override
    public FileSystemPath stat(FileSystemPath path, CancellationToken token) {
        File file = new File(path.getPath());
        // A missing path gives null rather than an exception, and FileResolver turns that null
        // into its own FileNotFoundException.
        return file.exists() ? toPath(file) : null;
    }

    @Override
    public InputStream open(FileSystemPath file, long offset, CancellationToken token) throws IOException {
        FileChannel channel = FileChannel.open(new File(file.getPath()).toPath(), StandardOpenOption.READ);
        // The returned stream starts reading at the given byte offset, and closing the stream
        // closes the channel.
        channel.position(offset);
        return Channels.newInputStream(channel);
    }

    private static LocalPath toPath(File file) {
        // Directories get size 0; only regular files report their length.
        LocalPath path = LocalPath.factory().file(file.isFile()).size(file.isFile() ? file.length() : 0)
                .path(file.getAbsolutePath()).build();
        path.setMtime(file.lastModified());
        path.setReadable(file.canRead());
        path.setSymlink(Files.isSymbolicLink(file.toPath()));
        // Anything that is neither a regular file nor a directory, such as a pipe or device node,
        // is flagged as a device.
        path.setDevice(!file.isFile() && !file.isDirectory());
        return path;
    }
}
