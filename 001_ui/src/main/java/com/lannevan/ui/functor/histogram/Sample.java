package com.lannevan.ui.functor.histogram;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.LogLevel;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One histogram point: a time, the level type it counts for and how many entries it stands for. Points sort by
 * time; two points are only equal when they are the same point, so removing one entry's point keeps the others.
 */
class Sample implements Comparable<Sample> {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final long timestamp;
	private final String type;
	private final int count;
	private final long sequence = SEQUENCE.incrementAndGet();

	Sample(ResultEntry entry) {
		this(entry.getDate().getTime(), typeOf(entry.getLogLevel()), 1);
	}

	Sample(long timestamp, String type, int count) {
		this.timestamp = timestamp;
		this.type = type == null ? "" : type;
		this.count = count;
	}

	private static String typeOf(LogLevel level) {
		return level == null ? null : level.getType();
	}

	long getTimestamp() {
		return timestamp;
	}

	String getType() {
		return type;
	}

	int getCount() {
		return count;
	}

	@Override
	public int compareTo(Sample other) {
		int byTime = Long.compare(timestamp, other.timestamp);
		return byTime != 0 ? byTime : Long.compare(sequence, other.sequence);
	}
}
