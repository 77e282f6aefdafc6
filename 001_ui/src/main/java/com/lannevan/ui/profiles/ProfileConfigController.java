package com.lannevan.ui.profiles;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.c.a.PathChangeDialog;
import com.lannevan.ui.c.f.c.a.SourcesComponent;
import com.lannevan.ui.split.wizard.SplitStrategyWizard;
import com.lannevan.ui.split.wizard.SplitStrategyWizardDialog;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.lastaccess.popup.FileSelectorDialog;
import com.lannevan.ui.profiles.dnd.ProfileListTransfer;
import com.lannevan.ui.profiles.dnd.SplitStrategyTransfer;
import com.lannevan.ui.profiles.table.SourcesTableViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ProfileConfigController implements ImportListener
{
	final ConfigurationController configController;
	private final ItemModel host;
	final ProfilesModel profiles;
	private SourcesComponent sourcesComponent;
	SourcesTableViewer sourcesViewer;
	private static final String encoding;

	public ProfileConfigController(ItemModel host, ProfilesModel profiles)
	{
		this.host = host;
		this.profiles = profiles;
		configController = ApplicationRegistry.getBean(ConfigurationController.class);
	}

	public void setSourcesComponent(SourcesComponent sourcesComponent)
	{
		this.sourcesComponent = sourcesComponent;
		sourcesViewer = sourcesComponent.getTable();

		sourcesComponent.refresh();
	}

	/**
	 * Respond to the Add Sources button by opening the FileSelectorDialog for source selection.
	 * At completion, refresh.
	 */
	@Override
	public void addSources()
	{
		DataProfile profile = profiles.getSelectedProfile();
		FileSelectorDialog dlg = new FileSelectorDialog(
			WorkbenchUtils.getActiveShell(), profile);
		dlg.setBlockOnOpen(true);
		dlg.open();
		
		List<DataPath> changed = dlg.getSelection();
		if (changed != null && changed.size() > 0)
		{
			refreshSelection(changed);
			(new ProfileCompletionWaiter(profile, changed, this)).start();
		}
	}

	/**
	 * Re-applies the selected sources to the selected profile
	 * and waits for completion.
	 */
	@Override
	public void copySources()
	{
		List<DataPath> changed = sourcesViewer.getSelectedPaths();
		if (changed.size() > 0 && profiles.hasUnlistedSelection())
		{
			DataProfile profile = profiles.getSelectedProfile();
            configController.revertProfile(host, profile, changed, true);
			(new ProfileCompletionWaiter(profile, changed, this)).start();
		}
	}

	/**
	 * Resets the encoding, autofind result and split strategy
	 * of the selected sources.
	 */
	@Override
	public void resetEncoding()
	{
		TableItem[] selection = sourcesViewer.getTable().getSelection();

		// validate selection
		if (0 < selection.length)
		{
			List<DataPath> changed = new ArrayList<DataPath>();
			final SplitStrategy split = SplitStrategy.NULL_SPLIT_STRATEGY;

			// reset each selected source
			for (TableItem item : selection)
			{
				sourcesViewer.refreshItem(item);
				FileSystemPath path = (FileSystemPath) item.getData();
				path.setEncoding(encoding);
				path.setAutofindResult(new AutofindResult());
				path.setStrategy(split);

				changed.add(path);
			}

			DataProfile profile = resolveProfile(configController);
			configController.revertProfile(host, profile, changed, false);
			refreshSelection(changed);
		}
	}

	/**
	 * Copies the encoding and split strategy of the single selected source
	 * to the clipboard.
	 */
	@Override
	public void copyStrategy()
	{
		TableItem[] selection = sourcesViewer.getTable().getSelection();

		// validate selection
		if (1 == selection.length)
		{
			sourcesViewer.refreshItem(selection[0]);
			FileSystemPath source = (FileSystemPath) selection[0].getData();
			SplitStrategy split = source.getStrategy();

			// copy to clipboard
			final Clipboard clipboard = new Clipboard(Display.getDefault());

			clipboard.setContents(new Object[] { source.getEncoding(), split },
				new Transfer[] { TextTransfer.getInstance(), SplitStrategyTransfer.getInstance() });
		}
	}

	/**
	 * Applies the split strategy and encoding copied to the clipboard
	 * to the selected sources.
	 */
	@Override
	public void pasteStrategy()
	{
		TableItem[] selection = sourcesViewer.getTable().getSelection();

		// validate selection
		if (0 < selection.length)
		{
			// paste from clipboard
			final Clipboard clipboard = new Clipboard(Display.getDefault());
			Object clip = clipboard.getContents(SplitStrategyTransfer.getInstance());
			Object charset = clipboard.getContents(TextTransfer.getInstance());

			// only if a split strategy was copied
			if (clip instanceof SplitStrategy)
			{
				List<DataPath> changed = new ArrayList<DataPath>();
				SplitStrategy split = (SplitStrategy) clip;

				for (TableItem item : selection)
				{
					sourcesViewer.refreshItem(item);
					FileSystemPath path = (FileSystemPath) item.getData();
					path.setStrategy(split);
					if (charset instanceof String)
					{
						path.setEncoding((String) charset);
						path.setAutofindResult(new AutofindResult());
					}

					changed.add(path);
				}

				DataProfile profile = resolveProfile(configController);
				configController.revertProfile(host, profile, changed, false);
				refreshSelection(changed);
			}
		}
	}

	/**
	 * Applies the given data source to the selected shell sources.
	 */
	@Override
	public void applyDataSource(DataSource dataSource)
	{
		applyShellSource(dataSource, false);
	}

	/**
	 * Applies the given data source to the selected shell sources,
	 * giving each of them a new id.
	 */
	@Override
	public void applyNewDataSource(DataSource dataSource)
	{
		applyShellSource(dataSource, true);
	}

	/**
	 * Rebuilds the selected shell sources with the given data source.
	 * Stops without changes as soon as a selected source is not a shell source.
	 */
	private void applyShellSource(DataSource dataSource, boolean unique)
	{
		TableItem[] selection = sourcesViewer.getTable().getSelection();

		// validate selection
		if (0 < selection.length)
		{
			List<DataPath> changed = new ArrayList<DataPath>();

			for (TableItem item : selection)
			{
				sourcesViewer.refreshItem(item);
				FileSystemPath path = (FileSystemPath) item.getData();
				if (path instanceof ShellPath && dataSource instanceof ShellDataSource)
				{
					ShellPath.ShellPathFactory factory = ShellPath.factory((ShellPath) path);
					factory.setDataSource((ShellDataSource) dataSource);
					if (unique)
						factory.setId(UUID.randomUUID().toString());

					changed.add(factory.build());
				}
				else
				{
					return;
				}
			}

			DataProfile profile = resolveProfile(configController);
			configController.revertProfile(host, profile, changed, false);
			refreshSelection(changed);
		}
	}

	/**
	 * Launches the Split Strategy wizard dialog when exactly one
	 * source is listed, and applies its result.
	 */
	@Override
	public void splitWithWizard()
	{
		if (profiles.hasUnlistedSelection())
		{
			List<DataPath> selected = sourcesViewer.getPaths();
			if (selected.size() == 1)
			{
				SplitStrategyWizard wizard = new SplitStrategyWizard(selected);
				SplitStrategyWizardDialog dlg = new SplitStrategyWizardDialog(
						WorkbenchUtils.getActiveShell(), wizard);
				dlg.setBlockOnOpen(true);

				if (Dialog.OK == dlg.open())
				{
					List<DataPath> components = wizard.getChangedPaths();
					DataProfile profile = resolveProfile(configController);

					configController.revertProfile(host, profile, components, false);
					refreshSelection(components);
				}
			}
		}
	}

	/**
	 * Changes the path of selected item by opening the PathChangeDialog.
	 * At completion, refresh.
	 */
	@Override
	public void changePath()
	{
		if (sourcesViewer.getSelectedPaths().size() > 0)
		{
			DataPath item = (DataPath) sourcesViewer.getSelectedPaths().get(0);
			PathChangeDialog dlg = new PathChangeDialog(
				WorkbenchUtils.getActiveShell(), item);

			if (Dialog.OK == dlg.open())
			{
				String path = dlg.getPath();
				if (item instanceof LocalPath)
				{
					item = LocalPath.factory((LocalPath) item).setPath(path).build();
				}
				else if (item instanceof ShellPath)
				{
					item = ShellPath.factory((ShellPath) item).setPath(path).build();
				}

				List<DataPath> changed = new ArrayList<DataPath>(1);
				changed.add(item);

				DataProfile profile = resolveProfile(configController);
				configController.revertProfile(host, profile, changed, false);

				if (dlg.isChecked())
				{
					configController.revertProfile(host, profile, changed, true);
					ProfileCompletionWaiter reloader = new ProfileCompletionWaiter(profile, changed, this);
					reloader.start();
				}
			}
		}
	}

	/**
	 * Reassigns the listed sources to the selected profile while
	 * showing a busy indicator, then selects the previous row.
	 */
	@Override
	public void reloadIndicator()
	{
		if (sourcesViewer.getSelectionCount() > 0 && profiles.hasUnlistedSelection())
		{
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
			{
				public void run()
				{
					int idx = sourcesViewer.getTable().getSelectionIndex();
					List<DataPath> changed = sourcesViewer.getPaths();
					DataProfile profile = profiles.getSelectedProfile();
					if (profile != null && changed != null)
						configController.assignSources(profile, changed);

					selectRow(--idx);
				}
			});
		}
	}

    /**
     * Clears the clipboard and puts the selected sources on it.
	 */
	@Override
	public void clearClipboard()
	{
		Clipboard clipboard = new Clipboard(Display.getDefault());
	    clipboard.clearContents();
		List<DataPath> changed = sourcesViewer.getSelectedPaths();
		if (changed.size() > 0)
			clipboard.setContents(new Object[] { changed }, new Transfer[] { ProfileListTransfer.getInstance() });
	}

	/**
	 * Pastes copies of the sources on the clipboard into the
	 * selected profile.
	 */
	@Override
	public void pasteSources()
	{
		Clipboard clipboard = new Clipboard(Display.getDefault());
		Object contents = clipboard.getContents(ProfileListTransfer.getInstance());
		if (contents instanceof List<?>)
		{
			@SuppressWarnings("unchecked")
			List<DataPath> changed = (List<DataPath>) contents;
			DataProfile profile = profiles.getSelectedProfile();

			configController.revertProfile(host, profile, duplicateList(changed), false);
			refreshSelection(changed);
		}
	}

	/**
	 * Selects the currently selected row again.
	 */
	@Override
	public void selectCurrent()
	{
		selectRow(sourcesViewer.getTable().getSelectionIndex());
	}

	/**
	 * Trigger row selection.
	 *
	 * @param row index of row to be selected
	 */
	public void selectRow(int row)
	{
		selectRowAsync(row);
	}

	/**
	 * Trigger refresh and selection of the given sources.
	 *
	 * @param changed list of changed sources
	 */
	@Override
	public void refreshSelection(List<DataPath> changed)
	{
		selectItemsAsync(changed);
	}

	/**
	 * Applies the first selected source to the profile.
	 */
	@Override
	public void toggleFlag()
	{
        boolean representativeChange = ProfilesUsedBySearchOrTailController.altBranchFlag;

    	DataPath item = (DataPath) sourcesViewer.getSelectedPaths().get(0);
        List<DataPath> changed = new ArrayList<DataPath>(1);
        changed.add(item);

        DataProfile profile = resolveProfile(configController);
        configController.applyProfile(host, profile, changed, false);

        if (AbstractItemModel.equalityToggle)
            ProfilesUsedBySearchOrTailController.altBranchFlag = !representativeChange;
	}
	
	/**
	 * Selects the given row on the UI thread, or the first row
	 * if the index is negative and the table is not empty.
	 *
	 * @param row
	 */
	private void selectRowAsync(final int row)
	{
		final Table sourceList = sourcesViewer.getTable();
		sourceList.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// clear the table when no configuration is present
				int choice = row;
				if (!profiles.hasConfiguration())
					sourcesViewer.clear();

				if (!profiles.hasConfiguration())
					sourcesViewer.clear();

				if (choice < 0 && sourcesViewer.getTable().getItemCount() > 0)
					choice = 0;

				sourceList.setSelection(choice);
				sourceList.setFocus();
				sourcesComponent.refresh();
			}
		});
	}

	/**
	 * Selects the given items in the table on the UI thread.
	 *
	 * @param changes list of items to be selected
	 */
	private void selectItemsAsync(final List<DataPath> changes)
	{
		final Table sourceList = sourcesViewer.getTable();
		sourceList.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// clear the table when no configuration is present
				if (!profiles.hasConfiguration())
					sourcesViewer.clear();

				sourcesViewer.selectPaths(changes);
				sourceList.setFocus();
				sourcesComponent.refresh();
			}
		});
	}

	private List<DataPath> duplicateList(List<DataPath> original)
	{
		List<DataPath> answer = new ArrayList<DataPath>();
		for (DataPath row : original)
		{
			if (null != row)
			{
				answer.add(row.duplicate());
			}
		}

		return answer;
	}

	private DataProfile resolveProfile(ConfigurationController configController)
	{
		DataProfile profile = null;
		if (profiles.hasUnlistedSelection())
			profile = profiles.getSelectedProfile();

		if (null == profile)
		{
			profile = DataProfile.createNew(ProfileNames.nextName());
			configController.saveProfile(profile);
		}

		return profile;
	}
	// decode the string constant
	static
	{
		char[] chars = "".toCharArray();
		int charsLength = chars.length, i = 0;
		boolean decodeState_0 = charsLength == 1;
		while (true)
		{
			if (decodeState_0 == false)
			{
				charsLength = chars.length;
				if (charsLength > i)
				{
					decodeState_0 = true;
					continue;
				}
				String arg_0 = new String(chars);
				encoding = arg_0.intern();
				break;
			}
			char c = chars[i];
			switch (i % 5)
			{
			case 0:
				chars[i] = (char) (c ^ 11);
				break;
			case 1:
				chars[i] = (char) (c ^ 110);
				break;
			case 2:
				chars[i] = (char) (c ^ 98);
				break;
			case 3:
				chars[i] = (char) (c ^ 38);
				break;
			default:
				chars[i] = (char) (c ^ 19);
				break;
			}
			i++;
			decodeState_0 = false;
		}
	}
}
