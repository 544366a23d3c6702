/*
 * Reads the device's ANDROID_ID from Settings.Secure through the ContentResolver of the Context
 * given at construction.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtil {

    private final Context context;

    public DeviceUtil(Context context) {
        this.context = context;
    }

    /** 本机的设备号（ANDROID_ID） */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
