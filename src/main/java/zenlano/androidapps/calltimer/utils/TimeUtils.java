package zenlano.androidapps.calltimer.utils;

/**
 * Storage for short function and/or snippets that don't need
 * to be some other place
 */
public class TimeUtils {
	
	/**
	 * Round up milliseconds to minutes considering
	 * if seconds causes overflow to minute.
	 */
	public static long toMinutesRoundedUp(long milliseconds) {
		// Integer division - cuts down mod
		return milliseconds % 60000L == 0
				? milliseconds / 60000L
				: milliseconds / 60000L + 1;
	}
	
	/**
	 * Do dirty mil. sec. rounding. Round up milliseconds to next second,
	 * but only for needed fraction of one second differente than 0 e.g.
	 * 1150 -> 2000 or 2000 -> 2000 (no change).
	 */
	public static long roundUpToSecond(long milliseconds) {
		// Example: 1150 gives a mod of 150, so the result is 1150 - 150 + 1000 = 2000. Negative
		// input keeps a negative mod, so -1150 gives -1150 + 150 + 1000 = 0.
		long mod = milliseconds % 1000L;
		return mod != 0
				? milliseconds - mod + 1000L
				: milliseconds;
	}
	
	/**
	 * Do dirty rounding of milliseconds. Cut the fraction of second,
	 * for needed time mod. bigger than 0. The result would be always
	 * smaller or same number than input e.g. 1150 -> 1000 or 2000 -> 2000,
	 * 1999 -> 1000.
	 */
	public static long roundDownToSecond(long milliseconds) {
		// Example: 1999 gives 1999 - 999 = 1000. Negative values round toward zero, so -1150 gives
		// -1000.
		long mod = milliseconds % 1000L;
		return mod != 0
				? milliseconds - mod
				: milliseconds;
	}
}
