package com.lannevan.ui.xml;

import com.lannevan.ui.events.ProgressSink;
import com.lannevan.ui.events.TextNode;

/**
 * XML part of a text: one or more elements in a row.
 */
public class XmlTagNode implements TextNode {

    private final String xml;

    public XmlTagNode(String xml) {
        this.xml = xml == null ? "" : xml;
    }

    /** Depth equals the character length. */
    @Override
    public int getDepth() {
        return xml.length();
    }

    @Override
    public String toString() {
        return xml;
    }

    @Override
    public void accept(ProgressSink visitor) {
        visitor.onEvent(this);
    }
}
