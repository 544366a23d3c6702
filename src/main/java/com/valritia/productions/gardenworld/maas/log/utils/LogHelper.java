/*
 * Wraps android.util.Log so that all four levels are silenced together by enableDefaultLog, which
 * is false until set. A null message is logged as an empty string. When logging is off, each
 * method returns -1 instead of Log's byte count, so callers can tell nothing was written.
 */
package com.valritia.productions.gardenworld.maas.log.utils;

import android.util.Log;

public class LogHelper {

    public static boolean enableDefaultLog;//是否显示Log

    private static final int RETURN_NOLOG = -1;

    public static int i(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        return enableDefaultLog ? Log.i(tag, msg) : RETURN_NOLOG;
    }

    public static int d(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        return enableDefaultLog ? Log.d(tag, msg) : RETURN_NOLOG;
    }

    public static int e(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        return enableDefaultLog ? Log.e(tag, msg) : RETURN_NOLOG;
    }

    public static int w(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        return enableDefaultLog ? Log.w(tag, msg) : RETURN_NOLOG;
    }
}
