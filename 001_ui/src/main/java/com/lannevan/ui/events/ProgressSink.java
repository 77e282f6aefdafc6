package com.lannevan.ui.events;

import com.lannevan.ui.events.TextSegment;

public interface ProgressSink {
    void onEvent(XmlTagNode progressNode);
    
    void onStatus(TextSegment segment);
}
