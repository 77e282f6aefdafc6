package com.lannevan.core.api.result.time;

public class Interval {
}
