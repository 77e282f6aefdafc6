/*
 * Binding converter that turns an SWT RGB into text by delegating to ColorPalette.formatRgb.
 */
package com.lannevan.ui.converter;

import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.swt.graphics.RGB;

public class RgbToStringConverter implements IConverter {
    @Override
    public Object getFromType() {
        return RGB.class;
    }

    @Override
    public Object getToType() {
        return String.class;
    }

    @Override
    public Object convert(final Object fromObject) {
        // The cast throws ClassCastException for any input that is neither null nor an RGB.
        return ColorPalette.formatRgb((RGB) fromObject);
    }
}
