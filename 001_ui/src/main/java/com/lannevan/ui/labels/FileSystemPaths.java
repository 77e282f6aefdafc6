package com.lannevan.ui.labels;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the file-system paths of a data source: remote paths for shell sources, local paths otherwise.
 */
public final class FileSystemPaths {

	private FileSystemPaths() {
	}

	/** The path (a directory or a name pattern) on the source; no source means the local machine. */
	public static FileSystemPath create(final DataSource source, final String path) {
		if (source instanceof ShellDataSource) {
			return ShellPath.factory().setDataSource((ShellDataSource) source).setPath(path).build();
		}
		return LocalPath.factory().path(path).build();
	}

	public static FileSystemPath forPath(final DataSource source, final String path) {
		return create(source, path);
	}

	/** The path on the source, or the start path of the source when the path is empty. */
	public static FileSystemPath resolve(final DataSource source, final String path) {
		if (StringUtils.isNotEmpty(path)) {
			return create(source, path);
		}
		return source instanceof ShellDataSource ? ShellPath.ShellPathFactory.create((ShellDataSource) source)
				: LocalPath.LocalPathFactory.create();
	}

	/** The path with a leading "~" replaced by the home folder; remote shells expand it themselves. */
	public static FileSystemPath expand(final DataSource source, final String path) {
		if (!(source instanceof ShellDataSource) && path.startsWith("~")) {
			return create(source, System.getProperty("user.home") + path.substring(1));
		}
		return create(source, path);
	}

	/** The name pattern inside the directory; the directory itself without a pattern. */
	public static FileSystemPath withFilter(final DataSource source, final String directory, final String filter) {
		if (StringUtils.isEmpty(filter)) {
			return create(source, directory);
		}
		final String separator = directory.indexOf('\\') >= 0 && directory.indexOf('/') < 0 ? "\\" : "/";
		final boolean ends = directory.endsWith("/") || directory.endsWith("\\");
		return create(source, ends ? directory + filter : directory + separator + filter);
	}

	/** True for a root folder (its own parent) and for no path at all. */
	public static boolean isRoot(final DataSource source, final String path) {
		return StringUtils.isEmpty(path) || create(source, path).getParent().getPath().equals(path);
	}

	/** True if the path is a pattern that matches files rather than a folder. */
	public static boolean matches(final DataSource source, final String path) {
		return FileSystemPath.containsWildcard(path);
	}
}
