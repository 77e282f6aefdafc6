/*
 * Describes a message font derived from a given label's current font, for registration in
 * FontCache. Every instance returns the same static key, so specs built from different labels all
 * map to one registry entry.
 */
package com.lannevan.ui.colors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Label;

class MessageFontSpec implements FontSpec {

    private final Label messageLabel;
    private final static String FONT_KEY = decode("");

    MessageFontSpec( Label messageLabel) {
        this.messageLabel = messageLabel;
    }

    // The registry key is stored XOR-encoded
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 72;
                break;
            case 1:
                key = 91;
                break;
            case 2:
                key = 114;
                break;
            case 3:
                key = 32;
                break;
            default:
                key = 117;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Uses the first FontData of the label's font, keeping its name but one point smaller and in
     * normal style. For example, a 9 point font gives 8 points.
     */
    @Override
    public FontData getFontData() {
        return new FontData(
            messageLabel.getFont().getFontData()[0].getName(),
            messageLabel.getFont().getFontData()[0].getHeight() - 1,
            SWT.NORMAL);
    }

    @Override
    public String getKey() {
        return FONT_KEY;
    }
}
