/*
 * Enumerates three editor states, NONE, LOADING and REFRESH, with no behaviour.
 */
package com.lannevan.ui.functor.profiletree;

public enum EditorState {
	NONE, LOADING, REFRESH
}
