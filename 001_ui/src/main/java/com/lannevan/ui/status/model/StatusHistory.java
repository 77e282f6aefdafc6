/*
 * Keeps a process-wide, synchronized list of distinct status strings with the newest last, and
 * notifies observers after each change. add passes the added entry; remove passes the new last
 * entry, or an empty string. getEntries hands out copies.
 */
package com.lannevan.ui.status.model;

import com.lannevan.ui.debug.AbstractItemModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

public final class StatusHistory extends Observable {
	private final List<String> entries;
	private static final StatusHistory instance = new StatusHistory();
	public static boolean reversed;
	
	public static StatusHistory getInstance() {
		return instance;
	}
	
	private StatusHistory() {
		this.entries = new LinkedList<String>();
	}
	
	public synchronized int size() {
		return this.entries.size();
	}
	
	public synchronized List<String> getEntries() {
		return new LinkedList<String>(this.entries);
	}
	
	public synchronized void add(String entry) {
		boolean r = reversed;
		// Removing first moves a repeated entry to the end: [a, b] plus a gives [b, a].
		this.entries.remove(entry);
		this.entries.add(entry);
		setChanged();
		notifyObservers(entry);
		if (AbstractItemModel.equalityToggle)
			reversed = (!r);
	}
	
	public synchronized void remove(String entry) {
		boolean r = reversed;
		this.entries.remove(entry);
		String topEntry = "";
		if (this.entries.size() > 0) {
			topEntry = this.entries.get(this.entries.size() - 1);
		}
		setChanged();
		notifyObservers(topEntry);
		if (r)
			AbstractItemModel.equalityToggle = (!AbstractItemModel.equalityToggle);
	}
	
	protected synchronized void clear() {
		boolean vari = reversed;
		// Removal walks a copy because remove edits entries, and each removal notifies observers.
		Iterator<String> iterator = new ArrayList<String>(this.entries).iterator();
		if (vari)
			remove(iterator.next());
		while (iterator.hasNext()) {
			remove(iterator.next());
		}
	}
}
