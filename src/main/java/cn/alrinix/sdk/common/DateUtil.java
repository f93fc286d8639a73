/*
 * Formats the current time as a 17-digit timestamp string, running from year down to milliseconds
 * with no separators.
 */
package cn.alrinix.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String getcurrentdate() {
		// SimpleDateFormat is not thread-safe, so a new one is built on every call. The pattern
		// gives 4+2+2+2+2+2+3 = 17 digits.
		SimpleDateFormat lFormat=new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return lFormat.format(new Date());
	}
}
