/*
 * Bounds tracks the lowest and highest long value of a set of entries. A new instance starts
 * inverted (min at Long.MAX_VALUE, max at Long.MIN_VALUE), so the first value folded in with
 * Math.min and Math.max sets both ends. Histogram.updateRange writes the package-private fields
 * directly, and BucketSet reads them to work out bucket width. Equality and hashing use both
 * fields, and the message and format strings come from a static table filled when the class loads.
 */
package com.lannevan.ui.functor.histogram;

/**
 * A class containing the feature dimension bounds of a collection of entries.
 */
public class Bounds {
    /** Lowest value seen so far. */
    long min = Long.MAX_VALUE;
    /** Highest value seen so far. */
    long max = Long.MIN_VALUE;

    /** Creates a new instance of Bounds. */
    public Bounds() {
        // Intentionally empty.
    }

    /**
     * Creates an instance of bounds as a copy of an existing instance.
     *
     * @param bounds the instance that should be copied.
     */
    public Bounds(final Bounds bounds) {
        // A null source is rejected, using the second table entry as the message.
        if (bounds == null) {
            throw new IllegalArgumentException(texts[1]);
        }

        // A copy of a fresh instance keeps the inverted sentinels, so its width is not meaningful
        // until a value is added.
        min = bounds.min;
        max = bounds.max;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Because classes are compared exactly, a subclass instance never equals a Bounds, even
        // with the same min and max.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Bounds other = (Bounds) obj;

        if (max != other.max) {
            return false;
        }
        if (min != other.min) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded to 32 bits by XORing its high and low halves. For max 5 and min 2,
        // result = 31 * (31 * 1 + 5) + 2 = 1118.
        result = prime * result + (int) (max ^ max >>> 32);
        result = prime * result + (int) (min ^ min >>> 32);
        return result;
    }

    @Override
    public String toString() {
        // The first table entry is the format pattern, and it receives min and then max.
        return String.format(texts[0], min, max);
    }

    /**
     * This table is filled once by the static block below; the copy constructor and toString both
     * read from it.
     */
    private static final String[] texts;

    /*
     * Decodes the XOR-masked string table when the class is loaded.
     */
    static {
        String[] table = new String[2];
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
                        // The key is picked by character position modulo five, so it repeats every
                        // five characters.
                        switch (position % 5) {
                        case 0:
                            key = 43;
                            break;
                        case 1:
                            key = 92;
                            break;
                        case 2:
                            key = 12;
                            break;
                        case 3:
                            key = 122;
                            break;
                        default:
                            key = 49;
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
                // The stage tracks which slot gets filled: stage -1 stores slot 0 and moves to
                // slot 1, and stage 0 stores slot 1 and publishes the table to texts.
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (currentStage) {
                    case 0:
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
