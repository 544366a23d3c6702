/*
 * Holds app-wide static values: integer codes for Handler messages and activity results, image
 * grid settings, and mutable device and session fields filled in through static setters. The
 * fields are plain public statics with no synchronization, read and written directly as well as
 * through the accessors.
 */
package com.valritia.productions.gardenworld.maas.common;

/**
 * 全局变量
 */
public class GlobalVariables {


    /*
     * handler or activityforResault
     */
    //自定义标题消息
    public static final int TITLE_RIGHT_IMAG_MESSAGE = 11;
    //收藏自定义标题
    public static final int TITLE_RIGHT_IMAG = 13;
    //网络请求异常
    public static final int MSG_RESOULT_ERROR = 0;
    //启动activity进行传值
    public static final int MSG_STARTACTIVITY = 8;
    //拍照启动activity
    public static final int MSG_STARTACTIVITY_CAMEIA = 9;
    //百分比
    public static final int MSG_RESOULT_SIX = 6;
    /**
     * AbstractHttpMultipartPost sends this code with the total upload size, and MSG_RESOULT_SIX
     * with the bytes sent so far.
     */
    public static final int MSG_RESOULT_SEVEN = 7;

    /**
     * The message codes 0 to 9, 11 and 13 are all distinct, so one Handler can switch over them
     * without clashes.
     */
    public final static int MSG_RESOULT_ONE = 1;
    public final static int MSG_RESOULT_TWO = 2;
    public final static int MSG_RESOULT_THREE = 3;
    public final static int MSG_RESOULT_FOUR = 4;
    public final static int MSG_RESOULT_FIVE = 5;
    public static final int DRAGGABLELISTVIEW = 1001;
    //用户身份
    public static boolean isLogin;

    //图片自定义参数
    public static final int IMAGE_GRID_WITHD = 3;
    public static final int IMAGE_GRID_HEIGHT = 7;

    public final static String SPANSTREND = ":cl1.87*&%";

    public static void setLogin(boolean login) {
        isLogin = login;
    }

    public static String getDevos_ver() {
        return devos_ver;
    }

    public static void setDevos_ver(String devos_ver) {
        GlobalVariables.devos_ver = devos_ver;
    }

    public static String getDevice_model() {
        return device_model;
    }

    public static void setDevice_model(String device_model) {
        GlobalVariables.device_model = device_model;
    }

    public static String getVersion_sdk() {
        return version_sdk;
    }

    public static void setVersion_sdk(String version_sdk) {
        GlobalVariables.version_sdk = version_sdk;
    }

    public static String getIp4() {
        return ip4;
    }

    public static void setIp4(String ip4) {
        GlobalVariables.ip4 = ip4;
    }

    /**
     * deviceId and s_id have setters but no getters; they are read through the public fields.
     */
    public static void setDeviceId(String deviceId) {
        GlobalVariables.deviceId = deviceId;
    }

    public static void setS_id(String s_id) {
        GlobalVariables.s_id = s_id;
    }

    /**
     * Null until the matching setter runs.
     */
    public static String devos_ver;
    public static String device_model;
    public static String version_sdk;
    public static String ip4;
    public static String deviceId;
    public static String s_id;

}
