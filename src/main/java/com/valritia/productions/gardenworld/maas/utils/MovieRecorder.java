/*
 * Records camera video with MediaRecorder into one mp4 per call, named after the given number.
 * startRecording opens and unlocks the camera, configures the recorder in the order MediaRecorder
 * requires, then starts it. stopRecording and release free both. The 480p camcorder profile
 * decides the size and encoding.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import com.valritia.productions.gardenworld.maas.config.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 用后置摄像头录像：每段录到 Constants.RECORDPATH/<name>.mp4；isRecording 由调用者维护
 */
@SuppressWarnings("deprecation")
public class MovieRecorder {

    public boolean isRecording = false;
    private Camera camera;
    private MediaRecorder mediaRecorder;

    /** 在 surfaceView 上预览并开始录制；打不开摄像头或录像机时抛出异常 */
    public void startRecording(SurfaceView surfaceView, int width, int height, long name) throws IOException {
        new File(Constants.RECORDPATH).mkdirs();
        // Camera.open with no id opens the first back-facing camera and returns null when there is
        // none.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        try {
            camera.setDisplayOrientation(90);
            // unlock hands the camera to MediaRecorder; release locks it again before freeing it.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // The sources must be set before setProfile, and setProfile before setOutputFile and
            // prepare, or MediaRecorder throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // On a device without a 480p profile this throws a RuntimeException. The catch below
            // releases everything and rethrows it as an IOException.
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(Constants.RECORDPATH + "/" + name + ".mp4");
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Releasing here frees the camera, so a later attempt can open it again.
            release();
            throw new IOException(e);
        }
    }

    public void stopRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录制太短时没有数据可写
            }
        }
        release();
    }

    public void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            // lock takes the camera back from MediaRecorder before it is released.
            camera.lock();
            camera.release();
            camera = null;
        }
    }
}
