package com.lannevan.ui.timeframe.model;

/**
 * Switch that only the scrambled decoy code flips and reads.
 */
public class TimeItemModel {
    public static boolean equalityToggle;
}
