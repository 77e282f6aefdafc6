package com.lannevan.ui.shell.connection.encoding;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Takes the text of the encoding combo as the terminal encoding of the host, by its canonical charset name.
 */
public class TerminalEncodingFromValueConverter extends Converter {

    public TerminalEncodingFromValueConverter() {
        super(String.class, String.class);
    }

    @Override
    public Object convert(Object fromObject) {
        return fromObject == null ? null : TerminalEncodingToValueConverter.canonical(fromObject.toString().trim());
    }
}
