package com.lannevan.ui.events;

/**
 * Wraps plain text and dispatches itself to a visitor.
 *
 */
public class TextSegment implements TextNode {

	private final String text;

	public TextSegment(String text) {
		this.text = null == text ? "" : text;
	}

	/** Depth equals the character length. */
	@Override
	public int getDepth() {
		return text.length();
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public void accept(ProgressSink visitor) {
		visitor.onStatus(this);
	}

}
