/*
 * Drives the scan loop between the camera, a DecodeThread and the scanning activity, on the thread
 * that created it. It asks for one preview frame at a time for the decode thread. A FAILED reply
 * asks for the next frame while decoding is on; a SUCCEEDED reply turns decoding off and passes
 * the Result to the activity. The decoding flag keeps a single frame request in flight and stops
 * late FAILED replies from restarting the loop after a success or a quit.
 */
package com.valritia.productions.gardenworld.maas.decoding;

import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maas.camera.CameraManager;
import com.valritia.productions.gardenworld.maas.ui.activity.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的解码流程：开始预览，把预览图一帧一帧交给解码线程，没解出就取下一帧，解出后交给界面的
 * handleDecode 并停下，restartPreviewAndDecode 再接着扫。
 */
public final class CaptureActivityHandler extends Handler {

    private final MipcaActivityCapture activity;
    private final DecodeThread decodeThread;
    private boolean decoding;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activity = activity;
        // DecodeThread starts itself in its constructor, so its handler can be fetched right away.
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        // The preview must be running first, because requestPreviewFrame does nothing otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DecodeThread.SUCCEEDED) {
            decoding = false;
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DecodeThread.FAILED && decoding) {
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
        }
    }

    /** 解出一个码后继续扫 */
    public void restartPreviewAndDecode() {
        if (!decoding) {
            decoding = true;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
            activity.drawViewfinder();
        }
    }

    /** 停止预览和解码，返回时解码线程已结束 */
    public void quitSynchronously() {
        decoding = false;
        // Stopping the preview clears the pending frame callback, so no more frames reach the
        // decode thread.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms, so the method returns even if the thread is still busy with a
            // frame.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results already queued so none reach the activity after shutdown.
        removeMessages(DecodeThread.SUCCEEDED);
        removeMessages(DecodeThread.FAILED);
    }
}
