/*
 * Owns the one camera used for barcode scanning. It opens the camera and draws the preview on a
 * surface, starts and stops the preview, and hands one preview frame at a time to a Handler. It
 * also turns a frame into a zxing luminance source. init must run before get, or get returns null.
 * openDriver must come before startPreview and requestPreviewFrame, which do nothing while the
 * camera is closed or not previewing.
 */
package com.valritia.productions.gardenworld.maas.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的摄像头：打开、预览，取一帧预览图交给解码。全局一个，先 init 再 get。
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * Set by the first init only; later init calls keep the first context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开摄像头（已打开时沿用）并把预览画在 holder 上
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open takes the first back-facing camera and returns null when there is none,
            // hence the check below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            if (portrait()) {
                // Only the on-screen drawing turns; frame data stays in sensor orientation, which
                // is why buildLuminanceSource rotates it itself.
                camera.setDisplayOrientation(90);
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending one-shot callback so no frame is delivered after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 下一帧预览图发给 handler：what 为 message，obj 为 YUV 数据，arg1、arg2 为宽和高
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        // A single callback yields a single frame; the caller must ask again for each further
        // frame.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * 一帧预览图的亮度部分。竖屏时先转 90 度，和屏幕上看到的方向一致，横着的条形码才能解出
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (portrait()) {
            // Only the first width*height bytes, the luminance plane, are copied; the colour data
            // after it is dropped.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height-1-y, a clockwise quarter turn.
                    // With width 4 and height 3, (0,0) lands at index 2 and (3,2) at index 9, row
                    // 3 column 0 of the 3-wide result.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = rotated;
            int t = width;
            width = height;
            height = t;
        }
        // The crop covers the whole frame, and false means no horizontal flip.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private boolean portrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
