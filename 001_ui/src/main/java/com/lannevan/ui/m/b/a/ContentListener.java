package com.lannevan.ui.m.b.a;

/**
 * Receives the text read by a stream monitor.
 */
public interface ContentListener {
	void onContent(String content);
}
