/*
 * Drops data on the profiles table through its SWT drop listener and counts the data paths of the
 * selected profile. The drop event offers both file transfer types and profile list types, as a
 * real drag can. It checks that each drop yields exactly one path, whichever type is current. The
 * Spring context, home folder and PlatformUI mock are set up inside the test and undone by
 * try-with-resources and finally.
 */
package com.lannevan.ui.profiles.table;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.ui.SearchTabs;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.profiles.dnd.ProfileListTransfer;
import com.lannevan.ui.spring.UIBeanConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;

/** Drops on the profiles table, on the program's Spring context and a home folder of its own. */
public class UserProfilesTableViewerTest {

	@Rule
	public final TemporaryFolder home = new TemporaryFolder();

	@Test
	public void droppedFilesOrPathsGoIntoTheNewProfileOnceWhateverElseTheDragOffers() throws Exception {
		// try-with-resources closes the static mock even when an assertion fails.
		try (MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class)) {
			platform.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
			PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
			new ApplicationRegistry().setApplicationContext(BeanContextCreator.create(UIBeanConfig.class));
			// A real file on disk supplies the path of the first drop.
			File log = home.newFile("app.log");
			Shell shell = new Shell(Display.getDefault());
			try {
				// Both the model and the viewer are created inside SearchTabs.inRealm.
				ProfilesModel profiles = SearchTabs.inRealm(ProfilesModel::new);
				UserProfilesTableViewer table = SearchTabs.inRealm(() -> new UserProfilesTableViewer(null, shell, profiles));
				// SWT stores a control's DropTarget under DND.DROP_TARGET_KEY. The test calls the
				// first registered drop listener directly instead of performing a drag.
				DropTargetListener listener = ((DropTarget) table.getViewer().getControl().getData(DND.DROP_TARGET_KEY))
						.getDropListeners()[0];
				TransferData[] fileTypes = FileTransfer.getInstance().getSupportedTypes();
				// The offered types are all file transfer types followed by all profile list
				// types.
				List<TransferData> offered = new ArrayList<>(Arrays.asList(fileTypes));
				offered.addAll(Arrays.asList(ProfileListTransfer.getInstance().getSupportedTypes()));

				// a file manager offers the file under each of the file types
				listener.drop(event(offered, fileTypes[0], new String[] { log.getPath() }));
				// One file dropped under the first file type gives one data path.
				assertEquals(1, profiles.getSelectedProfile().getDataPaths().size());

				// the sources table offers its paths, and the file types are offered too
				DataPath path = LocalPath.factory().path(new File(home.getRoot(), "other.log").getPath()).file(true)
						.splitStrategy(SplitStrategy.NULL_SPLIT_STRATEGY).build();
				// The current type is now the profile list type while the file types are still
				// offered. The count must stay at one, so the path is not taken twice.
				listener.drop(event(offered, ProfileListTransfer.getInstance().getSupportedTypes()[0],
						new ArrayList<>(Arrays.asList(path))));
				assertEquals(1, profiles.getSelectedProfile().getDataPaths().size());
			} finally {
				shell.dispose();
			}
		}
	}

	/**
	 * DropTargetEvent is mocked, and its public fields are set directly, since the listener reads
	 * only these fields.
	 */
	private static DropTargetEvent event(List<TransferData> offered, TransferData current, Object data) {
		DropTargetEvent event = mock(DropTargetEvent.class);
		event.dataTypes = offered.toArray(new TransferData[0]);
		event.currentDataType = current;
		event.data = data;
		return event;
	}
}
