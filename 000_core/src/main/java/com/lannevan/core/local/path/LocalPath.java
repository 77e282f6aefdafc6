/*
 * Represents local file-system paths, built through a fluent factory. The factory edits one
 * working LocalPath of its own and hands out a clone of it on each build. One factory can
 * therefore produce several paths, and later setter calls only reach the working copy. The data
 * source of every LocalPath is the single LocalDataSource.
 */
package com.lannevan.core.local.path;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.source.LocalDataSource;

import java.io.File;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

/** A file, directory or file name pattern on the local machine. */
@XmlRootElement(name = "localPath")
public class LocalPath extends FileSystemPath {

    public static LocalPathFactory factory() {
        return new LocalPathFactory(new LocalPath());
    }

    /** A factory that starts from a copy of the given path (same identity). */
    public static LocalPathFactory factory(LocalPath path) {
        // The factory edits a clone, so its setters leave the caller's path untouched.
        return new LocalPathFactory((LocalPath) path.clone());
    }

    @Override
    public DataSource getDataSource() {
        return LocalDataSource.getInstance();
    }

    /** Builds local paths; each setter has the spellings the callers use. */
    public static class LocalPathFactory {

        private final LocalPath path;

        private LocalPathFactory(LocalPath path) {
            this.path = path;
        }

        /** The user's home directory. */
        public static LocalPath create() {
            // Takes the user.home system property as the path and sets nothing else.
            return new LocalPathFactory(new LocalPath()).path(System.getProperty("user.home")).build();
        }

        /** The file-system roots of this machine. */
        public static String[] getRoots() {
            // Gives one string per file-system root, for example "/" on Unix-like systems, or
            // "C:\" and "D:\" on Windows.
            return Arrays.stream(File.listRoots()).map(File::getPath).toArray(String[]::new);
        }

        public LocalPathFactory newBuilder() {
            // Starts from a new, empty path; nothing set on this factory carries over.
            return new LocalPathFactory(new LocalPath());
        }

        public LocalPathFactory file(boolean file) {
            path.setFile(file);
            return this;
        }

        public LocalPathFactory setFile(boolean file) {
            return file(file);
        }

        public LocalPathFactory size(long size) {
            path.setSize(size);
            return this;
        }

        /**
         * Sets the same size field as size(); it is not a separate length.
         */
        public LocalPathFactory setLength(long size) {
            return size(size);
        }

        public LocalPathFactory path(String value) {
            path.setPath(value);
            return this;
        }

        public LocalPathFactory setPath(String value) {
            return path(value);
        }

        public LocalPathFactory withPath(String value) {
            return path(value);
        }

        public LocalPathFactory splitStrategy(SplitStrategy strategy) {
            path.setStrategy(strategy);
            return this;
        }

        public LocalPathFactory setSplitStrategy(SplitStrategy strategy) {
            return splitStrategy(strategy);
        }

        public LocalPathFactory encoding(String encoding) {
            path.setEncoding(encoding);
            return this;
        }

        public LocalPath build() {
            // Each call returns a new clone of the working path, so the factory can go on being
            // changed and built again.
            return (LocalPath) path.clone();
        }
    }
}
