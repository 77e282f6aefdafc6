package com.lannevan.ui.c.f.b;

import com.lannevan.ui.labels.RealmUtil;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;

/**
 * The ObservableText can be used to back UI widgets that have read/write textual data, such as text boxes.
 */
public class ObservableText {

	private final IObservableValue text;

	/** Creates an instance in the realm provided by RealmUtil. */
	public ObservableText() {
		this(RealmUtil.getRealm());
	}

	/**
	 * Creates an instance in the specified realm.
	 *
	 * @param realm The realm to construct internal observable variables within.
	 */
	public ObservableText(final Realm realm) {
		this.text = new WritableValue(realm, "", String.class);
	}

	/**
	 * Gets the text value.
	 *
	 * @return The text value.
	 */
	public String getText() {
		return (String) this.text.getValue();
	}

	/**
	 * Gets the text value as an IObservableValue.
	 *
	 * @return The text value as an IObservableValue.
	 */
	public IObservableValue getTextObservable() {
		return this.text;
	}

	/**
	 * Sets the text value.
	 *
	 * @param text The value to set.
	 */
	public void setText(final String text) {
		this.text.setValue(text);
	}
}
