/*
 * Keeps a most-recent-first text history per type, with entries of every type in one shared
 * HistoryRootBean list. Adding a text first removes earlier copies of it and trims its type to
 * that type's limit, then inserts it at the front. Every non-private method synchronizes on the
 * store. snapshot returns a copy with new entry objects, so it can be serialized while new entries
 * keep arriving.
 */
package com.lannevan.ui.controller;

import com.google.common.base.Preconditions;
import com.lannevan.ui.c.e.b.HistoryBean;
import com.lannevan.ui.c.e.b.HistoryRootBean;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class HistoryStore {
	private final HistoryRootBean root;

	HistoryStore(HistoryRootBean root) {
		this.root = root;
	}

	synchronized void addEntry(HistoryType type, String text) {
		Preconditions.checkNotNull(text);
		pruneEntries(type, text);
		root.getEntries().add(0, new HistoryBean(text, type.name()));
	}

	/**
	 * The count starts at 1 to reserve a slot for the entry about to be inserted, and copies of
	 * the same text are removed without being counted. Example with a limit of 3 and existing B,
	 * C, D: adding A counts B as 2, C as 3 and D as 4, so D is removed, leaving A, B, C after
	 * insertion. Entries of other types are never touched.
	 */
	private void pruneEntries(HistoryType type, String text) {
		int count = 1;
		List<HistoryBean> toDelete = new ArrayList<>();
		for (HistoryBean bean : root.getEntries()) {
			if (!type.name().equals(bean.getType())) {
				continue;
			}
			if (bean.getText().equals(text)) {
				toDelete.add(bean);
			} else {
				count++;
			}
			if (count > type.getMaxEntries()) {
				toDelete.add(bean);
			}
		}
		root.getEntries().removeAll(toDelete);
	}

	/**
	 * The list keeps the stored order, so the newest text comes first.
	 */
	synchronized List<String> getTexts(HistoryType type) {
		List<String> list = root.getEntries().stream()
				.filter(e -> type.name().equals(e.getType()))
				.map(e -> e.getText())
				.collect(Collectors.toList());
		return list;
	}

	synchronized HistoryRootBean snapshot() {
		HistoryRootBean copy = new HistoryRootBean();
		copy.setVersion(root.getVersion());
		for (HistoryBean bean : root.getEntries()) {
			HistoryBean copyEntry = new HistoryBean(bean.getText(), bean.getType());
			copy.getEntries().add(copyEntry);
		}
		return copy;
	}
}
