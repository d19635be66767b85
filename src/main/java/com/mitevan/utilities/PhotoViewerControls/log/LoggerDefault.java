/*
 * Implements Logger by routing every call to the app's Log helper, ignoring the tag and level.
 * Calls without a Throwable, and the verbose and warning overloads with one, log only the message.
 * The debug, info and error overloads with a Throwable log only the throwable and drop the
 * message. Every method returns 0.
 */
package com.mitevan.utilities.PhotoViewerControls.log;

import com.mitevan.utilities.Log;

public class LoggerDefault implements Logger {

	@Override
	public int v(String tag, String msg) {
		Log.normal(msg);
		return 0;
	}

	@Override
	public int v(String tag, String msg, Throwable tr) {
		Log.normal(msg);
		return 0;
	}

	@Override
	public int d(String tag, String msg) {
		Log.normal(msg);
		return 0;
	}

	@Override
	public int d(String tag, String msg, Throwable tr) {
		Log.exception(tr);
		return 0;
	}

	@Override
	public int i(String tag, String msg) {
		Log.normal(msg);
		return 0;
	}

	@Override
	public int i(String tag, String msg, Throwable tr) {
		Log.exception(tr);
		return 0;
	}

	@Override
	public int w(String tag, String msg) {
		Log.normal(msg);
		return 0;
	}

	@Override
	public int w(String tag, String msg, Throwable tr) {
		Log.normal(msg);
		return 0;
	}

	@Override
	public int e(String tag, String msg) {
		Log.normal(msg);
		return 0;
	}

	@Override
	public int e(String tag, String msg, Throwable tr) {
		Log.exception(tr);
		return 0;
	}
	
}
