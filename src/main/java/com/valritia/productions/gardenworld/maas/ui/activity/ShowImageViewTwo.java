package com.valritia.productions.gardenworld.maas.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;

/**
 * 菜品大图浏览：左右滑动翻看 lsUrl 中的图片，从 index 那张开始，点图片返回
 */
public class ShowImageViewTwo extends BaseActivity {

    private ViewPager viewPager;
    private TextView tvIndex;
    private ArrayList<String> urls;

    public ShowImageViewTwo() {
        super(R.layout.activity_showimageview);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvIndex = (TextView) findViewById(R.id.tvIndex);
        urls = getIntent().getStringArrayListExtra("lsUrl");
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ShowImageViewTwo.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageLoader.displayImage(urls.get(position), image, foodOptions);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void initEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + urls.size());
            }
        });
        int index = Math.min(getIntent().getIntExtra("index", 0), Math.max(urls.size() - 1, 0));
        viewPager.setCurrentItem(index);
        tvIndex.setText(urls.isEmpty() ? "" : (index + 1) + "/" + urls.size());
    }
}
