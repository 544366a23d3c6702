/*
 * Draws a scanner overlay: a centered square frame whose side is 5/8 of the shorter dimension, a
 * translucent mask outside it, and a moving scan line inside. Each onDraw advances the line and
 * schedules the next redraw of the frame area, so the animation keeps running for as long as the
 * view is drawn.
 */
package com.valritia.productions.gardenworld.maas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在摄像头预览上的取景框：中间一个正方形框，框外变暗，框里一条上下移动的扫描线
 */
public final class ViewfinderView extends View {

    /**
     * Delay in milliseconds between animation frames.
     */
    private static final long ANIMATION_DELAY = 30L;
    private static final int MASK = 0x99000000;
    private static final int FRAME = 0xFF42A5F5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int laser;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 1080×1920 view: side 675, left 202, top 622, right 877, bottom 1297.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;
        paint.setColor(MASK);
        // Four rectangles cover everything outside the frame without overlapping it.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        paint.setColor(FRAME);
        // A 4-pixel border is drawn along each edge of the square.
        canvas.drawRect(left, top, right, top + 4, paint);
        canvas.drawRect(left, bottom - 4, right, bottom, paint);
        canvas.drawRect(left, top, left + 4, bottom, paint);
        canvas.drawRect(right - 4, top, right, bottom, paint);
        // The line moves 6 pixels each frame and wraps within side-8; with side 675 it cycles
        // through 0..666. Views with a side of 8 or less skip the modulo by a zero or negative
        // number.
        laser = side > 8 ? (laser + 6) % (side - 8) : 0;
        // The line is 2 pixels high and inset 8 pixels from each side.
        canvas.drawRect(left + 8, top + 4 + laser, right - 8, top + 6 + laser, paint);
        // Only the frame area is redrawn, every 30 ms.
        postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
    }

    /** 重新画取景框 */
    public void drawViewfinder() {
        invalidate();
    }
}
