package com.lannevan.core.api.detection;

public class DetectionResult {
}
