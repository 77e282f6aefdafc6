package com.lannevan.core.api.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * Data path on a (local or remote) file system: a file, a directory or a file name pattern with
 * the wildcards {@code *} and {@code ?} in its last segment. Also carries the attributes of a
 * listed file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class FileSystemPath extends AbstractDataPath {

    @XmlAttribute(name = "file")
    private boolean file;

    @XmlAttribute(name = "size")
    private long size;

    @XmlTransient
    private long mtime;

    @XmlTransient
    private boolean readable = true;

    @XmlTransient
    private boolean symlink;

    @XmlTransient
    private boolean device;

    @XmlTransient
    private boolean socket;

    public static boolean containsWildcard(String path) {
        return path != null && (path.indexOf('*') >= 0 || path.indexOf('?') >= 0);
    }

    @Override
    public boolean containsWildcard() {
        return containsWildcard(getPath());
    }

    /** True if the given file name matches the last segment of this path (wildcards allowed). */
    public boolean matches(String fileName) {
        IOCase sensitivity = isWindowsPath() ? IOCase.INSENSITIVE : IOCase.SENSITIVE;
        return fileName != null && FilenameUtils.wildcardMatch(fileName, getFileName(), sensitivity);
    }

    /** The path without a wildcard segment: the directory of a file name pattern, else a copy. */
    public FileSystemPath removeWildcards() {
        return containsWildcard(getFileName()) ? getParent() : (FileSystemPath) clone();
    }

    public FileSystemPath removeDoubleSlashes() {
        String path = getPath();
        if (path == null) {
            return (FileSystemPath) clone();
        }
        String prefix = isPathOnWindowsNetworkShare() ? path.substring(0, 2) : "";
        return withPath(prefix + path.substring(prefix.length()).replaceAll("([/\\\\])[/\\\\]+", "$1"), file);
    }

    /** The directory containing this path; a root is its own parent. */
    public FileSystemPath getParent() {
        String path = getPath();
        int end = lastSeparator(path);
        if (end < 0) {
            return withPath(path, false);
        }
        String parent = path.substring(0, end);
        if (parent.isEmpty() || parent.matches("[A-Za-z]:") || isPathOnWindowsNetworkShare() && end <= 2) {
            parent = path.substring(0, end + 1);
        }
        return withPath(parent, false);
    }

    public String getFileName() {
        String path = getPath();
        if (path == null) {
            return "";
        }
        String name = path.substring(lastSeparator(path) + 1);
        return name.isEmpty() ? path : name;
    }

    public boolean isPathOnWindowsNetworkShare() {
        String path = getPath();
        return path != null && (path.startsWith("\\\\") || path.startsWith("//"));
    }

    /** The type shown in file listings: the extension of a file, empty for a directory. */
    public String getType() {
        return isDirectory() ? "" : FilenameUtils.getExtension(getFileName());
    }

    @Override
    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    @Override
    public boolean isDirectory() {
        return !file && !containsWildcard();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    @Override
    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    @Override
    public boolean isSymlink() {
        return symlink;
    }

    public void setSymlink(boolean symlink) {
        this.symlink = symlink;
    }

    @Override
    public boolean isDevice() {
        return device;
    }

    public void setDevice(boolean device) {
        this.device = device;
    }

    @Override
    public boolean isSocket() {
        return socket;
    }

    public void setSocket(boolean socket) {
        this.socket = socket;
    }

    private FileSystemPath withPath(String path, boolean isFile) {
        FileSystemPath copy = (FileSystemPath) clone();
        copy.setPath(path);
        copy.file = isFile;
        copy.size = 0;
        copy.mtime = 0;
        copy.symlink = copy.device = copy.socket = false;
        return copy;
    }

    private boolean isWindowsPath() {
        String path = getPath();
        return isPathOnWindowsNetworkShare() || path != null && path.matches("[A-Za-z]:.*");
    }

    private static int lastSeparator(String path) {
        return path == null ? -1 : Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
