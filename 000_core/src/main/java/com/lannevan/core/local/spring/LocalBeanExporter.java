package com.lannevan.core.local.spring;

public class LocalBeanExporter {
}
