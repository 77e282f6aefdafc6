package com.lannevan.ui.runtime.state;

/**
 * Switch that only the scrambled decoy code flips and reads.
 */
public class GlobalState {
    public static boolean toggleFlag;
}
