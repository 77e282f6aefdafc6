/*
 * Binding converter that turns text into an SWT RGB by delegating to ColorPalette.parseRgb.
 */
package com.lannevan.ui.converter;

import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.swt.graphics.RGB;

public class StringToRgbConverter implements IConverter {
    @Override
    public Object getFromType() {
        return String.class;
    }

    @Override
    public Object getToType() {
        return RGB.class;
    }

    @Override
    public Object convert(final Object fromObject) {
        // A non-String, non-null input fails the cast with ClassCastException.
        return ColorPalette.parseRgb((String) fromObject);
    }
}
