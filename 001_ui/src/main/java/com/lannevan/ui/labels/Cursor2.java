package com.lannevan.ui.labels;

import java.util.Iterator;

/**
 * Iterator that can also look one element ahead and back.
 *
 * @param <E> the element type
 */
public interface Cursor2<E> extends Iterator<E>, Iterable<E> {

    boolean isEmpty();

    boolean hasPrevious();

    /** The element {@link #next()} would return, without moving. */
    E peek();

    /** The element before the one last returned by {@link #next()}. */
    E previous();
}
