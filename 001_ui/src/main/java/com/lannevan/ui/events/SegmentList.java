package com.lannevan.ui.events;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.StyleRange;

/**
 * Ordered list of text segments together with the style ranges computed
 * for them.
 *
 */
public class SegmentList {

	private final List<TextNode> segments;
	private List<StyleRange> styleRanges;

	/** Constructor that simply spawns a new {@link SegmentList} instance */
	SegmentList() {
		this.segments = new ArrayList<TextNode>();
	}

	/** Constructor that accepts a {@link List} object containing a set
	 *  of {@link TextNode} elements */
	SegmentList(List<TextNode> segments) {
		this.segments = segments;
	}

	public void add(TextNode node) {
		segments.add(node);
	}

	boolean followsNewline(TextNode node) {
		int idx = segments.indexOf(node);
		if (idx == 0) {
			return false;
		}
		return StringUtils.endsWithAny(
			segments.get(idx - 1).toString(), new CharSequence[]{"\n", "\r"});
	}

	void replace(TextNode old, TextNode replacement) {
		int position = segments.indexOf(old);
		segments.remove(old);
		segments.add(position, replacement);
		styleRanges = null;
	}

	/**
	 * @return the combined character depth of all the segments.
	 */
	public int totalLength() {
		return
				segments
					.stream()
					.mapToInt(TextNode::getDepth)
					.sum();
	}

	public boolean hasStyleRanges() {
		return CollectionUtils.isNotEmpty(styleRanges);
	}

	public List<StyleRange> getStyleRanges() {
		return styleRanges;
	}

	/** Concatenates the text of all segments. */
	@Override
	public String toString() {
		return
			segments
				.stream()
				.map(segment -> segment.toString())
				.collect(Collectors.joining());
	}

	List<TextNode> getSegments() {
		return segments;
	}

	int offsetOf(TextNode target) {
		int offset = 0;
		for (TextNode segment : segments) {
			if (segment == target) {
				return offset;
			}
			offset += segment.getDepth();
		}
		return -1;
	}

	void setStyleRanges(List<StyleRange> styleRanges) {
		this.styleRanges = styleRanges;
	}

}
