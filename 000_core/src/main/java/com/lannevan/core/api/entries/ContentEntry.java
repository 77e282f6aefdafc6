package com.lannevan.core.api.entries;

import com.lannevan.core.api.result.ResultEntry;

public class ContentEntry extends ResultEntry {
}
