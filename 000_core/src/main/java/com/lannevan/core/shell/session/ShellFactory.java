package com.lannevan.core.shell.session;

public interface ShellFactory {
}
