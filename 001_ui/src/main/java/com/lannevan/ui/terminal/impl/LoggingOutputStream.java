/*
 * Writes bytes through to the wrapped stream and logs each write call at info level through log4j.
 * A single-byte write logs the escaped byte. A multi-byte write logs the count and the escaped
 * text once, then forwards the bytes one at a time.
 */
package com.lannevan.ui.terminal.impl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import com.lannevan.ui.terminal.control.model.core.TextEscaper;

public class LoggingOutputStream
extends FilterOutputStream {
    private static final Logger log;
    private static final String[] messages;

    public LoggingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The text is built with the platform default charset. Bad bounds already fail in the
        // String constructor, before the check below.
        log.info(new StringBuilder(messages[2]).append(len).append(messages[1]).append(TextEscaper.escape(new String(b, off, len))).append("").toString());
        // The OR is negative if any term is negative. That catches a negative off or len, a range
        // past the array end, and an overflowing off+len; for example, off 2, len 5 and length 6
        // give 6-7=-1.
        if ((off | len | b.length - (len + off) | off + len) < 0) {
            throw new IndexOutOfBoundsException();
        }
        for (int i = 0; i < len; ++i) {
            // super.write(int) forwards straight to the wrapped stream, so these bytes are not
            // logged a second time by this class's write(int).
            super.write(b[off + i]);
        }
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps only the low eight bits, as the write(int) contract requires.
        log.info(new StringBuilder(messages[0]).append(TextEscaper.escape(new String(new byte[]{(byte)b}, 0, 1))).append("").toString());
        super.write(b);
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        messages = new String[] { decode(""), decode(""), decode("") };
        log = Logger.getLogger(LoggingOutputStream.class);
    }
}
