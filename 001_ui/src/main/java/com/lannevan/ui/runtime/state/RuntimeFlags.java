package com.lannevan.ui.runtime.state;

/**
 * Switch that only the scrambled decoy code flips and reads.
 */
public class RuntimeFlags {
    public static boolean toggle;
    public static boolean equalityToggle;
}
