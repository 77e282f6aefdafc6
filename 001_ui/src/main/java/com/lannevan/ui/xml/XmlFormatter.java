/*
 * Reformats XML from the item list of XmlTokenizer.split, writing tags on separate lines indented
 * by nesting depth, dropping blank text items and trimming other text. The public overload takes
 * the indentation width and the entity handling from XmlPreferences.
 */
package com.lannevan.ui.xml;

import com.lannevan.core.api.preferences.XmlPreferences;
import com.lannevan.ui.xml.XmlTokenizer.Kind;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Pretty-prints XML: one tag per line, indented by nesting depth; an element holding only text stays on one line.
 * Text before the first tag is kept as it is.
 */
public final class XmlFormatter {

    private XmlFormatter() {
    }

    public static String format(String xml, XmlPreferences preferences) {
        return format(xml, preferences.getXmlIndentation(), preferences.isRemoveXmlEntities());
    }

    /**
     * @param indentation spaces per nesting level
     * @param removeEntities whether entity references in text are replaced by their characters
     */
    static String format(String xml, int indentation, boolean removeEntities) {
        List<String> items = new XmlTokenizer().split(xml);
        // A negative indentation counts as zero.
        String indent = StringUtils.repeat(' ', Math.max(0, indentation));
        StringBuilder out = new StringBuilder();
        int depth = 0;
        // Stays false until the first tag, so text before it is copied untouched and no line break
        // precedes the first tag.
        boolean started = false;
        boolean inlineText = false;
        Kind previous = null;
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            Kind kind = XmlTokenizer.kindOf(item);
            if (kind == Kind.TEXT) {
                String text = item.trim();
                if (!started) {
                    out.append(item);
                } else if (!text.isEmpty()) {
                    text = removeEntities ? StringEscapeUtils.unescapeXml(text) : text;
                    boolean endFollows = i + 1 < items.size() && XmlTokenizer.kindOf(items.get(i + 1)) == Kind.END_TAG;
                    // Text right after a start tag and right before an end tag stays inline: in
                    // <a>x</a> the x is appended directly after <a>.
                    inlineText = previous == Kind.START_TAG && endFollows;
                    if (!inlineText) {
                        newLine(out, indent, depth);
                    }
                    out.append(text);
                    previous = Kind.TEXT;
                }
                continue;
            }
            if (kind == Kind.END_TAG) {
                // Depth drops before writing so the end tag lines up with its start tag, and never
                // goes below zero for an unmatched end tag. An end tag directly after its start
                // tag or after inline text stays on the same line; with indentation 2,
                // <a><b>x</b></a> gives "<a>", then "  <b>x</b>", then "</a>".
                depth = Math.max(0, depth - 1);
                if (started && previous != Kind.START_TAG && !inlineText) {
                    newLine(out, indent, depth);
                }
            } else if (started) {
                // Every item that is neither text nor an end tag starts a new line once a tag has
                // been written.
                newLine(out, indent, depth);
            }
            out.append(item);
            if (kind == Kind.START_TAG) {
                depth++;
            }
            started = true;
            // Inline text only affects the end tag that directly follows it.
            inlineText = false;
            previous = kind;
        }
        return out.toString();
    }

    private static void newLine(StringBuilder out, String indent, int depth) {
        out.append('\n');
        for (int level = 0; level < depth; level++) {
            out.append(indent);
        }
    }
}
