/*
 * Turns millisecond times and durations into display strings: fixed date and time patterns, an
 * HH:mm:ss duration, an hours:minutes label, and a relative-day label that picks "今天", "昨天" or
 * "前天" with the time, or falls back to the short date-time form. Every pattern method builds its
 * own SimpleDateFormat on each call, in the device's default time zone and locale, so no formatter
 * instance is shared between threads. formatRelativeDay relies on formatTime and
 * formatShortDateTime, and formatDuration relies on padTwoDigits.
 */
package cc.speedin.tv.major2.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {
	/**
	 * Adds a leading zero only to 1 through 9, so 7 gives "07" and 42 gives "42"; 0 gives "0",
	 * which is why formatDuration writes "00" itself for zero fields.
	 */
	private static String padTwoDigits(long value) {
		if(value >= 1 && value <= 9) {
			return String.valueOf("0" + value);
		}

		return String.valueOf(value);
	}

	/**
	 * Formats a duration in milliseconds as HH:mm:ss; whole days are dropped.
	 */
	public static String formatDuration(Long duration) {
		Integer millisecondsInSecond = 1000;
		Integer millisecondsInMinute = 1000 * 60;
		Integer millisecondsInHour = 1000 * 60 * 60;
		Integer millisecondsInDay = 1000 * 60 * 60 * 24;

		// Each field is what is left after removing the larger units: 90061000 ms gives day 1,
		// hour 1, minute 1, second 1, printed as "01:01:01" because days are not shown.
		// Milliseconds below a second are truncated, and a null duration throws on unboxing.
		Long day = (duration / millisecondsInDay);
		Long hour = (duration - (day * millisecondsInDay)) / millisecondsInHour;
		Long minute = (duration - (day * millisecondsInDay) - (hour * millisecondsInHour)) / millisecondsInMinute;
		Long second = (duration - (day * millisecondsInDay) - (hour * millisecondsInHour) - (minute * millisecondsInMinute)) / millisecondsInSecond;

		StringBuffer sb = new StringBuffer();

		if(hour > 0) {
			sb.append(padTwoDigits(hour) + ":");
		} else {
			sb.append("00:");
		}

		if(minute > 0) {
			sb.append(padTwoDigits(minute) + ":");
		} else {
			sb.append("00:");
		}

		if(second > 0) {
			sb.append(padTwoDigits(second));
		} else {
			sb.append("00");
		}

		return sb.toString();
	}

	public static String formatDate(long time) {
		// Zero or negative times give an empty string instead of a 1970 date.
		if(time <= 0) {
			return "";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}

	public static String formatDateTimeMinutes(long time) {
		if(time <= 0) {
			return "";
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		return simpleDateFormat.format(new Date(time));
	}

	/**
	 * Counts the calendar days, in the device's time zone, between the time and today.
	 * @return String
	 */
	public static String formatRelativeDay(long time) {
		// Adding the zone offset at each instant before the integer division by 86400000 makes
		// both day numbers count local midnights, so in a UTC+8 zone 23:30 and 00:30 the next
		// morning differ by one day even though in UTC they fall on the same day.
		TimeZone timeZone = TimeZone.getDefault();

		Date timeNow = new Date(System.currentTimeMillis());
		Date gapTime = new Date(time);

		// Today the 15th and time on the 13th gives 2, so "前天 HH:mm", across a month's end too.
		// Every other difference, an earlier month's same day or a later time included, uses the
		// short date-time form.
		int timedf = (int) ((timeNow.getTime() + timeZone.getOffset(timeNow.getTime())) / 86400000L
				- (gapTime.getTime() + timeZone.getOffset(gapTime.getTime())) / 86400000L);

		switch(timedf) {
			case 2:
				return "前天 " + DateTimeUtil.formatTime(time);
			case 1:
				return "昨天 " + DateTimeUtil.formatTime(time);
			case 0:
				return "今天 " + DateTimeUtil.formatTime(time);
			case -1:
			default:
				return DateTimeUtil.formatShortDateTime(time);
		}
	}

	public static String formatTime(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

		return simpleDateFormat.format(new Date(time));
	}

	public static String currentDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}

	public static String currentDateTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}

	public static String currentTimestamp() {
		// Yields 17 digits, year through milliseconds, with no separators.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}

	public static String formatShortDateTime(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
		return simpleDateFormat.format(new Date(time));
	}

	public static String formatDateTimeSeconds(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(new Date(time));
	}

	public static String formatMinutes(int m) {
		// Minutes are not padded: 135 gives "2:15", 65 gives "1:5", and 45 gives just "45".
		int hours = m / 60;
		int minutesOfHour = m % 60;
		if(hours == 0) {
			return String.valueOf(minutesOfHour);
		} else {
			return hours + ":" + minutesOfHour;
		}
	}

	public static boolean isSameDay(long t1, long t2) {
		boolean same = false;
		// Either time being negative returns false; otherwise year, month and day of month are
		// compared in the default Calendar's time zone.
		if(t1 >= 0 && t2 >= 0) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(new Date(t1));
			Calendar c2 = Calendar.getInstance();
			c2.setTime(new Date(t2));
			same = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) 
					&& (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) 
					&& (c1.get(Calendar.DATE) == c2.get(Calendar.DATE));
		}
		return same;
	}
}
