package com.lannevan.core.api.model;

public class ResultOptions {
}
