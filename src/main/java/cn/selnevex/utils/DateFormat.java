/*
 * Static helpers that turn "yyyy-MM-dd HH:mm:ss" strings, or millisecond strings converted to that
 * form, into display text. The results are month, day and time parts, a short form that depends on
 * whether the time is today, an am/pm marker, and relative "N days/hours/minutes ago" text. Each
 * call creates its own SimpleDateFormat instances, so no formatter is shared between threads.
 */
package cn.selnevex.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化处理工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateFormat {

	/**
	 * 将时间字符串拆分为月、日、时间
	 * 
	 * @param t
	 * @return times[0]:月份；times[1]天；times[2]:时间
	 */
	public static String[] getRecordDataFormat(String t) {
		// Slots for month, day and time of day.
		String[] times = new String[3];

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
		// "hh" is the 12-hour clock, so 15:30 yields "03:30".
		SimpleDateFormat sdf3 = new SimpleDateFormat("hh:mm");

		try {
			Date createDate = sdf.parse(t);

			times[0] = sdf1.format(createDate);
			times[1] = sdf2.format(createDate);
			times[2] = sdf3.format(createDate);

		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the whole array becomes null rather than staying partly filled.
			times = null;
		}

		return times;
	}

	/**
	 * 当天的时间返回时分，否则返回月日
	 * 
	 * @param createTime
	 * @return HH:mm 或 MM-dd
	 */
	public static String getFormatData(String createTime) {

		String formatdata = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 定义时间处理格式
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
		SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

		try {
			Date curDate = new Date(System.currentTimeMillis());
			Date createDate = sdf.parse(createTime);

			String cur = sdf1.format(curDate);
			// Both values pass through the date-only pattern, which drops the time of day, so two
			// moments on the same calendar day compare equal; parse ignores the trailing time in
			// createTime.
			Date curD = sdf1.parse(cur);
			Date createD = sdf1.parse(createTime);

			if (curD.compareTo(createD) == 0) {// 判断是否是同一天
				formatdata = sdf3.format(createDate);
			} else {// 不是同一天
				formatdata = sdf2.format(createDate);

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formatdata;
	}

	/**
	 * 判断时间是上午还是下午
	 * 
	 * @param createTime
	 * @return
	 */
	public static String getAMorPM(String createTime) {

		String pmOrAm = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 定义时间处理格式

		Date createD = null;
		try {
			createD = sdf.parse(createTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only same-day times contain ":" here; older ones come back as "MM-dd", and the result
		// then stays null.
		String time = getFormatData(createTime);

		if (time.contains(":")) {// 表示是几点几分 ,不是几月 几日
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(createD);
			int amOrpm = calendar.get(Calendar.AM_PM);
			// Calendar.AM_PM is 0 before noon and 1 after.
			if (amOrpm == 0) {
				pmOrAm = "am";
			} else {// Calendar.PM
				pmOrAm = "pm";
			}
		}

		return pmOrAm;
	}

	/**
	 * 获取离现在比较后的时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getBeforeData(String time) {
		String result = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date timeDate = df.parse(time);
			// "Now" comes from CurrentData.getCurrent() and is parsed with the same pattern.
			Date nowDate = df.parse(CurrentData.getCurrent());
			
			long diff = nowDate.getTime() - timeDate.getTime();

			// Integer division: a diff of 90,000,000 ms gives 1 day, then the remaining 3,600,000
			// ms gives 1 hour and 0 minutes.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);
			// Reports only the largest non-zero unit, so the example above yields "1天前".
			if (days != 0) {
				result = days+"天前";
			} else if (hours != 0) {
				result = hours+"小时前";
			} else {
				result = minutes+"分钟前";
			}
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 获取离现在比较后的时间
	 * 
	 * @param time	毫秒值
	 * @return
	 */
	public static String getBeforeData_Unix(String time) {
		String result = null;
		SimpleDateFormat fm1 = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		// Formats the millisecond count in the device time zone and passes it to getBeforeData;
		// non-numeric input throws NumberFormatException out of this method.
		result = fm1.format(Long.valueOf(Long.parseLong(time))).toString();
		
		return getBeforeData(result);
	}
	/**
	 * 获取离现在比较后的时间
	 * @param time	毫秒值
	 * @return	刚才|时间
	 */
	public static String getBeforeData_Unix2(String time) {
		String result = null;
		// "刚才" is returned unchanged; any other value must be a millisecond count.
		if(time.equals("刚才")){
			return "刚才";
		}else{
			SimpleDateFormat fm1 = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			result = fm1.format(Long.valueOf(Long.parseLong(time))).toString();
			
			return DateFormat.getFormatData(result);
		}
		
	}
}
