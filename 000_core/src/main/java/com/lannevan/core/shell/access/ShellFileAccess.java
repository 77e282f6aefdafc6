/*
 * Carries out file listing, stat and reading on a shell host by building find and tail command
 * lines and running them over a ShellConnection. Every call goes through ShellConnection.limited
 * with the host load manager, so it waits for one of the host's connection slots. list and stat
 * share run and parse: find prints one NUL-ended record per entry, and parse turns each record
 * into a ShellPath, sorted by path. open runs tail on a daemon thread that keeps the connection
 * and its slot until the remote command closes, and it returns the command once exec has
 * succeeded.
 */
package com.lannevan.core.shell.access;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.preferences.UserPreferencesDelegate;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.access.FileAccess;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.core.shell.session.RemoteCommand;
import com.lannevan.core.shell.session.ShellConnection;

/**
 * Lists and reads the files of shell hosts with find and tail, each call on its own connection that holds one of
 * the host's connection slots (a read holds it until its stream is closed). The shell data service.
 */
public class ShellFileAccess implements FileAccess, DataService {

    /**
     * Connect timeout in milliseconds (30 s) passed to ShellConnection.open by run and open.
     */
    static final int TIMEOUT_MS = 30000;

    /** find actions printing: readable(1/0) type type-of-target size mtime path, each entry ended by NUL. */
    private static final String ATTRIBUTES = " \\( -readable -printf 1 -o -printf 0 \\) -printf ' %y %Y %s %T@ %p\\0'";

    /**
     * Groups: 1 readable flag, 2 the entry's own type letter, 3 the type letter after links, 4
     * size, 5 mtime in seconds with fraction, 6 path. DOTALL lets the path group take newlines,
     * because records end with NUL, not newline.
     */
    private static final Pattern ENTRY = Pattern.compile("([01]) (\\S) (\\S) (\\d+) ([\\d.]+) (.+)", Pattern.DOTALL);

    /**
     * Passed to ShellConnection.limited on every call, so all three operations count against the
     * same per-host connection slots.
     */
    private final HostLoadManager hostLoadManager;

    private UserPreferencesDelegate preferencesDelegate;

    public ShellFileAccess(HostLoadManager hostLoadManager) {
        this.hostLoadManager = hostLoadManager;
    }

    @Override
    public void setPreferencesDelegate(UserPreferencesDelegate delegate) {
        this.preferencesDelegate = delegate;
    }

    @Override
    public boolean supports(DataSource source) {
        return source instanceof ShellDataSource;
    }

    /**
     * Lists the direct children only (-mindepth 1 -maxdepth 1), following links (-L); where -xtype
     * l matches, the second field is printed as 'l' instead of %y.
     */
    @Override
    public List<FileSystemPath> list(FileSystemPath directory, CancellationToken token) throws IOException {
        ShellDataSource source = (ShellDataSource) directory.getDataSource();
        String command = "find -L " + ShellConnection.quotePath(directory.getPath()) + " -mindepth 1 -maxdepth 1"
                + " \\( -readable -printf 1 -o -printf 0 \\) \\( -xtype l -printf ' l' -o -printf ' %y' \\)"
                + " -printf ' %Y %s %T@ %p\\0'";
        return parse(run(source, command, token), source);
    }

    @Override
    public FileSystemPath stat(FileSystemPath path, CancellationToken token) throws IOException {
        ShellDataSource source = (ShellDataSource) path.getDataSource();
        // The "2>/dev/null || true" keeps the error text out of the output and the exit status
        // zero for a missing path, so empty output leads to null instead of a failure.
        String command = "find -H " + ShellConnection.quotePath(path.getPath()) + " -maxdepth 0" + ATTRIBUTES
                + " 2>/dev/null || true";
        List<FileSystemPath> found = parse(run(source, command, token), source);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public InputStream open(FileSystemPath file, long offset, CancellationToken token) throws IOException {
        ShellDataSource source = (ShellDataSource) file.getDataSource();
        // tail -c +N starts at byte N counting from 1, so offset 0 gives +1 (the whole file) and
        // offset 100 gives +101, skipping 100 bytes.
        String command = "tail -c +" + (offset + 1) + ' ' + ShellConnection.quotePath(file.getPath());
        // Hands the exec result from the reader thread to the caller; it holds either the open
        // command or the exception that stopped it.
        CompletableFuture<RemoteCommand> opened = new CompletableFuture<>();
        Thread reader = new Thread(() -> {
            try {
                ShellConnection.limited(source, hostLoadManager, () -> {
                    try (ShellConnection connection = ShellConnection.open(source, TIMEOUT_MS, token)) {
                        RemoteCommand remote = connection.exec(command, token);
                        opened.complete(remote);
                        // Blocks the reader thread until the stream is closed, which keeps the
                        // connection (try block) and the host slot (limited) held for the whole
                        // read.
                        remote.awaitClosed();
                    }
                    return null;
                });
            } catch (IOException | RuntimeException e) {
                opened.completeExceptionally(e);
            }
        }, "read " + source.getHost() + ':' + file.getPath());
        // Daemon, so a stream left open does not keep the JVM from exiting.
        reader.setDaemon(true);
        reader.start();
        try {
            return opened.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The command may still open after the interrupt; this closes it then, so its
            // connection and slot are released.
            opened.thenAccept(RemoteCommand::close);
            throw new InterruptedIOException("Interrupted while opening " + file.getPath());
        } catch (ExecutionException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            // The thread catches only IOException and RuntimeException, so any other cause here is
            // a RuntimeException.
            throw (RuntimeException) e.getCause();
        }
    }

    /**
     * Opens a connection within a host slot, runs the command to completion and returns its
     * output; the connection is closed before the slot is released.
     */
    private String run(ShellDataSource source, String command, CancellationToken token) throws IOException {
        return ShellConnection.limited(source, hostLoadManager, () -> {
            try (ShellConnection connection = ShellConnection.open(source, TIMEOUT_MS, token)) {
                return connection.run(command, token);
            }
        });
    }

    private static List<FileSystemPath> parse(String output, ShellDataSource source) {
        List<FileSystemPath> paths = new ArrayList<>();
        // Records that do not match ENTRY are skipped, not reported.
        for (String entry : output.split("\0")) {
            Matcher matcher = ENTRY.matcher(entry);
            if (!matcher.find()) {
                continue;
            }
            char type = matcher.group(3).charAt(0);
            ShellPath path = ShellPath.factory().withPath(matcher.group(6)).withDataSource(source).build();
            path.setReadable("1".equals(matcher.group(1)));
            path.setSymlink("l".equals(matcher.group(2)));
            path.setFile(type == 'f');
            path.setDevice(type == 'b' || type == 'c');
            path.setSocket(type == 's');
            // Only regular files get a size; directories, devices and others get 0.
            path.setSize(type == 'f' ? Long.parseLong(matcher.group(4)) : 0);
            // Seconds with fraction to milliseconds: "12.5" gives 12500; the cast cuts off any
            // remainder below a millisecond.
            path.setMtime((long) (Double.parseDouble(matcher.group(5)) * 1000));
            paths.add(path);
        }
        // Sorted by path string, so callers get a stable order regardless of find's output order.
        paths.sort(Comparator.comparing(FileSystemPath::getPath));
        return paths;
    }
}
