package com.lannevan.core.api.detection;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of checking a host: whether it could be connected and is supported, with messages.
 */
public class DetectionResult {

    public final boolean connected;

    public final boolean supported;

    private final List<String> messages;

    public DetectionResult(boolean connected, boolean supported, List<String> messages) {
        this.connected = connected;
        this.supported = supported;
        this.messages = new ArrayList<>(messages);
    }

    public boolean isSuccess() {
        return connected && supported;
    }

    /** The messages, one per line. */
    public String getMessage() {
        return String.join("\n", messages);
    }

    public List<String> getMessages() {
        return messages;
    }
}
