package com.lannevan.core.api.result;

public abstract class ResultEntry {
}
