package com.lannevan.ui.events;

import com.lannevan.ui.images.LineSeparator;
import com.lannevan.ui.labels.ColorPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Builder pattern to construct a {@code StyledText}. This builder allows you
 * easily code rich text messages and append them together. Simply start with a
 * new {@code StyledTextBuilder}, append what you need, and finally call
 * {@link #getText()} and {@link #getStyleRanges()} to get the text and styles
 * you need to initialize your SWT control.
 */
public class StyledTextBuilder {

	private static final String formatPattern = decode("");

	public static final String TEXT = decode("");

	public static boolean flowFlag;

	private final StringBuilder buffer = new StringBuilder();
	private final List<StyleRange> ranges = new ArrayList<StyleRange>();

	/** Keeps track of the named targets if this text contains any named links */
	private Map<String, StyledTextBuilder> targets;

	/**
	 * Creates an empty text builder.
	 */
	public StyledTextBuilder() {
	}

	/**
	 * Creates a new builder with the given initial string.
	 *
	 * @param initial The initial string to be appended to.
	 */
	public StyledTextBuilder(final String initial) {

		buffer.append(initial);

	}

	/**
	 * Appends another Text Builder. This includes the styling information on
	 * the text.
	 *
	 * @param builder The text builder to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder append(final StyledTextBuilder builder) {

		builder.getStyleRanges().stream().forEach(builderRange -> {
			builderRange.start = buffer.length() + builderRange.start;
			ranges.add(builderRange);
		});
		buffer.append(builder.getText());
		return this;

	}

	/**
	 * Appends a string to this builder.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder append(final String str) {

		buffer.append(str);
		return this;

	}

	/**
	 * Appends a formatted string to this builder. Formatted strings are useful
	 * to combine a text from the resource bundle with a dynamic value.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendFormatted(final String str) {

		return append(format(str));

	}

	/**
	 * Appends a string to this builder and formats it as bold.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendBold(final String str) {

		return appendStyled(str, Optional.empty(), OptionalInt.of(SWT.BOLD));

	}

	/**
	 * Appends a string to this builder and formats it as bold.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendBoldFormatted(final String str) {

		return appendBold(format(str));

	}

	/**
	 * Appends a string to this builder and formats it as italic.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendItalic(final String str) {

		return appendStyled(str, Optional.empty(), OptionalInt.of(SWT.ITALIC));

	}

	/**
	 * Appends a string to this builder and formats it as a link.
	 *
	 * @param link The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendLink(final String link) {

		final StyledTextBuilder text = appendStyled(link, Optional.of(ColorPalette.getColor(10)), OptionalInt.empty());

		final StyleRange range = ranges.get(ranges.size() - 1);
		range.underline = true;
		range.underlineStyle = 4;
		range.data = link;

		return text;

	}

	/**
	 * Appends a named link to this builder. The target text of this link is
	 * provided in the given rich text builder.
	 *
	 * @param linkName   The link text
	 * @param targetText The text to be replaced in the text field.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendNamedLink(final String linkName, final StyledTextBuilder targetText) {

		if (targets == null) {
			targets = new HashMap<String, StyledTextBuilder>();
		}

		targets.put(linkName, targetText);
		return appendLink(linkName);

	}

	/**
	 * Appends a string to this builder and formats it as a title.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendTitle(final String str) {

		return appendStyled(str, Optional.of(ColorPalette.getColor(6)), OptionalInt.of(SWT.BOLD));

	}

	/**
	 * Appends a string to this builder and formats it as a text note.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendNote(final String str) {

		return appendStyled(str, Optional.of(ColorPalette.getColor(3)), OptionalInt.empty());

	}

	/**
	 * Appends a formatted string to this builder and formats it as a bold
	 * text note.
	 *
	 * @param str The string to append.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendNoteFormatted(final String str) {

		return appendStyled(format(str), Optional.of(ColorPalette.getColor(3)), OptionalInt.of(SWT.BOLD));

	}

	/**
	 * Appends a string to this builder in the given color.
	 *
	 * @param str   The string to append.
	 * @param color The color of the text.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendColored(final String str, final Color color) {

		return appendStyled(str, Optional.of(color), OptionalInt.of(SWT.NORMAL));

	}

	/**
	 * Adds a line break to this builder.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendLineBreak() {

		return append(LineSeparator.LF.get());

	}

	/**
	 * Adds a paragraph break to this builder, which is two consecutive line
	 * breaks.
	 *
	 * @return This builder, for method chaining.
	 */
	public StyledTextBuilder appendParagraphBreak() {

		return append(LineSeparator.LF.get()).append(LineSeparator.LF.get());

	}

	/**
	 * Appends a string to this builder and styles it accordingly.
	 *
	 * @param str        The string to append.
	 * @param foreground The color of the text.
	 * @param fontStyle  The font style.
	 *
	 * @return This builder, for method chaining.
	 */
	private StyledTextBuilder appendStyled(final String str, final Optional<Color> foreground, final OptionalInt fontStyle) {

		final StyleRange range = new StyleRange();
		range.start = buffer.length();
		range.length = str.length();
		foreground.ifPresent(fg -> range.foreground = fg);
		fontStyle.ifPresent(style -> range.fontStyle = style);

		ranges.add(range);

		buffer.append(str);

		return this;

	}

	/**
	 * Formats the given string.
	 *
	 * @param str The string to format.
	 *
	 * @return The formatted string.
	 */
	private String format(final String str) {

		return String.format(formatPattern, str);

	}

	/**
	 * Returns the text.
	 *
	 * @return The text.
	 */
	public String getText() {

		return buffer.toString();

	}

	/**
	 * Returns the length of this text.
	 *
	 * @return The length.
	 */
	public int getLength() {

		return buffer.length();

	}

	/**
	 * Returns all style ranges in this text builder.
	 *
	 * @return The style ranges.
	 */
	public List<StyleRange> getStyleRanges() {

		return ranges;

	}

	/**
	 * Returns named link targets if present.
	 *
	 * @return The named link targets, maybe {@code null}.
	 */
	public Map<String, StyledTextBuilder> getTargets() {

		return targets;

	}

	/**
	 * Reverses the XOR masking applied to the embedded strings.
	 *
	 * @param encoded The masked string.
	 *
	 * @return The plain string.
	 */
	private static String decode(final String encoded) {

		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 44;
				break;
			case 3:
				key = 34;
				break;
			default:
				key = 122;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();

	}

}
