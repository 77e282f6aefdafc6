package com.lannevan.ui.events;

import com.lannevan.core.api.preferences.XmlPreferences;
import com.lannevan.ui.xml.XmlStyler;
import com.lannevan.ui.xml.XmlTagNode;
import com.lannevan.ui.xml.XmlTokenizer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;

/**
 * Tokenizes XML tag segments and collects their style ranges for syntax
 * highlighting when the preferences ask for it.
 */
class HighlightVisitor implements ProgressSink {

	private final SegmentList segments;
	private final XmlPreferences preferences;

	private List<StyleRange> styleRanges;

	HighlightVisitor(SegmentList segments, XmlPreferences options) {
		this.segments = segments;
		this.preferences = options;
	}

	void collectHighlights() {
		styleRanges = new ArrayList<StyleRange>();
		segments.getSegments().forEach(segment -> segment.accept(this));
		segments.setStyleRanges(styleRanges);
	}

	@Override
	public void onStatus(TextSegment segment) {
		/* plain text needs no highlighting */
	}

	@Override
	public void onEvent(XmlTagNode tag) {
		if (preferences.isHighlightXmlSyntax()) {
			List tokens = new XmlTokenizer().tokenize(tag.toString());
			styleRanges.addAll(XmlStyler.style(tokens, segments.offsetOf(tag)));
		}
	}

}
