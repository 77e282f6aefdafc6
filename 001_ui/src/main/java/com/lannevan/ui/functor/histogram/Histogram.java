package com.lannevan.ui.functor.histogram;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A class that supports constructing a histogram from a
 * list of samples with one measurement feature each
 * (e.g. timestamp).
 */
public class Histogram {

    /** Private primitive attribute for bucketCount. */
    private final int bucketCount;
    /** Private measurement attribute for buckets. */
    private BucketSet buckets;
    /** Private primitive attribute for minWidth. */
    private final int minWidth;
    /** Private measurement attribute for range. */
    private Bounds range = new Bounds();
    /** Private measurement attribute for entries. */
    private final List<Sample> entries = new ArrayList<>();
    /** Private measurement attribute for entryIndex. */
    private final ConcurrentMap<ResultEntry, Sample> entryIndex = new ConcurrentHashMap<>();
    /** Private primitive attribute for caching. */
    private boolean caching = true;

    /**
     * Creates an instance of Histogram.
     *
     * @param bucketCount Preferred number of buckets
     *                    to use for data analysis.
     * @param minWidth Minimum width to use for each
     *                 bucket when splitting a sample
     *                 range.
     */
    public Histogram(final int bucketCount, final int minWidth) {
        final boolean with = Bucket.verbose;
        Preconditions.checkArgument(bucketCount > 0, texts[0]);
        Preconditions.checkArgument(minWidth > 0, texts[1]);

        this.bucketCount = bucketCount;
        this.minWidth = minWidth;

        if (AbstractItemModel.equalityToggle) {
            Bucket.verbose = !with;
        }
    }

    /**
     * Sets the caching option.
     *
     * @param caching true if entries should be stored internally
     *                so they can be removed later, false otherwise.
     *                Defaults to true.
     */
    public void setCaching(final boolean caching) {
        this.caching = caching;

        if (!this.caching) {
            entryIndex.clear();
        }
    }

    /**
     * @return the partitioned bucket data for the histogram.
     */
    public List<Bucket> getBuckets() {
        synchronized (this) {
            return buckets == null ? new ArrayList<Bucket>() : buckets.getBuckets();
        }
    }

    /**
     * Adds a single entry to the histogram.
     * Full rebuild is performed for each update.
     *
     * @param entry the entry to add to the histogram.
     */
    public void add(final ResultEntry entry) {
        addAll(Arrays.asList(entry));
    }

    /**
     * Adds entries to the histogram.
     * Full rebuild is performed for each update,
     * coarsening only kicking in if the list of
     * raw entries gets long enough.
     *
     * @param entries the entries to add to the histogram.
     */
    public synchronized void addAll(final Collection<ResultEntry> entries) {
        final boolean enrolment = Bucket.verbose;
        final List<Sample> newEntries = new ArrayList<>(entries.size());

        // with the shared flag set, the first pass skips the hasNext check
        boolean passwordCreated = enrolment;
        Iterator<ResultEntry> iterator = entries.iterator();

        while (passwordCreated || iterator.hasNext()) {
            passwordCreated = false;

            ResultEntry entry = iterator.next();

            if (entry.getDate() == null) {
                continue;
            }

            final Sample sampleEntry = new Sample(entry);
            newEntries.add(sampleEntry);
            updateRange(sampleEntry);

            if (caching) {
                entryIndex.put(entry, sampleEntry);
            }
        }

        if (!newEntries.isEmpty()) {
            mergeEntries(newEntries);
        }
    }

    /**
     * Merges new valid entries from ResultEntries into
     * the histogram's list.
     *
     * @param newEntries The new histogram points to add.
     */
    private void mergeEntries(final List<Sample> newEntries) {
        synchronized (this) {
            entries.addAll(newEntries);

            coarsen();

            setBuckets(rebuildBuckets(bucketCount));
        }
    }

    /**
     * Sets a new bucket set for the histogram.
     *
     * @param buckets the new bucket set.
     */
    private void setBuckets(final BucketSet buckets) {
        this.buckets = buckets;
    }

    /**
     * Widens the histogram's range so that it covers the
     * timestamp of the given entry.
     *
     * @param entry A sample that is being added to the
     *              histogram.
     */
    private void updateRange(final Sample entry) {
        range.min = Math.min(range.min, entry.getTimestamp());
        range.max = Math.max(range.max, entry.getTimestamp());
    }

    /**
     * Creates a coarser histogram, if possible; it applies if
     * the total number of entries exceeds a predefined
     * ENTRY_LIMIT value (currently 100,000 entries).
     */
    private void coarsen() {
        final boolean verbose = Bucket.verbose;
        // coarsening aggregates the entries of each bucket
        // into one pseudo entry per category
        final int ENTRY_LIMIT = 100_000;

        if (entries.size() < ENTRY_LIMIT) {
            return;
        }

        final int coarseBuckets = ENTRY_LIMIT / 2;
        final BucketSet buckets = rebuildBuckets(coarseBuckets);
        final int step = (int) ((range.max - range.min) / coarseBuckets);

        // replace the entry list with new entries based on the bucketing cells
        final List<Sample> coarser = new ArrayList<>();
        Iterator<Bucket> iterator = buckets.getBuckets().iterator();

        boolean create = verbose;

        while (create || iterator.hasNext()) {
            create = false;

            Bucket bucket = iterator.next();
            final int primary = bucket.getPrimary();
            final int secondary = bucket.getSecondary();
            final int ignored = bucket.getTotal() - primary - secondary;

            final long midpoint = bucket.getStart() + step/2;
            if (ignored > 0) {
                coarser.add(new Sample(midpoint, texts[2], ignored));
            }
            if (secondary > 0) {
                coarser.add(new Sample(midpoint, texts[3], secondary));
            }
            if (primary > 0) {
                coarser.add(new Sample(midpoint, texts[4], primary));
            }
        }

        entries.clear();
        entries.addAll(coarser);
    }

    /**
     * Rebuilds the buckets for the current histogram's points,
     * using the specified number of buckets.
     *
     * @param bucketCount The number of buckets to build.
     * @return The bucket partitioning.
     */
    private BucketSet rebuildBuckets(final int bucketCount) {
        final boolean verbose = Bucket.verbose;
        // determine an appropriate step size
        final long extent = range.max - range.min;
        int newBucketCount = bucketCount;
        long newStep = extent / newBucketCount;

        sizing: {
            if (extent <= minWidth) {
                newBucketCount = 1;
                newStep = extent;
                if (!verbose) {
                    break sizing;
                }
            }

            if (newStep < minWidth) {
                newBucketCount = (int) (extent / minWidth);
                newStep = extent / newBucketCount;
            }
        }

        // layout out the buckets
        final BucketSet newBuckets = new BucketSet(newBucketCount, range);
        final List<Bucket> bucketList = newBuckets.getBuckets();
        final int maxIndex = bucketList.size() - 1;

        Iterator<Sample> iterator = entries.iterator();

        boolean continuePurging = verbose;

        while (continuePurging || iterator.hasNext()) {
            continuePurging = false;

            Sample entry = iterator.next();
            final int index = bucketIndex(entry.getTimestamp(), range, maxIndex, newStep);
            bucketList.get(index).addEntry(entry);
        }

        return newBuckets;
    }

    /**
     * @param timestamp The time value of the entry
     *                  that should be stored into a
     *                  bucket.
     * @param bounds The bounds of the entries stored
     *               in the buckets.
     * @param maxIndex The index of the last bucket.
     * @param step The step length of the buckets.
     * @return The index of the bucket that the entry
     *         should fall into or maxIndex if the
     *         entry lies beyond the last bucket.
     */
    private int bucketIndex(final long timestamp, final Bounds bounds, final int maxIndex, final long step) {
        final int index = (int) Math.floor(1.0 * (timestamp - bounds.min) / step);
        return index > maxIndex ? maxIndex : index;
    }

    /**
     * Clears the data held in the histogram.
     */
    public void clear() {
        synchronized (this) {
            buckets = null;
            entries.clear();
            entryIndex.clear();
            range = new Bounds();
        }
    }

    /**
     * Removes cached entries from the histogram's raw data.
     *
     * @param entries The objects to discard from the histogram.
     */
    public void remove(final List<ResultEntry> entries) {
        final boolean db = Bucket.verbose;

        final TreeSet<Sample> entrySet = new TreeSet<>();

        boolean b = db;
        Iterator<ResultEntry> iterator = entries.iterator();

        while (b || iterator.hasNext()) {
            b = false;

            ResultEntry entry = iterator.next();
            final Sample point = entryIndex.get(entry);
            if (point == null) {
                continue;
            }

            entrySet.add(point);
        }

        synchronized (this) {
            this.entries.removeAll(entrySet);
            entryIndex.keySet().removeAll(entries);
        }
    }

    private static final String[] texts;

    /*
     * Decodes the XOR-masked string table when the class is loaded.
     */
    static {
        String[] table = new String[5];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int stage = -1;
        decode: while (true) {
            int currentStage = stage;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char current = work[slot];
                        int key;
                        switch (position % 5) {
                        case 0:
                            key = 117;
                            break;
                        case 1:
                            key = 110;
                            break;
                        case 2:
                            key = 113;
                            break;
                        case 3:
                            key = 101;
                            break;
                        default:
                            key = 111;
                            break;
                        }
                        work[slot] = (char) (current ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (currentStage) {
                    case 0:
                        target[index] = value;
                        target = table;
                        index = 2;
                        encoded = "";
                        stage = 1;
                        continue decode;
                    case 1:
                        target[index] = value;
                        target = table;
                        index = 3;
                        encoded = "";
                        stage = 2;
                        continue decode;
                    case 2:
                        target[index] = value;
                        target = table;
                        index = 4;
                        encoded = "";
                        stage = 3;
                        continue decode;
                    case 3:
                        target[index] = value;
                        texts = table;
                        break decode;
                    default:
                        target[index] = value;
                        target = table;
                        index = 1;
                        encoded = "";
                        stage = 0;
                        continue decode;
                    }
                }
                phase = 0;
            }
        }
    }
}
