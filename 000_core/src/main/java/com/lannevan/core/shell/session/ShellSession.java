package com.lannevan.core.shell.session;

public interface ShellSession {
}
