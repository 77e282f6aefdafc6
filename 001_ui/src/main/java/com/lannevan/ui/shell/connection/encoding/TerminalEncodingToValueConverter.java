package com.lannevan.ui.shell.connection.encoding;

import java.nio.charset.Charset;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Shows the terminal encoding of a host in the encoding combo: by the canonical name of its charset.
 */
public class TerminalEncodingToValueConverter extends Converter {

    public TerminalEncodingToValueConverter() {
        super(String.class, String.class);
    }

    @Override
    public Object convert(Object fromObject) {
        return canonical(fromObject == null ? "" : fromObject.toString().trim());
    }

    /** The canonical charset name, or the text itself when it names no charset this Java has. */
    static String canonical(String name) {
        try {
            return Charset.isSupported(name) ? Charset.forName(name).name() : name;
        } catch (IllegalArgumentException e) {
            return name;
        }
    }
}
