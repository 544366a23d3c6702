/*
 * A background thread with its own looper that decodes camera frames with zxing. A frame arrives
 * as a message on the handler from getHandler, with the bytes in obj and width and height in arg1
 * and arg2, as CameraManager sends them. decode builds a binary bitmap from it and posts SUCCEEDED
 * with the Result, or FAILED, to the result handler. One reader serves every frame, and its state
 * is reset after each one.
 */
package com.valritia.productions.gardenworld.maas.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.valritia.productions.gardenworld.maas.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 解码线程：收到一帧预览图（DECODE）就用 zxing 解码，把结果发回给扫码界面的 handler：
 * SUCCEEDED（obj 为 Result）或 FAILED。
 */
public final class DecodeThread extends HandlerThread {

    /**
     * DECODE is sent to this thread; SUCCEEDED and FAILED go back to the result handler.
     */
    public static final int DECODE = 1;
    public static final int SUCCEEDED = 2;
    public static final int FAILED = 3;

    private final Handler resultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Handler handler;

    /**
     * @param decodeFormats 要识别的码制，为空时全部识别
     * @param characterSet  码中文字的编码，为空时自动判断
     */
    public DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super("decode");
        this.resultHandler = resultHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A null or empty format list adds no hint, so the reader tries every format it supports.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // Started here so getLooper in getHandler has a looper to return.
        start();
    }

    /** 解码线程的 handler，预览图发给它 */
    public Handler getHandler() {
        // Made on first call; getLooper blocks until the thread's looper is ready.
        if (handler == null) {
            handler = new Handler(getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Every message on this handler is treated as a frame, whatever its what.
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                    return true;
                }
            });
        }
        return handler;
    }

    private void decode(byte[] data, int width, int height) {
        Message result;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            // decodeWithState reuses the hints set once in the constructor instead of setting them
            // again for each frame.
            result = Message.obtain(resultHandler, SUCCEEDED, reader.decodeWithState(bitmap));
        } catch (ReaderException e) {
            result = Message.obtain(resultHandler, FAILED);
        } finally {
            // Clears per-image state in the reader so the next frame starts fresh, whether or not
            // this one decoded.
            reader.reset();
        }
        result.sendToTarget();
    }
}
