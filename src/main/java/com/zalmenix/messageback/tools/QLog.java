/*
 * Wraps android.util.Log behind one switch: the v, d, i and w calls and the filter-less
 * two-argument e call print only while IS_SHOW_LOGIC_LOG is true, and they use the default tag
 * when the tag is null. The two-argument forms pass the message through checkTime, which appends
 * the milliseconds since the previous timed call. The filter forms instead prefix the message as
 * "[filter] : msg" through makeFilterMsg and add no timing. The e overloads that take an Exception
 * ignore the switch and always print, putting the exception's string on a new line.
 */
package com.zalmenix.messageback.tools;

import android.util.Log;

@SuppressWarnings("static-access")
public class QLog {

	private static final String TAG = "MessageBack";
	private static final int VERBOSE = Log.VERBOSE;
	private static final int DEBUG = Log.DEBUG;
	private static final int INFO = Log.INFO;
	private static final int WARN = Log.WARN;
	private static final int ERROR = Log.ERROR;
	/**
	 * It starts false, so every guarded call prints nothing until it is set to true.
	 */
	private static boolean IS_SHOW_LOGIC_LOG = false;
	/**
	 * Holds the time of the previous timed log line, shared by all callers and threads; 0 means no
	 * timed line yet.
	 */
	static long current = 0L;

	private QLog() {
		
	}
	
	/**
	 * On the first call current is seeded with the current time, so the elapsed value is 0. For
	 * example, calls at 1000 ms and 1250 ms add "--Elapsed: 250" to the second message.
	 */
	private static String checkTime(String msg){
		long cur = System.currentTimeMillis();
		if(current == 0L){
			current = cur;
		}
		String s = msg + String.format("\t\t--Elapsed: %d", cur-current);
		current = cur;
		
		return s;
	}

	public static void v(String tag, String msg) {
		if (IS_SHOW_LOGIC_LOG)
			println(VERBOSE,(tag == null) ? TAG : tag, checkTime(msg));
	}

	public static void d(String tag, String msg) {
		if (IS_SHOW_LOGIC_LOG)
			println(DEBUG, (tag == null) ? TAG : tag, checkTime(msg));
	}

	public static void i(String tag, String msg) {

		if (IS_SHOW_LOGIC_LOG)
			println(INFO, (tag == null) ? TAG : tag, checkTime(msg));
	}

	/**
	 * Unlike the guarded variants, this passes tag through unchanged, with no fallback to the
	 * default tag.
	 */
	public static void e(String tag, String filter, String msg, Exception e) {
		println(ERROR, tag, filter, msg + "\n" + e);
	}

	public static void e(String tag, String msg, Exception e) {
		println(ERROR, tag, msg + "\n" + e);
	}

	public static void w(String tag, String msg) {

		if (IS_SHOW_LOGIC_LOG)
			println(WARN, (tag == null) ? TAG : tag, checkTime(msg));
	}

	public static void e(String tag, String msg) {

		if (IS_SHOW_LOGIC_LOG)
			println(ERROR, (tag == null) ? TAG : tag, checkTime(msg));
	}

	public static void v(String tag, String filter, String msg) {
		if (IS_SHOW_LOGIC_LOG)
			println(VERBOSE, (tag == null) ? TAG : tag, filter, msg);
	}

	public static void d(String tag, String filter, String msg) {

		if (IS_SHOW_LOGIC_LOG)
			println(DEBUG, (tag == null) ? TAG : tag, filter, msg);
	}

	public static void i(String tag, String filter, String msg) {
		if (IS_SHOW_LOGIC_LOG)
			println(INFO, (tag == null) ? TAG : tag, filter, msg);
	}

	public static void w(String tag, String filter, String msg) {
		if (IS_SHOW_LOGIC_LOG)
			println(WARN, (tag == null) ? TAG : tag, filter, msg);
	}

	public static void e(String tag, String filter, String msg) {
		if (IS_SHOW_LOGIC_LOG)
			println(ERROR, (tag == null) ? TAG : tag, filter, msg);
	}

	public static int println(int priority, String tag, String msg) {
		return Log.println(priority, tag, msg);
	}

	public static int println(int priority, String tag, String filter,
			String msg) {
		String filterMsg = makeFilterMsg(filter, msg);
		return println(priority, tag, filterMsg);
	}

	private static String makeFilterMsg(String filter, String msg) {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(filter);
		builder.append("] : ");
		builder.append(msg);
		return builder.toString();
	}

}
