package com.lannevan.ui.labels;

import org.eclipse.core.databinding.observable.Realm;

/**
 * Utility to get access to an {@link org.eclipse.core.databinding.observable.Realm}.
 *
 */
public final class RealmUtil {

	/** Hide default constructor for utility class. */
	private RealmUtil() {
	}

	/**
	 * Returns the current Realm on which the subscriber must be initialized and accessed. Any code that sets up
	 * listeners or accesses databinding objects must do so on the realm of the object being listened to. Realms provide
	 * thread synchronization and transparent access across multiple threads.
	 *
	 * @return the current Realm or the null-safe default realm, never null.
	 */
	public static Realm getRealm() {
		Realm realm = Realm.getDefault();

		return realm != null ? realm : nullSafeRealm;
	}

	private static final Realm nullSafeRealm = new NullSafeRealm();

	private static class NullSafeRealm extends Realm {

		@Override
		public boolean isCurrent() {
			return true;
		}
	}
}
