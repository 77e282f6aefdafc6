package com.lannevan.core.kernel.spring;

public class KernelBeanExporter {
}
