/*
 * Hosts a CameraPreview and clips everything it draws to a centred circle. setCameraPreview adds
 * the preview so it fills the layout, dispatchDraw applies the clip on every frame, and release
 * removes the preview again.
 */
package com.valritia.productions.gardenworld.maas.ui.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * 圆形取景框：放入相机预览并裁成居中的圆形显示；startView 让取景框由小到大出现，release 移除预览
 */
public class CircleCameraLayout extends FrameLayout {

    private final Path circle = new Path();
    private CameraPreview cameraPreview;

    public CircleCameraLayout(Context context) {
        super(context);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraPreview(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
        addView(cameraPreview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void startView() {
        // Scales the view from 20% to full size about its centre over 300 ms.
        ScaleAnimation animation = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        startAnimation(animation);
    }

    public void release() {
        removeAllViews();
        cameraPreview = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        circle.reset();
        // Rebuilt on each draw so it follows size changes: a 400 by 600 layout gets radius 200
        // centred at (200, 300).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from applying to anything drawn after the children.
        canvas.save();
        canvas.clipPath(circle);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
