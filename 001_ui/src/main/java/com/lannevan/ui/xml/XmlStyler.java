/*
 * Computes foreground style ranges for XML tokens in one pass with a small state machine. Outside
 * a tag, comments, CDATA sections and tag openers are coloured; inside a tag, the first word gets
 * the tag-name colour, later words the attribute-name colour and quoted tokens the value colour,
 * until the tag end closes it.
 */
package com.lannevan.ui.xml;

import com.lannevan.ui.labels.Token;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Syntax colours for the tokens of {@link XmlTokenizer}.
 */
public final class XmlStyler {

    /**
     * Each colour is created once and shared by every call.
     */
    static final Color MARKUP = new Color(0, 128, 128);
    static final Color TAG_NAME = new Color(63, 127, 127);
    static final Color ATTRIBUTE_NAME = new Color(127, 0, 127);
    static final Color ATTRIBUTE_VALUE = new Color(42, 0, 255);
    static final Color COMMENT = new Color(63, 95, 191);
    static final Color CDATA = new Color(100, 100, 100);

    private XmlStyler() {
    }

    /**
     * @param tokens the tokens of an XML text
     * @param offset position of the first token in the styled text
     * @return the style ranges (foreground only), in text order
     */
    public static List<StyleRange> style(List<Token> tokens, int offset) {
        List<StyleRange> ranges = new ArrayList<>();
        // Advances by every token's length, coloured or not, so each range starts where its token
        // lies; a 3-character token at 10 puts the next token at 13.
        int position = offset;
        boolean inTag = false;
        boolean expectName = false;
        for (Token token : tokens) {
            String value = token.getValue();
            Color color = null;
            if (!inTag) {
                if (value.startsWith("<!--")) {
                    color = COMMENT;
                } else if (value.startsWith("<![CDATA[")) {
                    color = CDATA;
                } else if (XmlTokenizer.isTagOpen(value)) {
                    color = MARKUP;
                    inTag = true;
                    expectName = true;
                }
            } else if (XmlTokenizer.isTagEnd(value)) {
                color = MARKUP;
                inTag = false;
            } else if (value.startsWith("\"") || value.startsWith("'")) {
                color = ATTRIBUTE_VALUE;
            } else if (!value.equals("=") && !value.trim().isEmpty()) {
                color = expectName ? TAG_NAME : ATTRIBUTE_NAME;
                expectName = false;
            }
            if (color != null) {
                ranges.add(new StyleRange(position, value.length(), color, null));
            }
            position += value.length();
        }
        return ranges;
    }
}
