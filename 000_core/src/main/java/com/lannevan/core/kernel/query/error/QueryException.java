package com.lannevan.core.kernel.query.error;

public class QueryException extends RuntimeException {
}
