package com.lannevan.core.api.result.sort;

public final class ResultEntryOrder {
}
