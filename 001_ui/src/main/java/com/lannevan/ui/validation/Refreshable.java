/*
 * Declares a single refresh operation that implementers perform on demand.
 */
package com.lannevan.ui.validation;

public interface Refreshable {

	void refresh();

}
