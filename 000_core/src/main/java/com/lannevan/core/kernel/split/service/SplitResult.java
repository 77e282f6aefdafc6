package com.lannevan.core.kernel.split.service;

public class SplitResult {
}
