package com.lannevan.ui.m.b.a;

/**
 * Told when the output of the remote side has ended.
 */
public interface OutputListener {
	void outputClosed();
}
