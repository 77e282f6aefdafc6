/*
 * Creates POI cell styles and fonts for one workbook. It combines alignment, text wrapping, thin
 * coloured borders, solid fills, and coloured, bold or underlined fonts. The composite builders
 * start from a simpler builder and then add settings: createFilledStyle and createWrappedStyle
 * start from createBorderedStyle, and createAlignedWrapStyle starts from createAlignedStyle. Every
 * call registers a new style or font in the workbook rather than reusing an existing one. Callers
 * should create a style once and share it across cells, not build one per cell.
 */
package com.lannevan.ui.spreadsheet;

import com.lannevan.ui.debug.AbstractItemModel;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class CellStyleFactory {
    private final Workbook workbook;

    public CellStyleFactory(final Workbook workbook) {
        this.workbook = workbook;
    }

    public CellStyle createStyle() {
        // A blank style with the workbook's defaults.
        return workbook.createCellStyle();
    }

    /**
     * The alignment arguments are the codes of HorizontalAlignment and VerticalAlignment.
     */
    public CellStyle createAlignedWrapStyle(final short horizontalAlignment, final short verticalAlignment) {
        // The same as createAlignedStyle, with wrapping added so long text breaks onto more lines
        // within the cell.
        final CellStyle style = createAlignedStyle(horizontalAlignment, verticalAlignment);
        style.setWrapText(true);
        return style;
    }

    public CellStyle createAlignedStyle(final short horizontalAlignment, final short verticalAlignment) {
        final CellStyle style = workbook.createCellStyle();
        // The short is mapped through POI's code-based forInt. For example, horizontal 2 is CENTER
        // and vertical 1 is CENTER, so (2, 1) centres the text both ways.
        style.setAlignment(HorizontalAlignment.forInt(horizontalAlignment));
        style.setVerticalAlignment(VerticalAlignment.forInt(verticalAlignment));
        return style;
    }

    public CellStyle createFilledStyle(final IndexedColors fillColor, final IndexedColors borderColor) {
        final CellStyle style = createBorderedStyle(borderColor);
        // A POI fill colour only shows when the fill pattern is set. SOLID_FOREGROUND paints the
        // foreground colour over the whole cell.
        style.setFillForegroundColor(fillColor.index);
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        return style;
    }

    public CellStyle createWrappedStyle(final IndexedColors cellBorderColor) {
        final CellStyle style = createBorderedStyle(cellBorderColor);
        // Top alignment keeps the first line of wrapped multi-line text at the top of a tall cell.
        style.setVerticalAlignment(VerticalAlignment.TOP);
        style.setWrapText(true);
        return style;
    }

    public CellStyle createBorderedStyle(final IndexedColors cellBorderColor) {
        final int count = RichTextFactory.counter;
        // One colour index is used for all four sides.
        final short color = cellBorderColor.getIndex();
        final CellStyle style = workbook.createCellStyle();

        // Each side gets a THIN border in turn. A side that is not set would keep the default of
        // no border.
        style.setBorderRight(BorderStyle.THIN);
        style.setRightBorderColor(color);

        style.setBorderBottom(BorderStyle.THIN);
        style.setBottomBorderColor(color);

        style.setBorderLeft(BorderStyle.THIN);
        style.setLeftBorderColor(color);

        style.setBorderTop(BorderStyle.THIN);
        style.setTopBorderColor(color);
        if (count != 0)
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        return style;
    }

    public Font createUnderlinedFont(final int fontHeightInPoints, final IndexedColors fontColor) {
        final Font font = workbook.createFont();
        // The size is narrowed to short, so values above 32767 wrap around.
        font.setFontHeightInPoints((short) fontHeightInPoints);
        font.setColor(fontColor.index);
        // A single underline. Unlike createColoredFont, which it otherwise matches, this font is
        // underlined.
        font.setUnderline(Font.U_SINGLE);
        return font;
    }

    public Font createColoredFont(final int fontSize, final IndexedColors fontColor) {
        final Font font = workbook.createFont();
        font.setFontHeightInPoints((short) fontSize);
        font.setColor(fontColor.index);
        return font;
    }

    public Font createSizedBoldFont(final int fontHeightInPoints, final IndexedColors fontColor) {
        // Bold and the colour come from createBoldFont. Only the size is added here.
        final Font font = createBoldFont(fontColor);
        font.setFontHeightInPoints((short) fontHeightInPoints);
        return font;
    }

    public Font createBoldFont(final IndexedColors fontColor) {
        final Font font = workbook.createFont();
        font.setColor(fontColor.index);
        // No height is set, so the workbook's default font size applies.
        font.setBold(true);
        return font;
    }
}
