/*
 * Parses "name,height,style" text into an SWT Font for data binding. Null or blank input falls
 * back to the shared JFace text font.
 */
package com.lannevan.ui.converter;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class StringToFontConverter implements IConverter {
    @Override
    public Object getFromType() {
        return String.class;
    }

    @Override
    public Object getToType() {
        return Font.class;
    }

    @Override
    public Object convert(final Object fromObject) {
        return parseFont((String) fromObject);
    }

    public static Font parseFont(final String fontKeys) {
        Font font;
        // Whitespace-only input counts as blank. The JFace font is registry-owned and must not be
        // disposed, unlike a font built below.
        if (fontKeys == null || fontKeys.trim().isEmpty())
            font = JFaceResources.getTextFont();
        else {
            final String[] fontProperties = fontKeys.split(",");
            // At least three comma-separated parts are required. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a non-numeric height or style throws
            // NumberFormatException. "Arial,10,1" gives Arial at height 10 with style 1. The new
            // Font belongs to the caller, who must dispose it. This must run on the UI thread,
            // since Display.getCurrent() is null elsewhere.
            font = new Font(Display.getCurrent(), fontProperties[0], Integer.parseInt(fontProperties[1]), Integer.parseInt(fontProperties[2]));
        }
        return font;
    }

    public static boolean enabled;
}
