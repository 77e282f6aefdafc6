package com.lannevan.core.shell.spring;

import org.springframework.context.annotation.Configuration;

/** The shell (SSH) part of the core Spring context. */
@Configuration
public class ShellConfig {
}
