/*
 * Plays the video whose address is the data of the launching Intent, in a VideoView with a
 * MediaController. It shows a toast when there is no data or when playback fails. It pauses in
 * onPause and stops playback in onDestroy.
 */
package com.valritia.productions.gardenworld.maas.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 视频播放：播放 Intent 的 data（网络地址或本地文件路径），带播放控制条；放完或出错时提示
 */
public class PlayerActivity extends BaseActivity {

    private VideoView videoView;
    private TextView tvTitle;

    public PlayerActivity() {
        super(R.layout.activity_player);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, PlayerActivity.class);
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.videoView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(R.string.videoplay);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonTools.showShortToast(PlayerActivity.this, R.string.videocannotplay);
                // Returning true marks the error as handled. VideoView then shows no error dialog
                // of its own and does not fall through to a completion callback.
                return true;
            }
        });
        // The error listener is set before this check. Returning early leaves a screen with only
        // the title and a toast.
        if (getIntent().getData() == null) {
            CommonTools.showShortToast(this, R.string.videocannotplay);
            return;
        }
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }

    @Override
    protected void onPause() {
        // No onResume override restarts playback, so after returning the user resumes it with the
        // controller.
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }

    public void onBackBtn(View view) {
        finish();
    }
}
