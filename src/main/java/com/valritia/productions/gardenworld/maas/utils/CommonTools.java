/*
 * Static helpers for screens. It provides short and long Toast wrappers and null-tolerant reads of
 * Map values as text or Integer. It also debounces clicks app-wide through one static timestamp.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.Map;

/**
 * 通用工具类：提示信息、取 Map 中的值、防止重复点击
 */
public class CommonTools {

    /** 两次点击间隔小于此毫秒数时算作重复点击 */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Starting at minus the interval means the very first click, even at elapsed time 0, is never
     * treated as a repeat.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastString(Context context, String message) {
        showShortToast(context, message);
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 取 key 对应的值的文字，没有值时为 ""
     */
    public static String getStringByMap(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * 取 key 对应的整数，没有值时为 0；数字或数字文字都可以
     */
    public static Integer getIntegerByMap(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            // Any Number is truncated by intValue, so 3.9 becomes 3.
            return ((Number) value).intValue();
        }
        // The text is trimmed first, so " 42 " gives 42. Non-numeric text throws
        // NumberFormatException.
        return Integer.valueOf(value.toString().trim());
    }

    /**
     * 距上次点击不到 FAST_CLICK_INTERVAL 毫秒时返回 true（这次点击不算数），否则记下这次点击
     */
    public static boolean isFastDoubleClick(Context context) {
        long time = SystemClock.elapsedRealtime();
        // lastClickTime is static and updated only on accepted clicks, so every caller shares one
        // debounce. Clicks at 0, 300 and 600 ms return false, true and false, because 600 is
        // measured from the accepted click at 0.
        if (time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
