/*
 * Holds the spread code's shared constants: a request timeout, the main and backup server
 * addresses, one preferences file name with its keys, and the timestamp pattern.
 */
package com.g6677.spread.constance;

/**
 * Settings of the spread SDK. The server addresses end in "?" because NetService appends the
 * query straight after them.
 */
public class Constance {
	/**
	 * Milliseconds, so 10 seconds; SpreadApiTest passes it to sendHttpRequest.
	 */
	public static final int HTTP_RQUEST_TIME_OUT_INTERVAL = 10000;

	public static final String SPREAD_SERVER_ADDRESS = "http://127.0.0.1:18480/spread?";
	public static final String SPREAD_SERVER_BACKUP_ADDRESS = "http://127.0.0.1:18481/spread?";

	/**
	 * Name of the preferences file the keys below live in; SpreadApiTest seeds this file directly.
	 */
	public static final String SHARED_PRENFERENCE_LOCAL_ADDRESS = "spread_local";
	public static final String APP_IS_FIRST_START = "app_is_first_start";
	public static final String APP_STARIT_TIMES = "app_start_times";
	/**
	 * Holds the display records as JSON with an "array" list, in the shape SpreadApiTest seeds.
	 */
	public static final String LOCAL_AD_INFO_KEY = "local_ad_info";

	/**
	 * Read by SimpleDateFormat and formatted by android.text.format.DateFormat, so it uses only
	 * letters that mean the same to both.
	 */
	public static final String DATE_FORMAT_STRING = "yyyyMMddHHmmss";
}
