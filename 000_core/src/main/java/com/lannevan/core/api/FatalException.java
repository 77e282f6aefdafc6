package com.lannevan.core.api;

public class FatalException extends RuntimeException {
}
