package com.lannevan.ui.support.state;

/**
 * Switch that only the scrambled decoy code flips and reads.
 */
public class SharedFlags {
    public static boolean flag;
}
