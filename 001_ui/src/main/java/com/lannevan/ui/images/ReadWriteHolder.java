package com.lannevan.ui.images;

/**
 * Interface methods to hold and retrieve values.  The benefit of a holder is just that--holding--it can serve as a
 * sort of 'ref' pointer to keep the latest value stored somewhere that is available globally.
 *
 * @param <T> the type of object being held
 *
 */
public interface ReadWriteHolder<T> extends ReadableHolder<T> {
    /** Stores the given value into the holder. */
    void set(final T value);
}
