/*
 * Image view that handles its own touches. One finger moves it by changing its translation. Two
 * fingers scale it between 1x and 4x, relative to the distance and scale at the moment the second
 * finger went down. Translation is clamped by limit using the sizes given through setScreen_W and
 * setScreen_H. Every touch event is consumed, and super is never called.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、可两指缩放的图片：拖动不超出屏幕可用区域（setScreen_W / setScreen_H），
 * 缩放在 1 到 4 倍之间
 */
public class DragImageView extends ImageView {

    private Activity mActivity;
    private int screen_W, screen_H;
    private float lastX, lastY;
    private float startDistance, startScale = 1f;

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setScreen_W(int screen_W) {
        this.screen_W = screen_W;
    }

    public void setScreen_H(int screen_H) {
        this.screen_H = screen_H;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startScale = getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                // startDistance is zero after a finger lifts, which prevents division by zero.
                // Starting at 100 px apart at scale 1, a spread to 250 px gives 2.5, and a spread
                // to 500 px is capped at 4.
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = Math.max(1f, Math.min(4f, startScale * distance(event) / startDistance));
                    setScaleX(scale);
                    setScaleY(scale);
                } else {
                    // Raw screen coordinates are used because the view's own coordinates shift as
                    // it moves and scales.
                    setTranslationX(limit(getTranslationX() + event.getRawX() - lastX, screen_W));
                    setTranslationY(limit(getTranslationY() + event.getRawY() - lastY, screen_H));
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                // If finger 0 lifted, finger 1 remains, and otherwise finger 0 does.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                // Adds the scaled gap between the remaining finger and finger 0 to the raw
                // position, so the next move continues from the remaining finger without a jump.
                lastX = event.getRawX() + (event.getX(keep) - event.getX(0)) * getScaleX();
                lastY = event.getRawY() + (event.getY(keep) - event.getY(0)) * getScaleY();
                break;
            default:
                break;
        }
        return true;
    }

    /** 放大后的图片最多移到与屏幕边缘对齐 */
    private float limit(float offset, int screen) {
        // The view may move half of its overflow. A width of 1000 at scale 2 on a 1080 screen
        // allows 460. If nothing overflows, the limit falls back to half the screen; if the size
        // was never set, it is 0 and the axis stays fixed.
        float max = Math.max(0, (getWidth() * getScaleX() - screen) / 2);
        if (screen <= 0 || max == 0) {
            max = screen / 2f;
        }
        return Math.max(-max, Math.min(max, offset));
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers, which is only valid while at least
        // two are down.
        return (float) Math.sqrt(x * x + y * y);
    }
}
