package com.lannevan.ui.events;

import com.lannevan.core.api.preferences.XmlPreferences;
import com.lannevan.ui.xml.XmlTagNode;
import com.lannevan.ui.xml.XmlTokenizer;

import java.util.List;

/**
 * Splits a text into plain parts and XML parts, pretty-prints and highlights the XML parts as the preferences say.
 */
public final class MultiPartTextFactory {

    private static final MultiPartTextFactory INSTANCE = new MultiPartTextFactory();

    private MultiPartTextFactory() {
    }

    public static MultiPartTextFactory getInstance() {
        return INSTANCE;
    }

    public SegmentList create(String text, XmlPreferences options) {
        SegmentList segments = split(text == null ? "" : text);
        new PrettyPrintVisitor(segments, options).formatAll();
        new HighlightVisitor(segments, options).collectHighlights();
        return segments;
    }

    /**
     * An XML part starts at a tag and runs to the end of its top-level element; further elements that follow after
     * white space only belong to the same part.
     */
    private SegmentList split(String text) {
        SegmentList segments = new SegmentList();
        List<String> items = new XmlTokenizer().split(text);
        StringBuilder plain = new StringBuilder();
        StringBuilder xml = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            boolean markup = XmlTokenizer.isMarkup(item);
            boolean inXml = xml.length() > 0;
            boolean joinsXml = inXml && (depth > 0 || markup
                    || (item.trim().isEmpty() && i + 1 < items.size() && XmlTokenizer.isMarkup(items.get(i + 1))));
            if (markup && !inXml) {
                flush(segments, plain, false);
                joinsXml = true;
            } else if (inXml && !joinsXml) {
                flush(segments, xml, true);
                depth = 0;
            }
            if (joinsXml) {
                xml.append(item);
                depth = Math.max(0, depth + XmlTokenizer.depthChange(item));
            } else {
                plain.append(item);
            }
        }
        flush(segments, plain, false);
        flush(segments, xml, true);
        return segments;
    }

    private static void flush(SegmentList segments, StringBuilder part, boolean xml) {
        if (part.length() > 0) {
            segments.add(xml ? new XmlTagNode(part.toString()) : new TextSegment(part.toString()));
            part.setLength(0);
        }
    }
}
