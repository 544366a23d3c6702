/*
 * Callback that receives the outcome of one CameraPreview capture.
 */
package com.valritia.productions.gardenworld.maas.ui.view.camera;

import android.graphics.Bitmap;

/**
 * 拍照结果：成功时为拍到的图片，失败时为 null
 */
public interface CameraListener {
    void onCaptured(Bitmap bitmap);
}
