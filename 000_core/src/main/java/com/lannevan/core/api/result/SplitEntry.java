package com.lannevan.core.api.result;

public class SplitEntry extends ResultEntry {
}
