/*
 * Wraps at most one MediaPlayer at a time. play frees any current player and then synchronously
 * prepares and starts a new one on the SurfaceView. stop and release free it.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.media.MediaPlayer;
import android.view.SurfaceView;

/**
 * 在 SurfaceView 上播放本地视频；播放完或无法播放时通知构造时给的监听（可为 null）
 */
public class MoviePlayer {

    private final MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer mediaPlayer;

    public MoviePlayer(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void play(String path, SurfaceView surfaceView) {
        // Stopping first means a second play call replaces the current video rather than keeping
        // two players.
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.setOnCompletionListener(completionListener);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // The failed player is kept so the listener still receives a MediaPlayer, although
            // stop has already released it.
            MediaPlayer failed = mediaPlayer;
            stop();
            if (completionListener != null) {
                completionListener.onCompletion(failed);
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        stop();
    }
}
