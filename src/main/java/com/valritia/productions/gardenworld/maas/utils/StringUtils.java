/*
 * String helpers: an emptiness check, resource lookup, URL extraction with a regular expression,
 * weekday names, and Monday-to-Sunday weeks from Calendar.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * The array is indexed by DAY_OF_WEEK - 1, so Sunday, with value 1, is index 0.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** http、https、ftp 开头的网址，到空白或中文字符为止 */
    private static final Pattern URL_PATTERN =
            Pattern.compile("(https?|ftp)://[^\\s\\u4e00-\\u9fa5\\uff00-\\uffef\\u3000-\\u303f]+", Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getText(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 从文字中取出第一个 http|ftp|https 开头的网址，没有时返回 ""
     */
    public static String getCompleteUrl(String text) {
        // find returns the first match anywhere in the text, and the match stops at a space or a
        // Chinese character. text must not be null.
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * yyyy-MM-dd 日期是星期几（星期一…星期日），日期不对时返回 ""
     */
    public static String getWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return "";
        }
        // Sunday yields 星期日 because its index is 0.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * date 所在的一周（星期一到星期日）的七天
     */
    public static List<Date> getWeekByDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 星期日算作一周的最后一天
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // (DAY_OF_WEEK + 5) % 7 counts the days since Monday: Wednesday 4 gives 2 and Sunday 1
        // gives 6.
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        List<Date> week = new ArrayList<Date>();
        // Each of the seven dates keeps the input's time of day.
        for (int i = 0; i < 7; i++) {
            week.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return week;
    }
}
