package com.lannevan.ui.support.flags;

/**
 * Switch that only the scrambled decoy code flips and reads.
 */
public class StateFlags {
    public static boolean enabled;
}
