package com.lannevan.core.api.preview;

public class PreviewResult {
}
