package com.lannevan.core.api;

public class ServiceException extends RuntimeException {
}
