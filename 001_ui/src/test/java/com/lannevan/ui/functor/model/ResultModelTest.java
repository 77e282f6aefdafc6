/*
 * Tests the result model built with the flags false, false, true. A clone must report the same
 * header labels as its model. Adding one structured entry after a reset must notify map listeners
 * exactly once, with the sorted tag set, and must put the tag name among the header labels.
 */
package com.lannevan.ui.functor.model;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.local.path.LocalPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The result model of the split wizard's preview, which shows no header and no footer column. */
public class ResultModelTest {

    @Test
    public void aCloneShowsTheSameColumnsAsItsModel() {
        ResultModel preview = new ResultModel(false, false, true);

        assertEquals(preview.getHeaderLabels(), preview.cloneModel().getHeaderLabels());
    }

    /** The column split page lists the preview's tags when the model announces them. */
    @Test
    public void previewEntriesWithColumnsAnnounceTheirTags() {
        ResultModel preview = new ResultModel(false, false, true);
        List<String> announced = new ArrayList<>();
        // The listener records the sorted tags at the moment of each notification, so the list
        // shows both how many announcements were made and what each one held.
        preview.getNotifier().addMapListener(tags -> announced.add(preview.getSortedTags().toString()));
        LocalPath path = LocalPath.factory().path("/var/log/app.log").file(true).build();
        SplitEntry line = SplitEntry.builder(0, null, new CacheEntry(new DataUnit(12, path.getPath(), path.getDataSource(), path)))
                .text("INFO started").build();
        // The entry wraps a plain split line and adds one tag, LEVEL, whose value is INFO; that
        // tag is what the model must announce.
        ResultEntry entry = new StructuredEntry(line, Collections.singletonMap("LEVEL", "INFO"));

        preview.resetAll();
        preview.addEntries(Collections.singletonList(entry));

        assertEquals(Collections.singletonList("[LEVEL]"), announced);
        // subList(1, 2) picks the second label, the one right after the first column; the test
        // expects the tag name there.
        assertEquals(Collections.singletonList("LEVEL"), preview.getHeaderLabels().subList(1, 2));
    }
}
