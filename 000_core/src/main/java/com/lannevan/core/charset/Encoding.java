/*
 * Maps each supported encoding to its Charset; toString gives the charset's canonical name, e.g.
 * "UTF-8" rather than the constant name UTF8.
 */
package com.lannevan.core.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Named charsets; {@link #toString()} gives the Java charset name. */
public enum Encoding {

    UTF8(StandardCharsets.UTF_8), ISO_8859_1(StandardCharsets.ISO_8859_1);

    private final Charset charset;

    Encoding(Charset charset) {
        this.charset = charset;
    }

    public Charset toCharset() {
        return charset;
    }

    @Override
    public String toString() {
        return charset.name();
    }
}
