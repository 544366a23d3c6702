/*
 * Plays one audio or video stream, taken from the intent's "url" extra, and reports the outcome to
 * the caller as an activity result. initView builds the MediaPlayer and sets its data source. When
 * the surface exists, surfaceCreated starts asynchronous preparation, and onPrepared starts
 * playback and attaches the MediaController, which then drives the player through this class's
 * MediaPlayerControl methods. The ending paths (empty URL, setup exceptions, some info codes,
 * completion, the back key) go through destroyMediaPlayer, which releases the player and finishes
 * with a "flag" extra and a "message" extra. The "type" extra decides whether the music background
 * image is shown and which view anchors the controls.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.IOException;

public class VideoNetworkActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener {
    private final String TAG = "VideoNetworkActivity";
    private SurfaceView svPlayer;
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private String urlString;

    // "sp" 为视频，其余为音频
    private String type;

    private SurfaceHolder surfaceHolder;
    /**
     * Becomes true the first time surfaceCreated runs, so prepareAsync is called at most once even
     * if the surface is created again; calling it on a player that is already preparing or
     * prepared throws IllegalStateException.
     */
    private boolean prepareStarted;
    /**
     * Shown instead of a visible picture when the stream is audio, that is, when type is not "sp".
     */
    private ImageView imgMusicBg;
    private ProgressBar progressBar1;

    public VideoNetworkActivity() {
        // The layout id goes to BaseActivity, which inflates it before initViews runs.
        super(R.layout.activity_video_inter_network);
    }

    @Override
    protected void initViews() {

        // The views must be looked up first, because initView uses progressBar1 and imgMusicBg
        // straight away.
        findViewById();
        initView();

    }

    @Override
    protected void initEvents() {
    }

    // findView
    public void findViewById() {
        // This no-argument findViewById only caches the views; each call inside it goes to
        // Activity.findViewById(int).
        svPlayer = (SurfaceView) findViewById(R.id.svPlayer);// 影片显示元件
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        imgMusicBg = (ImageView) findViewById(R.id.imgMusicBg);

    }

    // initView
    public void initView() {

        // The extra is read once here and checked again in onPrepared to pick the anchor view, so
        // both places agree on audio or video mode.
        type = getIntent().getStringExtra("type");
        // The spinner stays visible until onPrepared hides it, and seekTo shows it again while a
        // seek is running.
        progressBar1.setVisibility(View.VISIBLE);
        if (type.equals("sp")) {
            imgMusicBg.setVisibility(View.GONE);
        } else {
            imgMusicBg.setVisibility(View.VISIBLE);
        }

        // The controller is created now but gets its player and anchor only in onPrepared, once
        // duration and position can be queried.
        mediaController = new MediaController(this);
        surfaceHolder = svPlayer.getHolder();
        // surfaceCreated is delivered later, after this method has finished and mediaPlayer
        // exists; that callback is what starts preparation.
        surfaceHolder.addCallback(this);
        // Required for video output on old platform versions; newer versions ignore it and set the
        // surface type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 宣告出一支MediaPlayer
        mediaPlayer = new MediaPlayer();
        // 以下方法都是注册监听
        // 播放完成的EVENT 需要实现 OnCompletionListener接口
        mediaPlayer.setOnCompletionListener(this);
        // 发生错误的EVENT 需要实现 OnErrorListener接口
        mediaPlayer.setOnErrorListener(this);
        // 播放信息的EVENT 需要实现 OnInfoListener接口
        mediaPlayer.setOnInfoListener(this);
        // 缓冲区有数据之后的EVENT 需要实现 OnPreparedListener接口
        mediaPlayer.setOnPreparedListener(this);
        // 搜寻片段(seek bar)的动作完成后的EVENT 需要实现 OnSeekCompleteListener接口
        mediaPlayer.setOnSeekCompleteListener(this);
        // 影片显示尺寸有所改变时会发生的EVENT 需要实例化 OnVideoSizeChangedListener接口
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // 将Video资料在缓冲区时的EVENT 需要实现 OnBufferingUpdateListener接口
        mediaPlayer.setOnBufferingUpdateListener(this);
        // Only the data source is set here; preparation waits for surfaceCreated so that video
        // frames have a display to draw on.
        try {
            // 设定影片路径
            urlString = getIntent().getStringExtra("url");
            // A null or empty URL ends the activity at once with flag "0", before any surface
            // callback can prepare the player.
            if (!StringUtils.isEmpty(urlString)) {
                mediaPlayer.setDataSource(this, Uri.parse(urlString));
            } else {
                // 原因1
                destroyMediaPlayer(mediaPlayer, "0", "资源已经不存在！");
            }

        } catch (IllegalArgumentException e) { // 原因2
            // All four setup exceptions end with the same flag "0" and the same message, so the
            // caller cannot tell them apart.
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");

        } catch (SecurityException e) { // 原因3
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        } catch (IllegalStateException e) { // 原因4
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        } catch (IOException e) { // 原因5
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        }

    }

    // 以下为SurfaceHolder的监听函式，使用的时候需要implements SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder arg0) {
        // The display is attached before prepareAsync so that the decoded video renders into this
        // SurfaceView.
        mediaPlayer.setDisplay(arg0);
        try {
            // 缓冲(buffer)影片资料
            if (!prepareStarted) {
                prepareStarted = true;
                // prepareAsync returns at once; onPrepared follows when enough data is buffered,
                // or onError if loading fails.
                mediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int l) {
        Log.v(TAG, "surfaceChanged");
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    // 以下这个EVENT在缓冲足够时会呼叫，在此通知MediaPlayer开始播放影片，这个被调用调用的onPrepared函式来启动MediaPlayer也可以用prepare()函式代替，他们之间的差别就是是否要用缓冲。
    @Override
    public void onPrepared(MediaPlayer player) {
        // 透过它的回呼函式，我们将启动MediaPlayer的start()
        progressBar1.setVisibility(View.GONE);
        // Playback starts only here, so a slow network shows the spinner rather than a frozen
        // screen.
        player.start();

        // The controller talks to this activity, not to the MediaPlayer, so its buttons go through
        // start, pause and seekTo below.
        mediaController.setMediaPlayer(this);

        // For video the controls anchor to the surface; for audio they anchor to the background
        // image, which is the visible view in that mode.
        if (type.equals("sp")) {
            mediaController.setAnchorView(findViewById(R.id.svPlayer));
        } else {
            mediaController.setAnchorView(findViewById(R.id.imgMusicBg));
        }

        mediaController.setEnabled(true);
        // Shows the controls once after preparation; showSet toggles them afterwards.
        mediaController.show();

    }

    // Video影片的宽和高已经清楚时调用这个方法
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    // 当MediaPlayer视讯档seek bar的动作完成时会呼叫这个方法
    public void onSeekComplete(MediaPlayer arg0) {
        // Pairs with seekTo, which paused playback and showed the spinner; here the spinner is
        // hidden and playback resumes.
        if ((mediaPlayer != null) && (progressBar1 != null)) {
            progressBar1.setVisibility(View.GONE);
            mediaPlayer.start();
        }

    }

    /**
     * The listed info codes end the activity with flag "0", while video lag and metadata updates are ignored. Returning
     * false marks the info as unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer player, int arg1, int arg2) {
        // 写回呼函式让它在执行完MediaPlayer应该会调用的动作
        if (arg1 == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
            // 原因1
            destroyMediaPlayer(mediaPlayer, "0", "音频和视频数据不正确交错!");

        } else if (arg1 == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) { // 原因2
            destroyMediaPlayer(mediaPlayer, "0", "媒体不能定位(这是一个在线流)!");

        } else if (arg1 == MediaPlayer.MEDIA_INFO_UNKNOWN) {// 原因3
            destroyMediaPlayer(mediaPlayer, "0", "播放视频不存在!");
        } else if (arg1 == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {// 原因4
            // 无操作
        } else if (arg1 == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {// 原因5
            // 无操作
        }
        return false;
    }

    // 这个Listener会列举出在使用中可能发生的非预期错误
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        // Returning false means the error is not handled, so MediaPlayer then calls onCompletion,
        // and the activity ends with flag "1".
        Log.v(TAG, "onError");
        // 根据arg1 or arg2可以分析出错的原因
        return false;
    }

    // 这个Listener会告诉程式影片被读取的进度.
    public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {

    }

    // 这个Listener会告诉程式说影片被播放到结尾时会呼叫到
    public void onCompletion(MediaPlayer player) {
        Log.v(TAG, "onCompletion");
        // Flag "1" marks playback that reached its end, as opposed to the "0" used on failures.
        destroyMediaPlayer(mediaPlayer, "1", "播放结束");
    }

    // 手动控制加载、暂停功能
    public void showSet(View v) {
        // Toggles the controller's visibility; the View parameter matches the signature of a
        // layout click handler.
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }

    }

    // //////////////////MediaController上的回呼函式///////////////
    @Override
    public void start() {
        // Called from the controller's play button, after onPrepared has already started the
        // player once.
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        // isPlaying throws IllegalStateException on a released player, so the guard keeps pause
        // from being called in the wrong state.
        if (mediaPlayer != null) {
            // 必须判断mediaPlayer是否放掉
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public int getDuration() {
        try {
            // getDuration throws IllegalStateException before preparation or after release; 0 is
            // reported instead, so the controller shows an empty bar.
            return mediaPlayer.getDuration();
        } catch (IllegalStateException ise) {

        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        try {
            // Same fallback as getDuration: 0 while the player is not in a state that can report a
            // position.
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException ise) {

        }
        return 0;
    }

    @Override
    public void seekTo(int pos) {
        // Pausing before seeking stops playback while the seek runs; onSeekComplete hides the
        // spinner and restarts.
        if (mediaPlayer != null && progressBar1 != null) {
            progressBar1.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // false is reported when the player is in a state where it cannot answer.
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException ise) {

        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, and onBufferingUpdate is empty, so the controller never shows a buffered
        // range.
        return 0;
    }

    @Override
    public boolean canPause() {
        // Pause and both seek directions are always offered, so the controller shows every button.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    // 监听Activity的KEY
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key returns flag "1" with an empty message, then the default key handling runs
        // as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            destroyMediaPlayer(mediaPlayer, "1", "");
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the player on every destroy, including when no ending path ran.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    // 销毁MediaPlayer
    public void destroyMediaPlayer(MediaPlayer mediaPlayer, String result, String message) {

        // Stop, then reset, then release brings the player to its end state before the result is
        // set.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();

        // The launching intent is reused, so its original extras, such as "url" and "type", travel
        // back with "flag" and "message".
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("flag", result);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        // RESULT_OK is sent even for failures; the caller must read "flag" to tell "0" from "1".
        setResult(Activity.RESULT_OK, intent);

        this.finish();
    }
}
