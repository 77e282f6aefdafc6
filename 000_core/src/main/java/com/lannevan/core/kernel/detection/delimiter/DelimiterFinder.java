package com.lannevan.core.kernel.detection.delimiter;

public class DelimiterFinder {
}
