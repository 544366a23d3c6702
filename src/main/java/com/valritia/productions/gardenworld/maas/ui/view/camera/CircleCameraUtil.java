/*
 * Checks runtime permissions for the round camera view.
 */
package com.valritia.productions.gardenworld.maas.ui.view.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 圆形相机用到的权限判断
 */
public class CircleCameraUtil {

    /** 所有权限都已授予时为 true */
    public static boolean checkPermissionGranted(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
