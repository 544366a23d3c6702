/*
 * Shows a list of image paths as ViewPager pages and advances one page at a time on a timer.
 * setListImages builds one HttpImageView per path, installs a fresh adapter over them and restarts
 * the timer. The next Runnable then reposts itself every five seconds, and onDetachedFromWindow
 * cancels it.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.HttpImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告：每张图片一页，每 5 秒翻到下一页
 */
public class SlideShowView extends FrameLayout {

    private static final int TIME = 5000;
    private final ViewPager viewPager;
    private final List<ImageView> images = new ArrayList<ImageView>();
    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one image or none the timer stops and is not posted again until the next
            // setListImages.
            if (images.size() > 1) {
                // The modulo wraps from the last page back to the first: with 3 images, page 2
                // goes to page 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
                handler.postDelayed(this, TIME);
            }
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 显示这些图片（服务器上的图片路径） */
    public void setListImages(List<String> imgs) {
        images.clear();
        for (String img : imgs) {
            HttpImageView image = new HttpImageView(getContext(), null);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageUrl(PssUrlConstants.DOWNLOAD_IMG + img);
            images.add(image);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, because instantiateItem returns
                // it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(images.get(position));
                return images.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Removing any pending run first keeps repeated calls from running two timers at once.
        handler.removeCallbacks(next);
        handler.postDelayed(next, TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting Runnable so it does not keep firing after the view leaves the
        // window.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
