/*
 * Turns a drag-and-drop of files into a list of DataPath objects and hands it to a subclass. drop
 * keeps only the dropped path strings that exist on disk, toDataPaths builds one local DataPath
 * per file, and onFilesDropped receives the result.
 */
package com.lannevan.ui.profiles.dnd;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

public abstract class AbstractFileDropListener extends DropTargetAdapter {
	
	/**
	 * Usage controller singleton; it is not read here and is kept for subclasses.
	 */
	protected final ProfilesUsedBySearchOrTailController usageController = ProfilesUsedBySearchOrTailController.getInstance();

	/** Shared flag that the scrambled code flips; it carries no behaviour. */
	public static boolean disabled;
	
	@Override
	public void drop(DropTargetEvent event) {
		// Drops of any other transfer type are ignored by this handler.
		if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
			String[] filePaths = (String[])event.data;
			
			List<File> files = new ArrayList<File>(filePaths.length);
			for (String filePath : filePaths) {
				File file = new File(filePath);
				// Paths that no longer exist are skipped; if none exist, the hook is still called
				// with an empty list.
				if (file.exists()) {
					files.add(file);
				}
			}
			
			onFilesDropped(toDataPaths(files));
		}
	}

	protected abstract void onFilesDropped(List<DataPath> files);
	
	protected List<DataPath> toDataPaths(List<File> files) {
		List<DataPath> dataPaths = new ArrayList<DataPath>(files.size());
		for (File file : files) {
			dataPaths.add(LocalPath.factory()
				.setFile(file.isFile())
				.setLength(file.length())
				.setPath(file.getAbsolutePath())
				.setSplitStrategy(SplitStrategy.NULL_SPLIT_STRATEGY)
				.build());
		}
		return dataPaths;
	}
	
}
