package com.selrovo.util.time;

/**
 * A span of time that prints as hours, minutes, seconds and milliseconds.
 */
public class TimeSpan {
	private final long millis;

	public static TimeSpan createFromMillis(long millis) {
		return new TimeSpan(millis);
	}

	protected TimeSpan(long millis) {
		this.millis = millis;
	}

	/**
	 * For example 3723004 milliseconds print as "1h 2m 3s 4ms".
	 */
	public String toString() {
		long seconds = this.millis / 1000;

		return (seconds / 3600) + "h " + (seconds / 60 % 60) + "m " + (seconds % 60) + "s " + (this.millis % 1000) + "ms";
	}
}
