package com.lannevan.ui.images;

/**
 * Provides access to a read-only value.  The benefit of a holder is just that--holding--it can serve as a
 * sort of 'ref' pointer to keep the latest value stored somewhere that is available globally.
 *
 * @param <T> the type of object being held
 *
 */
public interface ReadableHolder<T> {
    /** Retrieves the value that is currently held here. */
    T get();
}
