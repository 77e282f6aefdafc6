package com.lannevan.core.shell.config;

public class SudoConfig implements Cloneable {
}
