package com.lannevan.ui.desktop;

import com.google.common.base.Preconditions;
import com.lannevan.ui.observer.ListBroadcaster;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.FileSuffixes;
import com.lannevan.ui.images.SessionViewSettings;
import com.lannevan.ui.view.event.LabelChanged;
import com.lannevan.ui.view.event.NamesRemoved;
import com.lannevan.ui.view.event.NamesRenamed;
import com.lannevan.ui.view.event.ViewEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.springframework.stereotype.Component;

/**
 * An implementation of view controller.
 *
 */
@Component
public class ManageViewsControllerImpl extends ListBroadcaster<ViewEvent> implements ManageViewsController {
    private static final String[] messages = { "", "", "" };

    /** Folder where view files are located. */
    private final File desktopFolder;

    /** Access to the view files in the desktop folder. */
    final ViewFileStore viewStore;

    /** Constructor using the application desktop folder. */
    public ManageViewsControllerImpl() {
        this.desktopFolder = new File(AppPaths.INSTANCE.pathToDesktopFolder());
        this.viewStore = new ViewFileStore(desktopFolder);
    }

    /** Constructor using the given desktop folder. */
    public ManageViewsControllerImpl(File desktopFolder) {
        Preconditions.checkArgument(desktopFolder != null, ManageViewsControllerImpl.messages[0]);
        this.desktopFolder = desktopFolder;
        this.viewStore = new ViewFileStore(desktopFolder);
    }

    /** Adds a view to the manage views view list. */
    @Override
    public void addView(final String name) {
        final Collection<String> names = new ArrayList<>();
        names.add(name);
        notifyListeners(new NamesRemoved(names));
    }

    /** Edits a view name in the manage views view list. */
    @Override
    public void renameView(final String currentName, final String newName) {
        final Map<String, String> renamed = new HashMap<>();
        renamed.put(currentName, newName);
        notifyListeners(new NamesRenamed(renamed));
    }

    /** Renames a view file on the file system. */
    @Override
    public void renameViewFile(final File file, final String newName) {
        final Job renameViewFile = new Job(ManageViewsControllerImpl.messages[1]) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                return viewStore.rename(file, newName) ? Status.OK_STATUS : Status.CANCEL_STATUS;
            }
        };
        renameViewFile.schedule();
    }

    /** Deletes a view file on the file system. */
    @Override
    public void deleteViewFile(final File file) {
        final Job deleteViewFile = new Job(ManageViewsControllerImpl.messages[2]) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                return viewStore.delete(file) ? Status.OK_STATUS : Status.CANCEL_STATUS;
            }
        };
        deleteViewFile.schedule();
    }

    /** Removes a view item from the manage views view list. */
    @Override
    public void removeView(final String name) {
        notifyListeners(new LabelChanged(name));
    }

    /** Returns a map of all current view files (files in XML format). */
    @Override
    public Map<File, String> listViews() {
        final Map<File, String> views = new java.util.HashMap<File, String>();
        if (desktopFolder.exists()) {
            final AndFileFilter fileFilter = new AndFileFilter();
            // only XML view files
            fileFilter.addFileFilter(new SuffixFileFilter(
                    FileSuffixes.XML_FILE_SUFFIX.get()));
            // exclude the last session file
            fileFilter.addFileFilter(new NotFileFilter(new NameFileFilter(SessionViewSettings.LAST_SESSION_VIEW_NAME.get()+ FileSuffixes.XML_FILE_SUFFIX.get())));
            for (final File file : FileUtils.listFiles(desktopFolder, fileFilter, null)) {
                final String filename = file.getName();
                final String viewName = filename.substring(0, filename.lastIndexOf(FileSuffixes.XML_FILE_SUFFIX.get()));
                views.put(file, viewName);
            }
        }
        return views;
    }

    @Override
    public void syncViews(final Map<File, String> views) {
        for (final Map.Entry<File, String> entry : this.listViews().entrySet()) {
            if ((entry.getKey() == null) || (entry.getValue() == null)) {
                continue;
            } else if (!views.containsKey(entry.getKey())) {
                this.deleteViewFile(entry.getKey());
            } else {
                // views containing the key; may need to rename this file
                final String currentName = views.get(entry.getKey());
                if (!entry.getValue().equals(currentName)) {
                    this.renameViewFile(entry.getKey(), currentName);
                }
            }
        }
    }

    @Override
    public boolean viewExists(final String name) {
        return viewStore.exists(name);
    }
}
