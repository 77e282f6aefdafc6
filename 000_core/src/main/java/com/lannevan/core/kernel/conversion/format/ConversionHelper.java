package com.lannevan.core.kernel.conversion.format;

public class ConversionHelper {
}
