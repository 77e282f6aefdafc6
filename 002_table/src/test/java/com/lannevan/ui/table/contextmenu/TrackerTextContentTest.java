/*
 * Tests that rows inserted into the text view's content at an index land before the row already at
 * that index, one line per row. Three rows are appended, a fourth is inserted at index 2, and the
 * whole text range is compared.
 */
package com.lannevan.ui.table.contextmenu;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The text of the text view, one line per row. */
public class TrackerTextContentTest {

	@Test
	public void rowsInsertedBeforeTheLastRowStandBeforeIt() {
		TrackerTextContent content = new TrackerTextContent();
		// An index of -1 is used to add the first batch to the empty content, which keeps the list
		// order.
		content.insertElements(-1, Arrays.asList(row(1, "first"), row(2, "second"), row(3, "last")));

		// Index 2 is the position of "last", so "added" goes in front of it.
		content.insertElements(2, Collections.singletonList(row(4, "added")));

		// Every row's line ends in a newline, the last one included.
		assertEquals("first\nsecond\nadded\nlast\n", content.getTextRange(0, content.getCharCount()));
	}

	private static TableRow row(int id, String text) {
		CacheEntry source = new CacheEntry(new DataUnit(100, "/logs/shop.log", LocalDataSource.getInstance(), null));
		return new TableRow(id, SplitEntry.builder(id, "shop.Orders", source).text(text).build());
	}
}
