/*
 * Builds the server base URLs from one host and the app's storage paths from its external files
 * directory. HOST comes from the maas.host system property, with a local default, and each service
 * root is HOST plus a fixed path. The storage paths are computed when the class is first used, so
 * BaseApplication's context must exist by then.
 */
package com.valritia.productions.gardenworld.maas.config;

import com.valritia.productions.gardenworld.maas.BaseApplication;

/**
 * 服务器地址和本地存储路径。
 * 服务器在本机，系统属性 maas.host 可以改变地址（例如 http://localhost:8080）。
 */
public class Constants {

    public static final String HOST = System.getProperty("maas.host", "http://localhost:8080");
    /** 业务服务器 */
    public static final String PSSHOST = HOST + "/GW_PSS";
    /** 静态资源服务器（下载） */
    public static final String RESHOST_APACHE = HOST + "/GW_RES";
    /** 文件服务器（上传） */
    public static final String RESHOST_TOMCAT = HOST + "/GW_FILE";
    /** 视频等资源的下载地址，登录后由服务器配置改变 */
    public static String DOWNLOAD_VIDEO = RESHOST_APACHE + "/static/";

    /** 应用自己的存储目录 */
    private static final String APPDIR = BaseApplication.getContext().getExternalFilesDir(null).getPath();
    /**
     * RECORDPATH and COMPRESSIMG have no trailing slash while the others do, so callers must add
     * the separator for those two.
     */
    public static final String RECORDPATH = APPDIR + "/record";
    public static final String CAMERAIMG = APPDIR + "/camera/";
    public static final String COMPRESSIMG = APPDIR + "/compress";
    public static final String AUDIOPATH = APPDIR + "/audio/";
    public static final String OTHERIMG = APPDIR + "/other/";
    public static final String BASE_IMAGE_CACHE = APPDIR + "/imagecache/";
}
