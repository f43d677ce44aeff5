/*
 * Persists one expiry instant in the app's private preferences; getKey writes it and isKeyValid
 * reads it back, and the singleton caches nothing else, so any Context of the same app sees the
 * same key.
 */
package com.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The ad-free key: getKey stores when it runs out, and isKeyValid holds until then.
 */
public class MyCoder {
	private static MyCoder _instance = null;

	public static MyCoder instance() {
		if (_instance == null)
			_instance = new MyCoder();
		return _instance;
	}

	private SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences("mycoder", Context.MODE_PRIVATE);
	}

	public void getKey(Context ctx, int nmonths) {
		Calendar lEnd = Calendar.getInstance();
		// Months are added on the calendar, so the span is not a fixed number of days; a negative
		// count gives an end in the past, which the tests use to void the key.
		lEnd.add(Calendar.MONTH, nmonths);
		getPreferences(ctx).edit().putLong("keyend", lEnd.getTimeInMillis()).commit();
	}

	public boolean isKeyValid(Context ctx) {
		// With no stored end the default 0 keeps this false, so a fresh install never has a valid
		// key.
		return System.currentTimeMillis() < getPreferences(ctx).getLong("keyend", 0);
	}
}
