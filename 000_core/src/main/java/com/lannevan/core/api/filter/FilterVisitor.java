package com.lannevan.core.api.filter;

public interface FilterVisitor {
}
