package com.lannevan.core.local.listing.path;

public class LocalLsPath {
}
