/*
 * Shows the app version and plays a loading animation on the progress image. When the animation
 * ends, it uploads collected logs and opens either the main screen or the login screen, depending
 * on the stored login flag. It then finishes itself, so the back key does not return to the
 * splash.
 */
package com.valritia.productions.gardenworld.maas.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.log.LogCollector;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

public class SplashActivity extends BaseActivity {

    private TextView tvVersion;
    private ImageView ivProgress;

    public SplashActivity() {
        super(R.layout.activity_splash);
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        // The views are looked up here and are used later by `initViews`.
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        ivProgress = (ImageView) findViewById(R.id.ivProgress);
    }

    @Override
    protected void initViews() {
        tvVersion.setText(baseApplication.getVersionName());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the end of the animation, so the animation's length sets
                // how long the splash stays.
                LogCollector.upload(true);
                if (baseApplication.getIsLogin()) {
                    startActivity(MainActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                // Finishing removes the splash from the back stack.
                finish();
            }
        });
        ivProgress.setAnimation(animation);
    }

    @Override
    protected void initEvents() {
    }
}
