/*
 * A carousel fragment that pages through caller-supplied ImageViews, with one dot per data item
 * and optional timed flipping. setData needs the views made in onCreateView, and setCycle must
 * come before it. In cycle mode, page index 1 is the first real item, and the first and last
 * indices are copies; once scrolling stops, the pager jumps from a copy to its real page.
 * realPosition maps page indices to data indices for both the dots and the click callback. A
 * self-rescheduling runnable on the fragment's handler does the timed flipping.
 */
package com.valritia.productions.gardenworld.maas.utils.viewpagelib;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：一组图片页、下方的圆点指示和定时翻页。
 * 循环时页面为“最后一张、全部、第一张”，滑到两端的副本时跳回对应的真实页。
 */
public class CycleViewPager extends Fragment {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Holds copies of the caller's page list. In cycle mode the indices are read as copy of last,
     * real items, copy of first.
     */
    private final List<ImageView> views = new ArrayList<ImageView>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    /**
     * Starts empty, so showIndicator does nothing before setData.
     */
    private ImageView[] indicators = new ImageView[0];
    private ImageCycleViewListener listener;
    private boolean isCycle;
    private boolean isWheel;
    /**
     * Interval in milliseconds between automatic page flips.
     */
    private int time = 5000;
    private final Handler handler = new Handler();
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // When the wheel is turned off, or there are fewer than two pages, the runnable stops
            // rescheduling itself. setWheel(true) must be called to start it again.
            if (isWheel && views.size() > 1) {
                // The index wraps to 0 after the last page, so at index 3 of 4 it moves to 0. In
                // cycle mode the idle jump moves the pager off the last copy first, so the wrap is
                // rarely reached.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
                handler.postDelayed(this, time);
            }
        }
    };

    /** 点击一张图片 */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.cycle_viewpager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(realPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for the idle state so that it happens after the slide animation.
                // With 5 pages (3 real), landing on 0 jumps to 3 and landing on 4 jumps to 1, with
                // no animation.
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && views.size() > 2) {
                    int position = viewPager.getCurrentItem();
                    if (position == 0) {
                        viewPager.setCurrentItem(views.size() - 2, false);
                    } else if (position == views.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        return view;
    }

    /** 循环显示，须在 setData 之前设置 */
    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /** 设置图片页、对应的数据和点击监听 */
    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        this.views.clear();
        this.views.addAll(views);
        this.infos = list;
        this.listener = listener;
        indicatorLayout.removeAllViews();
        indicators = new ImageView[list.size()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            indicatorLayout.addView(indicators[i], params);
        }
        for (int i = 0; i < this.views.size(); i++) {
            // The page index is captured here and mapped to a data index only when the click
            // happens.
            final int position = i;
            this.views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int real = realPosition(position);
                    // The listener field is read at click time. Pages past the data size, or a
                    // null listener, give no callback.
                    if (CycleViewPager.this.listener != null && real < infos.size()) {
                        CycleViewPager.this.listener.onImageClick(infos.get(real), real, v);
                    }
                }
            });
        }
        viewPager.setAdapter(new ViewAdapter());
        // Cycle mode starts on page 1, so the first real slide shows and a swipe back reaches the
        // copy of the last one.
        int first = isCycle && this.views.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        showIndicator(realPosition(first));
    }

    /** 是否定时翻页 */
    public void setWheel(boolean wheel) {
        isWheel = wheel;
        // Removing the runnable first means repeated calls leave at most one flip pending.
        handler.removeCallbacks(wheelRunnable);
        if (wheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /** 翻页间隔（毫秒） */
    public void setTime(int time) {
        this.time = time;
        // Restarts the timer so the new interval takes effect at once.
        setWheel(isWheel);
    }

    /** 圆点指示居中显示 */
    public void setIndicatorCenter() {
        ((android.widget.FrameLayout.LayoutParams) indicatorLayout.getLayoutParams()).gravity =
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.requestLayout();
    }

    @Override
    public void onDestroyView() {
        // Stops pending flips so the runnable never reaches a pager whose view is destroyed.
        handler.removeCallbacks(wheelRunnable);
        super.onDestroyView();
    }

    private int realPosition(int position) {
        if (isCycle && views.size() > 2) {
            // With 3 items: page 1 maps to 0, page 3 to 2, page 0 to (−1+3)%3=2, and page 4 to
            // 4%3=1. Math.max keeps an empty list from dividing by zero.
            return (position - 1 + infos.size()) % Math.max(infos.size(), 1);
        }
        return position;
    }

    private void showIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(i == position ? R.drawable.hs_dot_red : R.drawable.hs_dot_white);
        }
    }

    private class ViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView objects are added each time. isViewFromObject therefore compares
            // by identity, and destroyItem removes that exact view.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
