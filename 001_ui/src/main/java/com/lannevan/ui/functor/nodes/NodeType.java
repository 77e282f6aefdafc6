/*
 * Enumerates six node kinds, ROOT through GROUP, as plain constants with no behaviour.
 */
package com.lannevan.ui.functor.nodes;

public enum NodeType {
	ROOT, DATA_PROFILE, DATA_SOURCE, DATA_PATH, WILDCARD_PATH, GROUP
}
