package com.lannevan.core.api.filter.time;

public class TimeFrame {
}
