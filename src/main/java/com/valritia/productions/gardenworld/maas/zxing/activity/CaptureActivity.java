/*
 * A scan screen that previews the camera and returns the first decoded code text to its caller.
 * The camera opens only once the preview surface exists, either at once in onResume or later in
 * surfaceCreated. It is closed in onPause along with the decode thread. Decoding runs one frame at
 * a time: each failed frame triggers a request for the next one. A success ends the activity with
 * the text under "result".
 */
package com.valritia.productions.gardenworld.maas.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.camera.CameraManager;
import com.valritia.productions.gardenworld.maas.decoding.DecodeThread;
import com.valritia.productions.gardenworld.maas.decoding.InactivityTimer;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * 扫一扫：扫描二维码或条形码（例如直播设备上的账号），把扫到的文字放在 "result" 里返回给打开它的界面
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * True while the preview surface exists; the camera can be opened only then.
     */
    private boolean hasSurface;
    private DecodeThread decodeThread;
    private InactivityTimer inactivityTimer;

    /** 解码线程的结果：解出就返回，没解出取下一帧 */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failure asks for another frame only while the decode thread is alive. After
            // onPause it is null, so late messages are ignored.
            if (msg.what == DecodeThread.SUCCEEDED) {
                handleDecode((Result) msg.obj);
            } else if (msg.what == DecodeThread.FAILED && decodeThread != null) {
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.btnOk).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.wp9_capture);
        findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
        // Must run before any CameraManager.get() call in this activity.
        CameraManager.init(getApplication());
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // After a pause with the surface kept, the camera reopens at once. Otherwise opening waits
        // for surfaceCreated.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (decodeThread != null) {
            // The decode thread stops before the camera closes. Clearing it stops pending failure
            // messages from asking for frames.
            decodeThread.quit();
            decodeThread = null;
        }
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // When the camera cannot be opened, only a toast is shown. No decode thread starts,
            // and the screen stays idle.
            CommonTools.showShortToast(this, R.string.wp9_cameraerror);
            return;
        }
        decodeThread = new DecodeThread(handler, null, null);
        CameraManager.get().startPreview();
        // Only one frame is requested here; each later one follows a failed decode.
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps the camera from opening twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will then wait for a new surface before opening the camera.
        hasSurface = false;
    }

    /**
     * 扫到的文字作为结果返回
     */
    public void handleDecode(Result result) {
        inactivityTimer.onActivity();
        Intent data = new Intent();
        // The caller reads the text under the key "result" with RESULT_OK.
        data.putExtra("result", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Finishing without setResult leaves the caller with the default RESULT_CANCELED.
     */
    public void onBackBtn(View v) {
        finish();
    }
}
