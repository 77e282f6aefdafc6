package com.lannevan.core.shell.datasource;

public class ShellDataSourceFactory {
}
