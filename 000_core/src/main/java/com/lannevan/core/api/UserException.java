package com.lannevan.core.api;

public class UserException extends RuntimeException {
}
