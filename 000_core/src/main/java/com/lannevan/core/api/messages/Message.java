/*
 * Pairs a Level with a text. toString gives the level name, a colon and the text, so WARNING with
 * "disk full" gives "WARNING: disk full".
 */
package com.lannevan.core.api.messages;

/** Validation or information message with a level. */
public class Message {

    public enum Level {
        ERROR, WARNING, INFO
    }

    private final Level level;
    private final String text;

    public Message(Level level, String text) {
        this.level = level;
        this.text = text;
    }

    public Level getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return level + ": " + text;
    }
}
