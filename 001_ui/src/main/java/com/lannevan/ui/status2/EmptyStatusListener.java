package com.lannevan.ui.status2;

import com.lannevan.ui.status3.StatusEntry;

/**
 * This class provides an empty implementation of a status listener and can be
 * used in place of implementing all of the status methods.
 * 
 */
public class EmptyStatusListener implements StatusListener {

	@Override
	public void onEntryAdded(StatusEntry entry) {
		/* Do nothing */
	}

	@Override
	public void onEntryLogged(StatusEntry entry) {
		/* Do nothing */
	}

	@Override
	public void onReset() {
		/* Do nothing */
	}

	@Override
	public void onCleared() {
		/* Do nothing */
	}

}
