package com.lannevan.core.api.result.time;

/**
 * Span from start to finish (byte offsets of a split entry in its file, or times in millis).
 * Ordered by start, then by finish.
 */
public class Interval implements Comparable<Interval> {

    private final long start;

    private final long finish;

    public Interval(long start, long finish) {
        this.start = start;
        this.finish = finish;
    }

    public long getStart() {
        return start;
    }

    public long getFinish() {
        return finish;
    }

    public int compareWith(Interval other) {
        int result = Long.compare(start, other.start);
        return result != 0 ? result : Long.compare(finish, other.finish);
    }

    @Override
    public int compareTo(Interval other) {
        return compareWith(other);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Interval && ((Interval) obj).start == start && ((Interval) obj).finish == finish;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(start) * 31 + Long.hashCode(finish);
    }
}
