/*
 * Keeps an observable copy of the status controller's entries in a data-binding realm. The copy is
 * filled at construction and reloaded in full whenever the controller reports an added or logged
 * entry or a clear, while a reset changes nothing. dispose must be called to unregister the
 * listener and dispose the list.
 */
package com.lannevan.ui.status3;

import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.status2.StatusListener;

import java.util.ArrayList;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * The entries of the status tab: a copy of the status controller's log that follows it while the tab is open.
 */
public class StatusModel {

	private final StatusController controller = StatusController.getInstance();
	private final IObservableList entries;

	private final StatusListener listener = new StatusListener() {
		@Override
		public void onEntryAdded(StatusEntry entry) {
			reload();
		}

		@Override
		public void onEntryLogged(StatusEntry entry) {
			reload();
		}

		@Override
		public void onCleared() {
			reload();
		}

		@Override
		public void onReset() {
			/* the log keeps its entries */
		}
	};

	public StatusModel() {
		this(RealmUtil.getRealm());
	}

	public StatusModel(Realm realm) {
		// The current entries are copied before the listener is registered.
		entries = new WritableList(realm, new ArrayList<>(controller.getEntries()), StatusEntry.class);
		controller.addListener(listener);
	}

	private void reload() {
		// A notice arriving after dispose leaves the disposed list alone.
		if (!entries.isDisposed()) {
			entries.clear();
			entries.addAll(controller.getEntries());
		}
	}

	public IObservableList getEntries() {
		return entries;
	}

	public void dispose() {
		controller.removeListener(listener);
		entries.dispose();
	}
}
