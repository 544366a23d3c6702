/*
 * Date helpers built on Calendar in the default time zone and locale, with a new SimpleDateFormat
 * per call. Weeks run Monday to Sunday: mondayOf moves a date back to its Monday, and getMonday,
 * getSunday and getWeek build on it. formatDate picks a pattern by enum value and uses relative
 * Chinese wording for any other value.
 */
package com.valritia.productions.gardenworld.maas.utils;

import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期格式化工具类，日期文字都是 yyyy-MM-dd
 */
public class DateFormatUtil {

    private static final String DATE = "yyyy-MM-dd";

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 当前年月 yyyy-MM */
    public static String timeYm() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    public static String formatDate(Date date, CommonEnumConstants.DateFormatEnum type) {
        switch (type) {
            case FORMAT_DATE_FULLTIME:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            case FORMAT_DATE_FULLDATE:
                return new SimpleDateFormat(DATE).format(date);
            case FORMAT_TIME:
                return new SimpleDateFormat("HH:mm:ss").format(date);
            // Any enum value other than the three above is rendered by chinaTime.
            default:
                return chinaTime(date);
        }
    }

    /**
     * 刚刚、N分钟前、今天 HH:mm、昨天 HH:mm，更早的写全年月日
     */
    private static String chinaTime(Date date) {
        // diff is negative for a future date. That skips both relative branches and falls through
        // to the day checks.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            // Integer division floors, so 119 seconds ago shows "1分钟前".
            return diff / (60 * 1000L) + "分钟前";
        }
        String hm = new SimpleDateFormat("HH:mm").format(date);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) {
            return "今天 " + hm;
        }
        // Stepping today back one day lets sameDay test "yesterday" across month and year
        // boundaries, such as the 1st of a month.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (sameDay(day, today)) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }

    /**
     * Comparing year and day-of-year ignores the time of day.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** month 从 1 开始，返回那个月最后一天 */
    public static String getLastDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field first, so no time of day carries into the result.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // getActualMaximum follows leap years, so month 2 gives day 29 in a leap year and day 28
        // otherwise.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat(DATE).format(calendar.getTime());
    }

    /** 本周星期一 */
    public static String getMonday() {
        return new SimpleDateFormat(DATE).format(mondayOf(new Date()).getTime());
    }

    /** 本周星期日（一周的最后一天） */
    public static String getSunday() {
        Calendar calendar = mondayOf(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return new SimpleDateFormat(DATE).format(calendar.getTime());
    }

    private static Calendar mondayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 counts the days since
        // Monday. Monday 2 gives 0, Saturday 7 gives 5 and Sunday 1 gives 6, so a Sunday belongs
        // to the week that began six days earlier. The time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar;
    }

    /** 某天的后一天，日期不对时返回 "" */
    public static String getSpecifiedDayAfter(String specifiedDay) {
        SimpleDateFormat format = new SimpleDateFormat(DATE);
        Calendar calendar = Calendar.getInstance();
        try {
            // The default formatter is lenient, so a day past the month's end rolls into the next
            // month. Only text that cannot be parsed returns "".
            calendar.setTime(format.parse(specifiedDay));
        } catch (ParseException e) {
            return "";
        }
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format.format(calendar.getTime());
    }

    /** 毫秒时间戳文字转为 yyyy-MM-dd */
    public static String stampToDate(String stamp) {
        // stamp must be decimal milliseconds. Other text throws NumberFormatException.
        return new SimpleDateFormat(DATE).format(new Date(Long.parseLong(stamp)));
    }

    /**
     * 从 date 所在周的星期一起 weeks 周：[0] 第一天（星期一），[1] 最后一天（星期日）
     */
    public static List<Date> getWeek(Date date, int weeks) {
        Calendar calendar = mondayOf(date);
        List<Date> range = new ArrayList<Date>();
        range.add(calendar.getTime());
        // Adding 7 * weeks - 1 days to the Monday reaches the last Sunday: weeks = 1 adds 6 and
        // weeks = 2 adds 13. Both entries keep date's time of day.
        calendar.add(Calendar.DAY_OF_MONTH, 7 * weeks - 1);
        range.add(calendar.getTime());
        return range;
    }
}
