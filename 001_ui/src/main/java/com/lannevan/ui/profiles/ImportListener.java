package com.lannevan.ui.profiles;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataSource;

import java.util.List;

/**
 * Actions on the sources (data paths) of the selected profile, called by the sources table,
 * its menu and its drop support.
 */
public interface ImportListener {

	/** Adds paths chosen in the file selector. */
	void addSources();

	/** Runs autofind again on the selected sources. */
	void copySources();

	/** Clears encoding, autofind result and split strategy of the selected sources. */
	void resetEncoding();

	void copyStrategy();

	void pasteStrategy();

	/** Moves the selected shell sources to the data source. */
	void applyDataSource(DataSource dataSource);

	/** Copies the selected shell sources to the data source. */
	void applyNewDataSource(DataSource dataSource);

	void splitWithWizard();

	void changePath();

	/** Removes the selected sources from the profile. */
	void reloadIndicator();

	/** Puts the selected sources on the clipboard. */
	void clearClipboard();

	void pasteSources();

	void selectCurrent();

	void refreshSelection(List<DataPath> changed);

	/** Saves the enabled state of the selected source. */
	void toggleFlag();
}
