package com.lannevan.core.api.matching;

public final class DataSourceMatching {
}
