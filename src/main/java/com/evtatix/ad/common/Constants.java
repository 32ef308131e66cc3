/*
 * Shared constants: platform and version strings, preference keys, a database path pattern with %s
 * for a directory, day lengths in milliseconds, and success code 1.
 */
package com.evtatix.ad.common;

public class Constants {
	public static final String PLATFORM="ANDROID";
	public static final String KEY_EDITION="key_edition";
	public static final String KEY_VERSION="key_version";
	public static final String SDK_VERSION="1.0.22";
	public static String DB_PATH_FORMAT="%s/databases/inAds.db";
	public static final String KEY_NEXT_CHECK_TIME="next_check_in_time";
	/**
	 * 24*60*60*1000 is 86,400,000, computed in int and widened to long; it fits within int.
	 */
	public static final long ONE_DAY_MILLIS=24*60*60*1000;
	public static final long HALF_DAY_MILLIS=12*60*60*1000;
	public static final String DEFAULT_MAC_ADDRESS = "020000000002";
	public static final int RESULT_SUCCESS=1;
}
