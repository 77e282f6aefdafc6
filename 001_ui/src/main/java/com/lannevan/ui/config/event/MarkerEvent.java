package com.lannevan.ui.config.event;

/**
 * Empty marker class.
 */
public class MarkerEvent {}
