package com.lannevan.core.api;

public class DataProviderException extends RuntimeException {
}
