/*
 * Overlays SWT style ranges: each source range is laid over a list of destination ranges, which
 * are split at the source's edges, and their attributes are combined where they overlap. mergeAll
 * runs mergeRange once per source range and passes each result back in as the next destination
 * list. mergeRange alters the start and length of the source range and of the overlapped
 * destination objects in place, and the result list holds some of those same objects. The single
 * instance is created through a holder class on the first getInstance call.
 */
package com.lannevan.ui.events;

import com.lannevan.ui.debug.AbstractItemModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class StyleRangeMerger {
	
	public static StyleRangeMerger getInstance() { return InstanceHolder.instance; }
	private StyleRangeMerger() {}
	
	private static final class InstanceHolder {
		static final StyleRangeMerger instance = new StyleRangeMerger();
	}
	
	public List<StyleRange> mergeAll(List<StyleRange> destStyleRanges, List<StyleRange> srcStyleRanges) {
		for (StyleRange srcStyleRange : srcStyleRanges) {
			destStyleRanges = mergeRange(destStyleRanges, srcStyleRange);
		}
		return destStyleRanges;
	}
	  
	public List<StyleRange> mergeRange(List<StyleRange> destStyleRanges, final StyleRange srcStyleRange) {
		int srcStart = srcStyleRange.start;
		int srcLength = srcStyleRange.length;
		// Worked case: dest [0,10) and src [5,15) give an unchanged [0,5), a merged [5,10) and the
		// rest of the source as [10,15). The walk returns as soon as the source ends before a
		// destination range, so the result is complete only when destination ranges come in
		// ascending, non-overlapping order.
		int srcEnd = srcStart + srcLength;
		List <StyleRange> mergedStyleRanges = new ArrayList <StyleRange>();
		int i = 0;
		for (; i < destStyleRanges.size(); i++) {
			StyleRange destStyleRange = destStyleRanges.get(i);
			int destStart = destStyleRange.start;
			int destEnd = destStyleRange.start + destStyleRange.length;
			// source ends before this range: append it and all remaining ranges unchanged
			if (srcEnd <= destStart) {
				addIfNonEmpty(mergedStyleRanges, srcStyleRange);
				while (i < destStyleRanges.size()) {
					mergedStyleRanges.add(destStyleRanges.get(i++));
				}
				return mergedStyleRanges;
			}
			// source starts after this range: keep the range as it is
			if (srcStart >= destEnd) {
				addIfNonEmpty(mergedStyleRanges, destStyleRange);
				continue;
			}
			StyleRange leftTransferStyle = (StyleRange) destStyleRange.clone();
			if (srcStart <= destStart) {
				// The source starts at or before this range: the destination is cut to the
				// overlap, and the part of the source before destStart is emitted on its own.
				destStyleRange.length = Math.min(srcEnd, destEnd) - destStart;
				StyleRange leftSrcStyle = (StyleRange) srcStyleRange.clone();
				leftSrcStyle.length = destStart - srcStart;
				addIfNonEmpty(mergedStyleRanges, leftSrcStyle);
				mergeStyle(srcStyleRange, destStyleRange);
				addIfNonEmpty(mergedStyleRanges, destStyleRange);
			} else if (srcStart == destStart && srcEnd == destEnd) {
				mergeStyle(srcStyleRange, destStyleRange);
				addIfNonEmpty(mergedStyleRanges, destStyleRange);
			} else {
				StyleRange rightStyleRange = (StyleRange) destStyleRange.clone();
				int diff = srcStart - destStart;
				rightStyleRange.length = diff;
				if (rightStyleRange.length > 0) {
					addIfNonEmpty(mergedStyleRanges, rightStyleRange);
				}
				if (destStyleRange.length > 0) {
					destStyleRange.length = srcStart - destStart;
					addIfNonEmpty(mergedStyleRanges, destStyleRange);
				}
				// destStyleRange was already added with the left length, and the list keeps that
				// reference, so moving its start and length here turns the added entry into the
				// merged middle part.
				mergeStyle(srcStyleRange, destStyleRange);
				destStyleRange.start = srcStart;
				destStyleRange.length = Math.min(srcEnd, destEnd) - srcStart;
			}
			// keep the part of this range that lies past the end of the source
			if (srcStart  < destEnd && srcEnd  <  destEnd) {
				leftTransferStyle.start = srcEnd;
				leftTransferStyle.length = destEnd - srcEnd;
					addIfNonEmpty(mergedStyleRanges, leftTransferStyle);
			}
			// Moves the source past this destination range; srcEnd stays fixed, so the remaining
			// length reaches 0 once the source is used up.
			srcStyleRange.start = destEnd;
			srcStyleRange.length = Math.max(srcEnd - destEnd, 0);
			srcStart = srcStyleRange.start;
			srcLength = srcStyleRange.length;
		}
		// Any source text beyond the last destination range is appended as a range of its own.
		if (srcLength > 0) {
			srcStyleRange.length = srcEnd - srcStart;
			addIfNonEmpty(mergedStyleRanges, srcStyleRange);
		}
		return mergedStyleRanges;
	  }

	/**
	 * Zero-length or negative pieces produced by the splitting are dropped.
	 */
	private void addIfNonEmpty(List <StyleRange> styleRanges, StyleRange styleRange) {
		if (styleRange.length > 0) {
			styleRanges.add(styleRange);
		}
	}
	
	/**
	 * Source attributes override only where they are set: null colors and fonts and zero styles
	 * keep the destination's value, while fontStyle, strikeout and underline are ORed together, so
	 * SWT.BOLD laid over SWT.ITALIC gives both. A link-underlined source copies its foreground
	 * even when that is null, and a destination that already has a link underline keeps its
	 * underline style.
	 */
	public void mergeStyle(StyleRange srcStyleRange, StyleRange destStyleRange) {
		if (srcStyleRange.font != null) {
			destStyleRange.font = srcStyleRange.font;
		}
		destStyleRange.fontStyle |= srcStyleRange.fontStyle;
		if (srcStyleRange.metrics != null) {
			destStyleRange.metrics = srcStyleRange.metrics;
		}
		if (srcStyleRange.foreground != null || srcStyleRange.underlineStyle == SWT.UNDERLINE_LINK ) {
			destStyleRange.foreground = srcStyleRange.foreground;
		}
		if (srcStyleRange.background != null) {
			destStyleRange.background = srcStyleRange.background;
		}
		destStyleRange.strikeout |= srcStyleRange.strikeout;
		if (srcStyleRange.strikeoutColor != null) {
			destStyleRange.strikeoutColor = srcStyleRange.strikeoutColor;
		}
		destStyleRange.underline |= srcStyleRange.underline;
		if (srcStyleRange.underlineStyle != 0 &&
			destStyleRange.underlineStyle != SWT.UNDERLINE_LINK) {
			destStyleRange.underlineStyle = srcStyleRange.underlineStyle;
		}
		if (srcStyleRange.underlineColor != null) {
			destStyleRange.underlineColor = srcStyleRange.underlineColor;
		}
		if (srcStyleRange.borderStyle != 0) {
			destStyleRange.borderStyle = srcStyleRange.borderStyle;
		}
		if (srcStyleRange.borderColor != null) {
			destStyleRange.borderColor = srcStyleRange.borderColor;
		}
		if (AbstractItemModel.equalityToggle) StyledTextBuilder.flowFlag = !StyledTextBuilder.flowFlag;
	}

}
