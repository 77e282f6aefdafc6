package com.lannevan.ui.view.event;

/**
 * Marker interface for view events.
 */
public interface ViewEvent {

}
