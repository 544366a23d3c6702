/*
 * Background-music preview. Each start command releases any current player, then builds a
 * MediaPlayer for the server path in the data extra, loops it and starts it when asynchronous
 * preparation finishes. Stopping the service releases the player. onBind returns null, so the
 * service is only started, and START_NOT_STICKY keeps the system from restarting it.
 */
package com.valritia.productions.gardenworld.maas.ui.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;

/**
 * 试听背景音乐：启动时循环播放 data 中的音乐（服务器上的路径），停止服务即停止播放
 */
public class SelectBackGroundMusicService extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first makes a new start replace the previous track instead of playing two at
        // once.
        release();
        String data = intent == null ? null : intent.getStringExtra("data");
        // A start without data stops the current music and starts nothing new.
        if (data != null) {
            mediaPlayer = new MediaPlayer();
            try {
                // The address is the DOWNLOAD_IMG prefix with the data path appended directly to
                // it.
                mediaPlayer.setDataSource(this, Uri.parse(PssUrlConstants.DOWNLOAD_IMG + data));
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // If setDataSource or another setup call throws, the player is released and the
                // service keeps running silently until it is stopped.
                release();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
