package com.lannevan.core.api.messages;

public class Message {

    public enum Level {
        ERROR, WARNING, INFO
    }
}
