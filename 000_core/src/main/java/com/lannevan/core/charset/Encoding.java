package com.lannevan.core.charset;

public enum Encoding {

    UTF8
}
