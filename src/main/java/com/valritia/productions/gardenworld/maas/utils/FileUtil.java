/*
 * createFile builds the download folder on external storage and sets the shared static updateFile
 * to name.apk inside it. updateFile stays null until createFile has run.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.os.Environment;

import com.valritia.productions.gardenworld.maas.BaseApplication;

import java.io.File;

/**
 * 新版本安装包的下载位置
 */
public class FileUtil {

    /** 下载的安装包 */
    public static File updateFile;

    /** 建好下载目录，安装包为其中的 name.apk */
    public static void createFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), BaseApplication.downloadDir);
        dir.mkdirs();
        updateFile = new File(dir, name + ".apk");
    }
}
