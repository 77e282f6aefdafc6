package com.lannevan.core.api.result.collection;

public class ResultCollection {
}
