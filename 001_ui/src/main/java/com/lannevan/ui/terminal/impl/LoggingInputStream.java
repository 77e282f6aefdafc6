/*
 * Passes every read through to the wrapped stream and appends each byte read to a fixed log file.
 * The file is opened in append mode on each read call and closed right after. FilterInputStream's
 * read(byte[]) delegates to the three-argument read, so both paths are logged.
 */
package com.lannevan.ui.terminal.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoggingInputStream
extends FilterInputStream {
    private static final String logPath;
    private static final File logFile;

    static {
        logPath = decode("");
        logFile = new File(logPath);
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
                    key = 25;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    public LoggingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int result = super.read();
        // nothing to log at end of stream
        if (result >= 0) {
            // Opening per call keeps no handle between reads. An IOException while logging reaches
            // the caller even though the byte was already consumed.
            try (FileOutputStream out = new FileOutputStream(logFile, true)) {
                out.write(result);
            }
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Reads from the wrapped stream directly. A return of zero or -1 writes nothing to the
        // log.
        int result = this.in.read(b, off, len);
        // nothing to log at end of stream
        if (result > 0) {
            try (FileOutputStream out = new FileOutputStream(logFile, true)) {
                out.write(b, off, result);
            }
        }
        return result;
    }
}
