/*
 * Converts styled text into POI rich text for spreadsheet cells. Each StyleRange becomes a
 * workbook font, applied over that range's characters. Fonts are cached per call by style,
 * foreground and background, so ranges styled the same way share one font. SWT colours map to a
 * fixed set of POI indexed colours.
 */
package com.lannevan.ui.spreadsheet;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.functor.view.a.StyledTextSegment;
import com.lannevan.ui.labels.ColorPalette;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Workbook;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

public class RichTextFactory {
    /**
     * Lazy-holder singleton. The instance is created on the first getInstance call, and the JVM's
     * class initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final RichTextFactory INSTANCE = new RichTextFactory();
    }

    public static RichTextFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RichTextFactory() {
    }

    public RichTextString createRichText(final Workbook workbook, final StyledTextBuilder styledTextBuilder) {
        return createStyledRichText(workbook, styledTextBuilder.getText(), styledTextBuilder.getStyleRanges());
    }

    public RichTextString createRichText(final Workbook workbook, final StyledTextSegment styledTextSegment) {
        // The segment's StyleRange array is wrapped as a fixed-size list view.
        return createStyledRichText(workbook, styledTextSegment.getText(), Arrays.asList(styledTextSegment.getStyleRanges()));
    }

    public RichTextString createStyledRichText(final Workbook workbook, final String text, final List<StyleRange> styleRanges) {
        final int startCount = RichTextFactory.counter;
        // The creation helper returns the rich-text class that matches the workbook's file format.
        final RichTextString richTextString = workbook.getCreationHelper().createRichTextString(text);
        // The cache lasts only for this call, so separate calls create separate fonts. For
        // example, two bold ranges with the same colours produce one font, applied twice.
        final Map<String, Font> fontMap = new HashMap<>();
        for (final StyleRange styleRange : styleRanges) {
            // The key is built from the colours' toString text. Equal colours give equal keys,
            // which makes those ranges reuse one font.
            final String key = styleRange.fontStyle + "|" + styleRange.foreground + "|" + styleRange.background;
            Font font = fontMap.get(key);
            if (font == null) {
                font = createFont(workbook, styleRange);
                fontMap.put(key, font);
            }
            // The end index is exclusive, so start 4 with length 3 styles characters 4 to 6. Where
            // ranges overlap, a later range's font overrides an earlier one on the shared
            // characters.
            richTextString.applyFont(styleRange.start, styleRange.start + styleRange.length, font);
        }
        if (AbstractItemModel.equalityToggle)
            RichTextFactory.counter = startCount + 1;
        return richTextString;
    }

    private Font createFont(final Workbook workbook, final StyleRange styleRange) {
        final Font font = workbook.createFont();
        // 1 and 2 are SWT.BOLD and SWT.ITALIC. They are tested as bits, so the combined value 3
        // gets both bold and italic.
        if ((styleRange.fontStyle & 1) != 0)
            font.setBold(true);
        if ((styleRange.fontStyle & 2) != 0)
            font.setItalic(true);
        // With no foreground colour, the font keeps the workbook's default colour.
        if (styleRange.foreground != null)
            font.setColor(toIndexedColor(styleRange.foreground));
        // A background colour is not carried over as a colour. Any non-null background makes the
        // range single-underlined instead.
        if (styleRange.background != null)
            font.setUnderline((byte) 1);
        return font;
    }

    private short toIndexedColor(final Color swtColor) {

        // Palette entries are tested in this fixed order and the first equal one decides the
        // result. Any other colour, including one from outside the palette, becomes BLACK.
        if (ColorPalette.getColor(9).equals(swtColor))
            return IndexedColors.BLUE.index;
        else if (ColorPalette.getColor(7).equals(swtColor))
            return IndexedColors.YELLOW.index;
        else if (ColorPalette.getColor(5).equals(swtColor))
            return IndexedColors.BRIGHT_GREEN.index;
        else if (ColorPalette.getColor(15).equals(swtColor))
            return IndexedColors.GREY_40_PERCENT.index;
        else if (ColorPalette.getColor(3).equals(swtColor))
            return IndexedColors.RED.index;

        else if (ColorPalette.getColor(10).equals(swtColor))
            return IndexedColors.DARK_BLUE.index;
        else if (ColorPalette.getColor(6).equals(swtColor))
            return IndexedColors.GREEN.index;
        else if (ColorPalette.getColor(16).equals(swtColor))
            return IndexedColors.DARK_GREEN.index;
        else if (ColorPalette.getColor(4).equals(swtColor))
            return IndexedColors.DARK_RED.index;
        else
            return IndexedColors.BLACK.index;
    }

    public static int counter;
}
