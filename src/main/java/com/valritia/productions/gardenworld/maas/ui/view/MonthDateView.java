/*
 * Draws one month as a seven-column grid under a weekday row and turns taps into a selected day.
 * The shown month and the selected day live in mSelYear, mSelMonth and mSelDay, and
 * setSelectYearMonth and the month-step methods change them. onDraw and onTouchEvent both place
 * days with firstWeekDay and daysInMonth, so drawing and tapping use the same cell layout. Each
 * colour setter and setDaysHasThingList triggers a redraw.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：一行星期，下面按周排出所选月份的日期。选中的日期画底色，今天用 mCurrentColor，
 * 有事的日期（setDaysHasThingList）下面画一个点；点击一天时选中它并回调 DateClick。
 */
public class MonthDateView extends View {

    public interface DateClick {
        void onClickOnDate();
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * One weekday row plus six week rows: a month whose first falls on Saturday (offset 6) and
     * that has 31 days reaches cell 36, which lies in the sixth week row.
     */
    private static final int ROWS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDayColor = Color.parseColor("#333333");
    private int mSelectDayColor = Color.WHITE;
    private int mSelectBGColor = Color.parseColor("#13A4D3");
    private int mCurrentColor = Color.RED;
    private int mThingColor = Color.parseColor("#F8AA45");
    private int mSelYear, mSelMonth, mSelDay;
    private List<Integer> daysHasThingList = new ArrayList<Integer>();
    private DateClick dateClick;
    private float downX, downY;

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        setSelectYearMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view is sized to 7/10 of its width, so 700 wide gives 490
        // high, or 70 per row.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * ROWS / 10;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) ROWS;
        paint.setTextSize(Math.min(cellW, cellH) * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Half of ascent plus descent is the shift that centres the text vertically on a given y.
        float offset = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(mDayColor);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH / 2 - offset, paint);
        }
        Calendar today = Calendar.getInstance();
        // Today gets mCurrentColor only when the shown month is today's month.
        boolean thisMonth = today.get(Calendar.YEAR) == mSelYear && today.get(Calendar.MONTH) == mSelMonth;
        int first = firstWeekDay();
        for (int day = 1; day <= daysInMonth(); day++) {
            // Cells are counted from the first grid slot: with the first on Wednesday (offset 3),
            // day 10 is cell 12, column 5, week row 1, drawn 2.5 row heights down because the
            // weekday row comes first.
            int cell = first + day - 1;
            float cx = cellW * (cell % 7 + 0.5f);
            float cy = cellH * (cell / 7 + 1.5f);
            // The selected day takes precedence over today's colour; its circle is drawn first and
            // its number on top.
            if (day == mSelDay) {
                paint.setColor(mSelectBGColor);
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, paint);
                paint.setColor(mSelectDayColor);
            } else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                paint.setColor(mCurrentColor);
            } else {
                paint.setColor(mDayColor);
            }
            canvas.drawText(String.valueOf(day), cx, cy - offset, paint);
            if (daysHasThingList.contains(day)) {
                paint.setColor(mThingColor);
                canvas.drawCircle(cx, cy + cellH * 0.3f, cellH * 0.06f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Claiming the down event is what lets the view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                // The cell comes from where the finger went down, not from where it lifted; a tap
                // on the weekday row gives row -1 and is ignored.
                int row = (int) (downY / (getHeight() / (float) ROWS)) - 1;
                int column = (int) (downX / (getWidth() / 7f));
                // This reverses the drawing layout: offset 3, row 1, column 5 gives 7 + 5 - 3 + 1
                // = 10. Blank cells before the first or after the last give a day outside
                // 1..daysInMonth and are ignored.
                int day = row * 7 + column - firstWeekDay() + 1;
                if (row >= 0 && day >= 1 && day <= daysInMonth()) {
                    mSelDay = day;
                    invalidate();
                    if (dateClick != null) {
                        dateClick.onClickOnDate();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 所选月份一号是星期几（0 为星期日） */
    private int firstWeekDay() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the year and month set next decide the
        // result.
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param month 从 0 开始的月份
     */
    public void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        // Year and month must be stored before daysInMonth is read; a day past the month's end,
        // such as 31 in a 30-day month, becomes that month's last day.
        mSelDay = Math.min(day, daysInMonth());
        invalidate();
    }

    /** 在所示的月份里选中与今天同号的一天 */
    public void setTodayToView() {
        setSelectYearMonth(mSelYear, mSelMonth, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** 上一个月 */
    public void onLeftClick() {
        if (mSelMonth == 0) {
            // Stepping back from month 0 goes to month 11 of the previous year; the selected day
            // is kept and clamped.
            setSelectYearMonth(mSelYear - 1, 11, mSelDay);
        } else {
            setSelectYearMonth(mSelYear, mSelMonth - 1, mSelDay);
        }
    }

    /** 下一个月 */
    public void onRightClick() {
        if (mSelMonth == 11) {
            setSelectYearMonth(mSelYear + 1, 0, mSelDay);
        } else {
            setSelectYearMonth(mSelYear, mSelMonth + 1, mSelDay);
        }
    }

    public int getmSelDay() {
        return mSelDay;
    }

    public void setmSelectBGColor(int mSelectBGColor) {
        this.mSelectBGColor = mSelectBGColor;
        invalidate();
    }

    public void setmCurrentColor(int mCurrentColor) {
        this.mCurrentColor = mCurrentColor;
        invalidate();
    }

    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        this.daysHasThingList = daysHasThingList;
        invalidate();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }
}
