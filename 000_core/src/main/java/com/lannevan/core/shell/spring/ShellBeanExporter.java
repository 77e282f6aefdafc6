package com.lannevan.core.shell.spring;

public class ShellBeanExporter {
}
