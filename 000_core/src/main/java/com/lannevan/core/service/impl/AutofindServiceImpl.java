/*
 * Samples up to 64 KiB of each file a data path resolves to and derives an encoding and a split
 * strategy for each file. configure tallies these over the path's files, and the most frequent of
 * each either fills the gaps of a cloned path or is compared with what the path already sets.
 * autofind runs configure on the executor for each path in turn and hands every configured copy
 * and its progress to the callback. preview decodes samples of the same kind into content entries.
 * Each request gets a RequestScope, and the scope's token goes to every listing and file open.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.AbstractDataPath;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.preview.PreviewResult;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.core.charset.Encoding;
import com.lannevan.core.kernel.progress.ProgressTracker;
import com.lannevan.core.kernel.split.service.SplitResult;
import com.lannevan.core.kernel.split.service.SplitService2;
import com.lannevan.core.service.engine.RequestScope;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the encoding and split strategy of the files of data paths from a sample of each, on a request thread, and
 * previews their content. The encoding is UTF-8 when the sample is valid UTF-8, else ISO-8859-1. When lines start
 * with a date, entries are split before each such date (so continuation lines stay with their entry).
 */
public class AutofindServiceImpl extends FileServiceSupport implements AutofindService {

    /**
     * 65,536 bytes; a sample that fills it is cut back to its last whole line.
     */
    static final int SAMPLE_BYTES = 64 << 10;

    /**
     * Only the first 200 non-blank lines of a sample reach date detection.
     */
    private static final int SAMPLE_LINES = 200;

    public AutofindServiceImpl(ServiceContext context) {
        super(context);
    }

    /**
     * Progress is started and the path list copied on the caller's thread, so later changes to the
     * caller's list do not reach the worker. Cancellation is checked before each path, never
     * inside one. Progress counts paths, not bytes: after the 2nd of 5 paths it reports 2 of 5.
     */
    @Override
    public void autofind(List<DataPath> paths, ResultCallback<DataPath> callback, int maxFiles) {
        ApiRequestContext context = callback.getRequestContext();
        ProgressTracker.Request request = progress.start(context);
        List<DataPath> targets = new ArrayList<>(paths);
        executor.execute(() -> {
            RequestScope scope = new RequestScope(context);
            try {
                callback.onStart();
                for (int i = 0; i < targets.size() && !scope.isCancelled(); i++) {
                    callback.onResult(configure(targets.get(i), maxFiles, scope));
                    request.update(i + 1, targets.size(), i + 1, targets.size());
                }
            } finally {
                // The outcome is read once, before scope.end(), so the progress request, the
                // context and the callback all get the same verdict.
                boolean cancelled = scope.isCancelled();
                request.end(cancelled);
                scope.end();
                if (cancelled) {
                    callback.onCancelled();
                } else {
                    callback.onCompleted();
                }
            }
        });
    }

    /**
     * Each file's sample becomes one ContentEntry spanning offsets 0 to the sample length, decoded
     * with the file's own configured charset. Any failure ends the preview with onError and no
     * result, and the scope is ended either way.
     */
    @Override
    public void preview(DataPath path, ResultCallback<PreviewResult> callback, int maxFiles) {
        executor.execute(() -> {
            RequestScope scope = new RequestScope(callback.getRequestContext());
            try {
                callback.onStart();
                List<ContentEntry> entries = new ArrayList<>();
                for (FileSystemPath file : resolver.files(path, maxFiles, scope.token())) {
                    byte[] sample = sample(file, scope);
                    String text = new String(sample, charset(file));
                    ContentEntry entry = new ContentEntry(new CacheEntry(unit(file)), text, 0, sample.length);
                    // A single CRLF anywhere in the sample makes CRLF the delimiter of the whole
                    // entry.
                    entry.setDelimiter(text.contains("\r\n") ? "\r\n" : "\n");
                    entries.add(entry);
                }
                callback.onResult(new PreviewResult(path, entries));
                callback.onCompleted();
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
            } finally {
                scope.end();
            }
        });
    }

    /** A copy of the path (same identity) with the encoding and strategy found, and what autofind found out. */
    private DataPath configure(DataPath path, int maxFiles, RequestScope scope) {
        AbstractDataPath result = (AbstractDataPath) path.clone();
        AutofindResult found = new AutofindResult();
        result.setAutofindResult(found);
        // Linked maps keep first-seen order, and that order decides ties in mostFrequent: with one
        // UTF-8 file followed by one ISO-8859-1 file, both count 1 and UTF-8 wins.
        Map<String, Integer> encodings = new LinkedHashMap<>();
        Map<SplitStrategy, Integer> strategies = new LinkedHashMap<>();
        // A failing file is recorded against itself and the other files still count. A failing
        // listing is recorded against the path and leaves both tallies empty.
        try {
            List<FileSystemPath> files = resolver.files(path, maxFiles, scope.token());
            if (files.isEmpty()) {
                found.addPathProblem(path, "No files found");
            }
            for (FileSystemPath file : files) {
                try {
                    byte[] sample = sample(file, scope);
                    String encoding = encoding(sample);
                    encodings.merge(encoding, 1, Integer::sum);
                    strategies.merge(strategy(new String(sample, encoding), path), 1, Integer::sum);
                } catch (IOException | RuntimeException e) {
                    found.addPathException(file, e, true);
                }
            }
        } catch (IOException | RuntimeException e) {
            found.addPathException(path, e, true);
        }
        // With no readable files both maps are empty, so both flags are true and nothing below
        // changes the copy.
        found.setDetectedCommonEncoding(encodings.size() <= 1);
        found.setDetectedCommonStrategy(strategies.size() <= 1);
        String encoding = mostFrequent(encodings);
        SplitStrategy strategy = mostFrequent(strategies);
        if (encoding != null) {
            // An encoding the path already has is never replaced; only a case-insensitive
            // difference is reported.
            if (StringUtils.isEmpty(path.getEncoding())) {
                result.setEncoding(encoding);
            } else {
                found.setEncodingMismatch(!encoding.equalsIgnoreCase(path.getEncoding()));
            }
        }
        SplitStrategy configured = path.getStrategy();
        if (strategy != null) {
            // Only a missing or null strategy is replaced, even when the detected strategy is
            // itself the null one. Otherwise the entry delimiter and the date format are compared
            // separately.
            if (configured == null || configured.equals(SplitStrategy.NULL_SPLIT_STRATEGY)) {
                result.setStrategy(strategy);
            } else {
                found.setStrategyEntryDelimiterMismatch(
                        !Objects.equals(configured.getEntryDelimiter(), strategy.getEntryDelimiter()));
                found.setStrategyDateFormatMismatch(
                        !Objects.equals(configured.getDateFormat(), strategy.getDateFormat()));
            }
        }
        return result;
    }

    /** The split strategy of a sample: the date format of its lines; entries split before each line-leading date. */
    static SplitStrategy strategy(String sample, DataPath path) {
        List<String> lines = Arrays.stream(sample.split("\r?\n")).filter(StringUtils::isNotBlank).limit(SAMPLE_LINES)
                .collect(Collectors.toList());
        // When no date format is recognized the result is the null strategy, so an undated file
        // never gets an entry delimiter.
        SplitResult date = SplitService2.forSource(path.getDataSource()).splitTexts(lines);
        if (!date.isSuccess()) {
            return SplitStrategy.NULL_SPLIT_STRATEGY;
        }
        SplitStrategy.Factory factory = SplitStrategy.factory().withPattern(date.getInput()).withLocale(date.getLocale());
        // The delimiter regex is the detected date's output pattern anchored at line start, with
        // one optional opening bracket before it. It is set only if some sampled line begins with
        // it; otherwise the strategy carries the date format alone. A pattern that fails to
        // compile throws, and configure records that against the file.
        String delimiter = "^\\[?" + date.getOutput();
        Pattern leading = Pattern.compile(delimiter);
        if (lines.stream().anyMatch(line -> leading.matcher(line).lookingAt())) {
            factory.entryDelimiter(delimiter, EntryDelimiterType.REGEX, EntryDelimiterLocation.BEGINNING);
        }
        return factory.build();
    }

    /** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1. */
    static String encoding(byte[] sample) {
        try {
            // The whole sample must decode with both error kinds reported; an empty sample decodes
            // and so counts as UTF-8.
            Encoding.UTF8.toCharset().newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(sample));
            return Encoding.UTF8.toString();
        } catch (CharacterCodingException e) {
            return Encoding.ISO_8859_1.toString();
        }
    }

    /** The first bytes of the file, up to the last whole line. */
    private byte[] sample(FileSystemPath file, RequestScope scope) throws IOException {
        byte[] buffer = new byte[SAMPLE_BYTES];
        int length = 0;
        try (InputStream in = resolver.accessFor(file).open(file, 0, scope.token())) {
            int read;
            while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
        }
        int end = length;
        // Only a full buffer is trimmed, so shorter files keep a partial last line. Example: a
        // full buffer whose last newline is at index 65,000 yields 65,001 bytes, and a full buffer
        // with no newline is returned whole.
        if (length == buffer.length) {
            while (end > 0 && buffer[end - 1] != '\n') {
                end--;
            }
        }
        return Arrays.copyOf(buffer, end == 0 ? length : end);
    }

    /**
     * Returns the key with the highest count. Stream.max keeps the earlier entry on ties, and an
     * empty map gives null.
     */
    private static <T> T mostFrequent(Map<T, Integer> counts) {
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }
}
