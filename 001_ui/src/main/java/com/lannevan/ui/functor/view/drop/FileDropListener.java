/*
 * Handles files dropped onto a search view. Each dropped path that exists becomes a local data
 * path, and the user then confirms through DropConfirmationDialog. A new profile is created and
 * applied to the search model; without a name it is named from the paths and marked temporary.
 * When the search-tail button is selected, a new tab is requested through the event bus and the
 * profile is selected in that tab's profiles model; otherwise it is selected in the current model.
 */
package com.lannevan.ui.functor.view.drop;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.tabdnd.DragContext;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.n.d.BaseTabItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * ファイルがドロップされた際の処理。
 *
 */
public class FileDropListener extends DropTargetAdapter {

	/** 設定コントローラ */
	private final ConfigurationController configurationController;

	/** 検索モデル */
	private final TabItemSearchModel searchModel;

	/**
	 * コンストラクタ。
	 * @param searchModel 検索モデル
	 */
	public FileDropListener(TabItemSearchModel searchModel) {
		this.searchModel = searchModel;
		configurationController = ApplicationRegistry.getBean(ConfigurationController.class);
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// Copy feedback is set only when DragContext holds no console; otherwise the event's
		// detail is left as it is.
		if (DragContext.getInstance().getConsole() == null) {
			event.detail = DND.DROP_COPY;
		}
	}

	@Override
	public void drop(DropTargetEvent event) {
		// ファイルのドロップのみ対応
		if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
			// FileTransfer data arrives as an array of path strings.
			String[] files = (String[]) event.data;
			List<File> dropped = new ArrayList<>();
			for (String fileName : files) {
				File file = new File(fileName);
				// Paths that do not exist are skipped silently; an empty list still reaches the
				// dialog.
				if (file.exists()) {
					dropped.add(file);
				}
			}
			handleDroppedFiles(dropped);
		}
	}

	/**
	 * ドロップされたファイル群の処理を行います。
	 * @param files ファイル群
	 */
	protected void handleDroppedFiles(List<File> files) {
		List<DataPath> dataPaths = toPaths(files);

		// The first shell is activated before the dialog is built because the dialog takes the
		// active shell as its parent.
		activateShell();
		DropConfirmationDialog dialog = new DropConfirmationDialog(dataPaths);
		// Cancelling ends here, and no profile is created or applied.
		if (dialog.open() == Dialog.CANCEL) {
			return;
		}
		String name = dialog.getName();
		DataProfile profile = name == null
				// 名前が未指定の場合は、ドロップされた項目群をもとに名前を生成する
				? DataProfile.createNew(ProfileNames.fromPaths(dataPaths))
				: DataProfile.createNew(name);
		if (name == null) {
			// 名前が未定の場合は、一時的なプロファイルとする
			profile.setTemporary(true);
		}
		// The profile is applied to this listener's search model even when it is later selected in
		// a newly created tab.
		configurationController.applyProfile(searchModel, profile, dataPaths, true);

		ProfilesModel modelToUpdate = null;
		SearchTailButtonModel stbModel = searchModel.getSearchTailButton();
		if (stbModel.isSelected()) {
			// タブ作成ボタンが選択されているときは、新規タブを作成して、そのタブに反映する
			OperationResult opResult = EventBus.dispatch(new ActionEvent(ActionType.CREATE_TAB));
			BaseTabItem tab = WorkbenchUtils.getSelectedTab();
			// The model is taken from whichever tab is selected after dispatch, and only when that
			// tab is a TabItemSearch and the action succeeded; otherwise nothing is selected.
			if (tab instanceof TabItemSearch && opResult.isSucceeded()) {
				modelToUpdate = ((TabItemSearch) tab).getModel().getProfiles();
			}

		} else {
			modelToUpdate = searchModel.getProfiles();
		}
		if (modelToUpdate != null) {
			// Only temporary profiles are added to the model here before being selected.
			if (profile.isTemporary()) {
				modelToUpdate.addProfile(profile);
			}
			modelToUpdate.setSelectedProfile(profile);
		}
	}

	/**
	 * 変換します。
	 * @param files ファイル群
	 * @return 変換結果
	 */
	private List<DataPath> toPaths(List<File> files) {
		return files.stream()
				.map(f -> toLocalPath(f))
				.collect(Collectors.toList());
	}

	/**
	 * 変換します。
	 * @param file ファイル
	 * @return 変換結果
	 */
	private LocalPath toLocalPath(File file) {
		// Directories are built with file false, and their length comes from File.length, whose
		// value the JDK leaves unspecified for directories; no splitting strategy is applied.
		return LocalPath.factory()
				.file(file.isFile())
				.size(file.length())
				.path(file.getAbsolutePath())
				.splitStrategy(SplitStrategy.NULL_SPLIT_STRATEGY)
				.build();
	}

	/**
	 * 先頭のシェルをアクティブにします。
	 */
	private void activateShell() {
		Display display = Display.getDefault();
		Shell[] shells = display.getShells();
		if (shells.length > 0) {
			// The shell at index zero is activated; when no shells exist, nothing happens.
			shells[0].forceActive();
		}
	}
}
