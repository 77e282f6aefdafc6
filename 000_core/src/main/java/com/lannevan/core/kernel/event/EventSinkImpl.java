/*
 * Implements EventSink without declaring any members of its own.
 */
package com.lannevan.core.kernel.event;

import com.lannevan.core.api.event.EventSink;

public class EventSinkImpl implements EventSink {
}
