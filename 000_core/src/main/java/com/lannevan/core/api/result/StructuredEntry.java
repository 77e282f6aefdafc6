package com.lannevan.core.api.result;

public class StructuredEntry extends ResultEntry {
}
