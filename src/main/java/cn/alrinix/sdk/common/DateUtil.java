package cn.alrinix.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Returns the current local time as 17 digits: year, month, day, hour, minute, second,
	 * millisecond.
	 */
	public static String getcurrentdate() {
		Calendar  MyDate  =  Calendar.getInstance();
		MyDate.setTime(new Date());
		Date lDate = MyDate.getTime();
		SimpleDateFormat lFormat=new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String result = lFormat.format(lDate);
		return result;
	}
}
