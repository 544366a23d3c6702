/*
 * Collects crash logs. init installs a default uncaught-exception handler that writes each stack
 * trace to a timestamped .log file in a fixed external-storage directory, then passes the
 * exception to the handler installed before it. upload, called later, checks the network and
 * whether any log file exists, then starts a background thread that sends the logs with the
 * parameters saved by init. init must run first, and until it does, upload does nothing.
 */
package com.valritia.productions.gardenworld.maas.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.valritia.productions.gardenworld.maas.log.upload.HttpManager;
import com.valritia.productions.gardenworld.maas.log.upload.HttpParameters;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 日志收集：程序崩溃时把异常写入日志目录，下次启动时（upload）把目录里的日志上传到服务器
 */
public class LogCollector {

    private static Context context;
    private static HttpParameters params;

    /** 记下上传时附带的参数，并把未捕获的异常写入日志目录 */
    public static void init(Context c, HttpParameters p) {
        context = c.getApplicationContext();
        params = p;
        // Keeping the earlier handler lets the normal crash handling still run after the log is
        // written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                write(ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * 在后台上传日志目录里的日志，上传成功后删除
     *
     * @param wifiOnly 只在 WIFI 下上传
     */
    public static void upload(boolean wifiOnly) {
        if (context == null) {
            return;
        }
        if (wifiOnly) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return;
            }
        }
        // listFiles returns null when the directory is missing, and that case is treated like an
        // empty directory.
        File[] logs = logDir().listFiles();
        if (logs == null || logs.length == 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                HttpManager.uploadFile(params);
            }
        }.start();
    }

    private static File logDir() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/Dubugerror/maas/");
    }

    private static void write(Throwable ex) {
        File dir = logDir();
        dir.mkdirs();
        try {
            // The file name is the current time in milliseconds, so each crash gets its own file.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
