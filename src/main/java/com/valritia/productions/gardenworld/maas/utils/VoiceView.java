/*
 * A compound view that plays an audio source when its image is tapped and animates the image while
 * playing. The constructors chain to one that inflates the layout, builds a looping three-frame
 * animation and wires the click, error and completion listeners to one MediaPlayer.
 * setDataResource must be called before a tap does anything. The player is released on detach and
 * rebuilt on re-attach.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 自定义语音控件
 */
public class VoiceView extends LinearLayout {

    private ImageView imgAudio;
    private AnimationDrawable mAnimationDrawableBg;//播放动画
    private MediaPlayer mediaPlayer; // 播放器
    private View view;
    private String dataResouce;

    public VoiceView(Context context) {
        this(context, null);

    }

    public VoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initEvent();
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        view = LayoutInflater.from(context).inflate(R.layout.auto_voice_layout, this);
        //播放按钮
        imgAudio = (ImageView) view.findViewById(R.id.imgAudio);
        //定义播放器
        mediaPlayer = new MediaPlayer();
        //播放动画
        mAnimationDrawableBg = new AnimationDrawable();
        // Each frame shows for 200 ms, so one loop of the three frames lasts 600 ms.
        mAnimationDrawableBg.addFrame(getResources().getDrawable(R.drawable.audio_voice1), 200);
        mAnimationDrawableBg.addFrame(getResources().getDrawable(R.drawable.audio_voice2), 200);
        mAnimationDrawableBg.addFrame(getResources().getDrawable(R.drawable.audio_voice), 200);
        mAnimationDrawableBg.setOneShot(false);
        imgAudio.setImageDrawable(mAnimationDrawableBg);
    }

    private void initEvent() {
        imgAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while audio is playing is ignored; otherwise the player is reset and the
                // source is prepared synchronously on the UI thread before playback and animation
                // start.
                if (!mediaPlayer.isPlaying()) {
                    // Playback starts only once a data source has been set.
                    if (isNotEmpty(dataResouce)) {
                        try {
                            mediaPlayer.reset(); // 重置后才能再次设置数据源
                            mediaPlayer.setDataSource(dataResouce); // 设置数据源
                            mediaPlayer.prepare(); // 准备播放
                            mediaPlayer.start();
                            mAnimationDrawableBg.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener next, which stops
                // the animation.
                mp.reset();
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Stopping leaves the animation on whichever frame it was showing.
                mAnimationDrawableBg.stop();
            }
        });
    }

    public void setDataResource(String maxContent) {
        dataResouce = maxContent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The player is null only after a detach, so re-attaching creates a fresh one and runs
        // initEvent again to hook its listeners, which also replaces the click listener.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            initEvent();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released and nulled here, and a new one is created when the view is
        // attached again.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        mAnimationDrawableBg.stop();
    }

    // 字符串非空时返回 true
    private boolean isNotEmpty(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        return true;
    }
}
