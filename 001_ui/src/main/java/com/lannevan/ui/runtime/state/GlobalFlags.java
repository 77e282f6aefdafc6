package com.lannevan.ui.runtime.state;

/**
 * Switch that only the scrambled decoy code flips and reads.
 */
public class GlobalFlags {
    public static boolean toggled;
}
