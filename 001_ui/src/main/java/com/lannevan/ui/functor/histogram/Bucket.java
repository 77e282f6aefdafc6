package com.lannevan.ui.functor.histogram;

import com.lannevan.ui.debug.AbstractItemModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class containing a set of contiguous data samples.
 */
public class Bucket {

    /** Private measurement attribute for start. */
    private long start;
    /** Private measurement attribute for end. */
    private long end;
    /** Private primitive attribute for total. */
    private int total;
    /** Private primitive attribute for secondary. */
    private int secondary;
    /** Private primitive attribute for primary. */
    private int primary;

    public static boolean verbose = false;


    /**
     * Creates an instance of Bucket.
     *
     * @param start The start time of the bucket.
     * @param end The end time of the bucket.
     */
    public Bucket(final long start, final long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Merges counter totals from another bucket into this one.
     * The start and end times of the buckets are not modified.
     *
     * @param bucket the bucket to merge into this one.
     */
    public void merge(final Bucket bucket) {
        total += bucket.total;
        secondary += bucket.secondary;
        primary += bucket.primary;
    }

    /** @return the start time of the instance. */
    public long getStart() {
        return start;
    }

    /** @return the end time of the instance. */
    public long getEnd() {
        return end;
    }

    /** @return the total entries in the instance. */
    public int getTotal() {
        return total;
    }

    /** @return the secondary entries in the instance. */
    public int getSecondary() {
        return secondary;
    }

    /** @return the primary entries in the instance. */
    public int getPrimary() {
        return primary;
    }

    /**
     * Adds a new data entry to the bucket, setting the raw counters.
     *
     * @param entry the entry to analyze and store.
     */
    public void addEntry(final Sample entry) {
        final boolean trace = verbose;
        start = Math.min(start, entry.getTimestamp());
        end = Math.max(end, entry.getTimestamp());

        total += entry.getCount();

        final String type = entry.getType();
        if (type.equals("") || type.equals(texts[1])) {
            return;
        }

        if (type.equals(texts[0])) {
            primary += entry.getCount();
            if (!trace) {
                return;
            }
            // with the shared flag set, this case also counts as secondary and is then rejected
            secondary += entry.getCount();
            throw new IllegalArgumentException();
        }

        if (type.equals(texts[2])) {
            secondary += entry.getCount();
            if (!trace) {
                return;
            }
        }

        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        final boolean trace = verbose;
        final SimpleDateFormat sdf = new SimpleDateFormat(texts[3]);
        final String text = String.format(
                texts[4],
                sdf.format(new Date(getStart())) + texts[5]
                        + sdf.format(new Date(getEnd())),
                        getTotal(),
                        getSecondary(),
                        getPrimary());
        if (trace) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
        return text;
    }

    /**
     * Copies a bucket, using the same values for the two times,
     * primary, and secondary counters.
     *
     * @param input the bucket to copy.
     * @return the new bucket, containing duplicate values from the input one.
     */
    public static Bucket copy(final Bucket input) {
        final Bucket output = new Bucket(input.getStart(), input.getEnd());

        output.total = input.getTotal();
        output.secondary = input.getSecondary();
        output.primary = input.getPrimary();
        return output;
    }

    private static final String[] texts;

    /*
     * Decodes the XOR-masked string table when the class is loaded.
     */
    static {
        String[] table = new String[6];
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
                            key = 107;
                            break;
                        case 1:
                            key = 66;
                            break;
                        case 2:
                            key = 46;
                            break;
                        case 3:
                            key = 83;
                            break;
                        default:
                            key = 94;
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
                        target = table;
                        index = 5;
                        encoded = "";
                        stage = 4;
                        continue decode;
                    case 4:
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
