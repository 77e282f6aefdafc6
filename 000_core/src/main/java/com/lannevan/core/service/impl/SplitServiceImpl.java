/*
 * Runs each content entry through its own EntryReader, all using the given strategy and one shared
 * EntryBuilder. Every entry is collected, unfiltered, into a single GroupingEntry.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.service.engine.EntryBuilder;
import com.lannevan.core.service.engine.EntryReader;
import com.lannevan.core.service.engine.LogLevels;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Splits sample content into entries with a split strategy, on the caller's thread (the wizard waits for it). */
public class SplitServiceImpl extends FileServiceSupport implements SplitService {

    public SplitServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public ResultEntry split(List<ContentEntry> entries, SplitStrategy strategy) {
        EntryBuilder builder = new EntryBuilder(strategy, LogLevels.current(hostLoadManager));
        List<ResultEntry> result = new ArrayList<>();
        long[] ids = { 0 };
        for (ContentEntry content : entries) {
            // The charset comes from the encoding of the cache entry's location, or UTF-8 when
            // there is none. The text is encoded back to bytes in that charset, and the reader
            // starts at the content's offset, so entry offsets continue from it.
            Charset charset = charset(content.getCacheEntry() == null ? null : content.getCacheEntry().getLocation());
            EntryReader reader = new EntryReader(strategy, charset, content.getOffset());
            // ids run on across all content entries. The sink returns what ArrayList.add returns,
            // which is always true, and the stop check is constantly false, so every byte is read.
            EntryReader.Sink sink = (text, offset, length) -> result
                    .add(builder.build(ids[0]++, content.getCacheEntry(), text, offset, length));
            try {
                reader.feed(new ByteArrayInputStream(content.getContent().getBytes(charset)), true, () -> false, sink);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            reader.flush(sink);
        }
        return new GroupingEntry(result);
    }
}
