/*
 * Plays the first address in the string array extra uri_list in a VideoView. It shows a toast when
 * the array is missing or empty, or when playback fails. RESULT_OK is set before anything else, so
 * the calling screen's result handler runs whenever this screen closes.
 */
package com.valritia.productions.gardenworld.maas.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 直播（HLS）播放：播放 uri_list 中的第一个地址；返回时把结果交回列表页，让它重新查询通道状态
 */
public class PlayerHlsActivity extends BaseActivity {

    private VideoView videoView;
    private TextView tvTitle;

    public PlayerHlsActivity() {
        super(R.layout.activity_player);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, PlayerHlsActivity.class);
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.videoView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(R.string.videoplay);
        // Setting the result before the empty check means that even a launch with nothing to play
        // returns RESULT_OK, and the caller still re-queries.
        setResult(RESULT_OK, new Intent());
        String[] uris = getIntent().getStringArrayExtra("uri_list");
        // A null or empty uri_list stops here, before any controller or listener is attached.
        if (uris == null || uris.length == 0) {
            CommonTools.showShortToast(this, R.string.videocannotplay);
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonTools.showShortToast(PlayerHlsActivity.this, R.string.videocannotplay);
                return true;
            }
        });
        // Only index 0 is used. With two addresses in the array, the second is never tried, even
        // if the first fails.
        videoView.setVideoURI(Uri.parse(uris[0]));
        videoView.start();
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
