package com.lannevan.core.api.profile;

public class DataOrigin {
}
