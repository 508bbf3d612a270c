package com.pelvevik.device.sdk.tools;

public class TimeUtils {
	private static final int SECONDS_PER_MINUTE = 60;
	private static final int SECONDS_PER_HOUR = 60 * 60;
	private static final int SECONDS_PER_DAY = 24 * 60 * 60;

	/**
	 * Convert a millisecond duration to a string format
	 *
	 * @param millis A duration to convert to a string form
	 * @return A string of the form "X days Y hours Z minutes A seconds ".
	 */
	public static String formatDuration(long millis) {

		// Each field is the remainder of the larger unit divided by the smaller: 90061000 ms gives
		// "1 days 1 hours 1 minutes 1 seconds ". Negative input gives negative fields.
		return millis / (24 * 60 * 60 * 1000) + " days " + millis % (24 * 60 * 60 * 1000) / (60 * 60 * 1000) + " hours " + millis % (60 * 60 * 1000) / (60 * 1000) + " minutes " + millis % (60 * 1000) / 1000 + " seconds ";

	}


	/**
	 * Get hour,return "" if not have
	 *
	 * @param totalSeconds 总秒数
	 * @return 总小时数
	 */
	public static String getHours(long totalSeconds) {
		// Total hours, not hours of the day; zero, negative or under-an-hour input gives "".
		if (totalSeconds > 0) {
			int hours = (int) (totalSeconds / SECONDS_PER_HOUR);
			if (hours > 0) {
				return String.valueOf(hours);
			}
		}
		return "";

	}

	public static String getDays(long totalSeconds) {

		if (totalSeconds > 0) {
			// Whole days only; anything under a day gives "".
			int days = (int) (totalSeconds / SECONDS_PER_DAY);
			if (days > 0) {
				return String.valueOf(days);
			}
		}
		return "";

	}

	/**
	 * 获取24h 时间制中得“时”
	 *
	 * @param totalSeconds 总秒数
	 * @return 小时，没有则返回 ""
	 */
	public static String getHoursOfDay(long totalSeconds) {
		if (totalSeconds > 0) {
			// Hours within the current day: 90000 seconds gives "1"; midnight hours give "".
			int hours = (int) ((totalSeconds % SECONDS_PER_DAY) / SECONDS_PER_HOUR);
			if (hours > 0) {
				return String.valueOf(hours);
			}
		}
		return "";

	}

	/**
	 * 获取 时间中得分钟
	 *
	 * @param seconds 总秒数
	 * @return 分钟，没有则返回 ""
	 */
	public static String getMinutesOfHour(long seconds) {

		if (seconds > 0) {
			// The day remainder adds nothing because a day is whole hours; 3725 seconds gives
			// minute 1.
			int minute = (int) (seconds % SECONDS_PER_DAY % SECONDS_PER_HOUR / SECONDS_PER_MINUTE);
			FileLogger.logError("TimeUtils", "time=" + seconds + ", minute=" + minute);
			if (minute > 0) {
				return String.valueOf(minute);
			}
		}
		return "";
	}

	/**
	 * 毫秒数格式化为分:秒
	 * @param milliseconds 毫秒数
	 * @return 返回mm:ss 时间格式 “00:00”
	 */
	public static String formatMinutesSeconds(long milliseconds) {
		StringBuffer sb = new StringBuffer();

		// Minutes are not capped at 59, so 3725000 ms gives "62:05". Negative input gives strings
		// like "0-1:0-5".
		int seconds = (int) (milliseconds / 1000);
			int minute = seconds / 60;
			if(minute>=10){
				sb.append(minute);
			}else{
				sb.append("0").append(minute);
			}
			sb.append(":");
			int second = seconds % 60;
			if(second>=10){
				sb.append(second);
			}else{
				sb.append("0").append(second);
			}
			return sb.toString();


	}

}
