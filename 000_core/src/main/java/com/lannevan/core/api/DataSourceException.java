package com.lannevan.core.api;

public class DataSourceException extends RuntimeException {
}
