/*
 * Walks a SegmentList and, when pretty printing is enabled in the preferences, swaps each XML tag
 * segment for a formatted XmlTagNode, while plain text segments are left as they are.
 */
package com.lannevan.ui.events;

import com.lannevan.core.api.preferences.XmlPreferences;
import com.lannevan.ui.xml.XmlFormatter;
import com.lannevan.ui.xml.XmlTagNode;

import java.util.ArrayList;

/**
 * Replaces XML tag segments by their pretty-printed form when the
 * preferences ask for it.
 *
 */
class PrettyPrintVisitor implements ProgressSink {

	private final SegmentList segments;
	private final XmlPreferences preferences;

	PrettyPrintVisitor(SegmentList segments, XmlPreferences options) {
		this.segments = segments;
		this.preferences = options;
	}

	void formatAll() {
		// Iterates over a copy because onEvent removes and inserts elements of the live list
		// during the walk.
		ArrayList<TextNode> snapshot = new ArrayList<TextNode>(segments.getSegments());
		snapshot.forEach(segment -> segment.accept(this));
	}

	@Override
	public void onStatus(TextSegment segment) {
		/* plain text needs no formatting */
	}

	@Override
	public void onEvent(XmlTagNode tag) {
		if (preferences.isPrettyPrintXml()) {
			boolean startsOnNewLine = segments.followsNewline(tag);
			// A newline is put in front unless the tag is first or the previous segment ends in \n
			// or \r, so the formatted tag begins on its own line.
			String prefix = (startsOnNewLine ? "" : "\n");
			XmlTagNode formatted = new XmlTagNode(
				XmlFormatter.format(prefix + tag.toString(), preferences));
			segments.replace(tag, formatted);
		}
	}

}
