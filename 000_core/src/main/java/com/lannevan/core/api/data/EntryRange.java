package com.lannevan.core.api.data;

public class EntryRange {
}
