/*
 * Wraps one camera in a SurfaceView. The camera opens and starts previewing once the surface
 * exists, and it is released when the surface goes away or releaseCamera is called. captureImage
 * takes a still, turns it upright for the portrait display and hands it to the CameraListener, or
 * hands null on failure; startPreview resumes the live image afterwards.
 */
package com.valritia.productions.gardenworld.maas.ui.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览：打开指定的摄像头（0 后置，1 前置），在自身上预览；captureImage 拍照后停在拍到的画面，
 * startPreview 重新预览
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final int cameraId;
    /**
     * Null whenever no camera is open; each method that uses it checks it first.
     */
    private Camera camera;
    private CameraListener cameraListener;

    public CameraPreview(Context context, int cameraId) {
        super(context);
        this.cameraId = cameraId;
        getHolder().addCallback(this);
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(cameraId);
            if (camera != null) {
                // Turns the preview 90 degrees so it is upright in a portrait layout.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            // A failed open or preview start leaves no camera held.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /** 拍照：图片按预览方向旋转（前置摄像头再左右翻转）后交给 CameraListener */
    public void captureImage() {
        if (camera == null) {
            // With no open camera, the listener is told at once with null.
            if (cameraListener != null) {
                cameraListener.onCaptured(null);
            }
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        // The still is turned to match the preview: 90 degrees for the back
                        // camera, and 270 degrees then mirrored for the front one.
                        matrix.postRotate(cameraId == 1 ? 270 : 90);
                        if (cameraId == 1) {
                            matrix.postScale(-1, 1);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    if (cameraListener != null) {
                        cameraListener.onCaptured(bitmap);
                    }
                }
            });
        } catch (RuntimeException e) {
            if (cameraListener != null) {
                cameraListener.onCaptured(null);
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The null check makes a second call, such as surfaceDestroyed after an explicit
            // release, do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
