package com.lannevan.ui.terminal.control.model.core;

/**
 * State of the connection behind a terminal control.
 */
public enum ConnectionState {
  CONNECTING, CONNECTED, CLOSED
}
