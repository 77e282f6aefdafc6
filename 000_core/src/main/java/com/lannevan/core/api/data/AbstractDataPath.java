package com.lannevan.core.api.data;

public abstract class AbstractDataPath implements DataPath {
}
