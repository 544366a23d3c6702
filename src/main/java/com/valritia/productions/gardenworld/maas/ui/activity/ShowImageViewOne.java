package com.valritia.productions.gardenworld.maas.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;

/**
 * 大图浏览：左右滑动翻看 lsUrl 中的网络图片（或 lsPath 中的本地图片），从 index 那张开始，
 * 顶部显示“第几张/共几张”；带有背景音乐（url）时边看边循环播放
 */
public class ShowImageViewOne extends BaseActivity {

    private ViewPager viewPager;
    private TextView tvIndex;
    /**
     * Filled once in initViews. lsUrl wins when both extras exist. With neither, the list stays
     * empty and the pager has no pages.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private MediaPlayer mediaPlayer;

    public ShowImageViewOne() {
        super(R.layout.activity_showimageview);
    }

    /** 图片加载中、无图和出错时显示的默认图 */
    protected DisplayImageOptions imageOptions() {
        // Subclasses override this to use other default images. Here it returns the base options.
        return options;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvIndex = (TextView) findViewById(R.id.tvIndex);
        if (getIntent().getStringArrayListExtra("lsUrl") != null) {
            urls.addAll(getIntent().getStringArrayListExtra("lsUrl"));
        } else if (getIntent().getStringArrayListExtra("lsPath") != null) {
            for (String path : getIntent().getStringArrayListExtra("lsPath")) {
                urls.add("file://" + path);
            }
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The ImageView returned by instantiateItem is itself the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ShowImageViewOne.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageLoader.displayImage(urls.get(position), image, imageOptions());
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
                // Pages that leave the pager's range are removed here, so only nearby pages stay
                // in the container.
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void initEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position counts from 0, so the third of five images shows "3/5".
                tvIndex.setText((position + 1) + "/" + urls.size());
            }
        });
        // The index is capped at the last image. With 3 images an index of 7 becomes 2, and an
        // empty list gives max(-1, 0) = 0.
        int index = Math.min(getIntent().getIntExtra("index", 0), Math.max(urls.size() - 1, 0));
        viewPager.setCurrentItem(index);
        // The label is set directly because staying on page 0 fires no page change, so the
        // listener would never set it.
        tvIndex.setText(urls.isEmpty() ? "" : (index + 1) + "/" + urls.size());
        String song = getIntent().getStringExtra("url");
        if (!StringUtils.isEmpty(song)) {
            mediaPlayer = new MediaPlayer();
            try {
                // The music URL is the DOWNLOAD_IMG prefix followed by the url extra.
                mediaPlayer.setDataSource(this, Uri.parse(PssUrlConstants.DOWNLOAD_IMG + song));
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // prepareAsync keeps preparation off the main thread. Playback starts in
                // onPrepared and loops.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Any setup exception releases the player and nulls it, so onDestroy has nothing
                // left to release.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers both the case with no music and a failed setup.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
