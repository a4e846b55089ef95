package com.norrifen.mobile;

/** The log's own messages, under Log.KEY. */
public class CyozLog {
	public static void i(String msg) {
		// Every message goes under Log.KEY, so one log filter shows them all.
		android.util.Log.i(Log.KEY, msg);
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(Log.KEY, msg, tr);
	}
}
