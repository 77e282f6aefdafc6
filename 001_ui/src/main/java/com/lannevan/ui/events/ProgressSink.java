/*
 * Receives progress as XML tag nodes through onEvent and status text as segments through onStatus.
 */
package com.lannevan.ui.events;

import com.lannevan.ui.events.TextSegment;
import com.lannevan.ui.xml.XmlTagNode;

public interface ProgressSink {
    void onEvent(XmlTagNode progressNode);
    
    void onStatus(TextSegment segment);
}
