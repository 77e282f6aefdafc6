package com.lannevan.core.api.autofind;

public class AutofindResult {
}
