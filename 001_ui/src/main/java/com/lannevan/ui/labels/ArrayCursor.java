/*
 * Steps forward through a private copy of an array, with peek showing the upcoming element and
 * previous showing the one before the last returned. The index field is the only moving state, and
 * only next advances it. The cursor is its own iterator, so it can feed a for-each loop.
 */
package com.lannevan.ui.labels;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayCursor<E> implements Cursor2<E> {
	private final E[] items;

	private int index;

	public ArrayCursor(E[] elements) {
		// Copying keeps later changes to the caller's array out of the cursor.
		this.items = Arrays.copyOf(elements, elements.length);
		this.index = 0;
	}

	public int size() {
		return this.items.length;
	}

	@Override
	public boolean isEmpty() {
		return this.items.length == 0;
	}

	@Override
	public boolean hasNext() {
		if (isEmpty())
			return false;
		if (!isValidIndex(this.index)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean hasPrevious() {
		if (isEmpty())
			return false;
		// Needs index >= 2. After two next() calls index is 2, so previous() yields items[0]
		// without moving the index.
		if (!isValidIndex(this.index - 2)) {
			return false;
		}

		return true;
	}

	public int getIndex() {
		return this.index;
	}

	@Override
	public E next() {
		if (hasNext()) {
			E item = this.items[index];
			this.index += 1;
			return item;
		}

		throw new NoSuchElementException();
	}

	@Override
	public E peek() {
		if (hasNext())
			return this.items[this.index];

		throw new NoSuchElementException();
	}

	@Override
	public E previous() {
		// the element before the one last returned by next()
		if (hasPrevious()) {
			return this.items[this.index - 2];
		}

		throw new NoSuchElementException();
	}

	private boolean isValidIndex(int index) {
		if ((index < 0) || (index >= this.items.length))
			return false;

		return true;
	}

	@Override
	public void remove() {
	}

	@Override
	public Iterator<E> iterator() {
		return this;
	}
}
