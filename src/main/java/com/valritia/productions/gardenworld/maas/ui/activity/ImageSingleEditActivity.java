/*
 * Shows one picture that can be zoomed and dragged, and tells the caller whether to keep or delete
 * it. initViews reads "imgMainUrl", sets up the shared image loader, sizes the drag view to the
 * screen minus the status bar on layout, and loads the picture scaled to the screen width. An
 * empty URL finishes at once with RESULT_OK and isCanle true. confirm returns RESULT_OK with
 * isCanle set from the checkbox, and the back key returns RESULT_CANCELED with no data.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;

import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.DragImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * @function:单个图片的显示页面
 */
public class ImageSingleEditActivity extends BaseActivity {

    private DragImageView imgMain; // 大图
    /**
     * Static, so the loader and its options are shared by every instance; each initViews sets them
     * again.
     */
    private static ImageLoader imageLoader;
    private static DisplayImageOptions options;
    private CheckBox chBox;
    private String imgMainUrl;
    private int state_height;


    public ImageSingleEditActivity() {
        super(R.layout.activity_imagesingle_edit);
    }


    @Override
    protected void initViews() {
        imgMainUrl = getIntent().getStringExtra("imgMainUrl");

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaulting) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型

        imgMain = (DragImageView) findViewById(R.id.imgMain);
        imgMain.setmActivity(this);
        // The screen size is only known after layout, so the listener waits for a layout pass
        // before measuring the visible frame.
        imgMain.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // state_height is set back to 0 at the end of the block, so this branch
                        // runs on every layout pass and re-sends the size each time.
                        if (state_height == 0) {
                            // 获取状况栏高度
                            Rect frame = new Rect();
                            getWindow().getDecorView()
                                    .getWindowVisibleDisplayFrame(frame);
                            state_height = frame.top;
                            // The view gets the height below the status bar. For example, 1920
                            // minus a 72-pixel bar gives 1848.
                            imgMain.setScreen_H(mScreenHeight - state_height);
                            imgMain.setScreen_W(mScreenWidth);
                            state_height = 0;
                        }
                    }
                });

        chBox = (CheckBox) findViewById(R.id.cBox);
        // An empty URL is treated as a deleted picture. The caller gets isCanle true and removes
        // the entry.
        if (StringUtils.isEmpty(imgMainUrl)) {
            CommonTools.showShortToast(this, R.string.thepicturehasbeendeleted);
            Intent intentBack = getIntent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCanle", true);
            intentBack.putExtras(bundle);
            setResult(RESULT_OK, intentBack);
            finish();
        } else {

            imageLoader.displayImage(imgMainUrl, imgMain, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // Scales the loaded bitmap to the screen width before the drag view
                            // shows it.
                            loadedImage = ImageUtils.resizeImageByWidth(loadedImage, mScreenWidth);
                            imgMain.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }
                    });
        }
    }

    @Override
    protected void initEvents() {
    }

    public void confirm(View btn) {
        returnDeleteChoice();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ImageAdActivity ignores results that are not RESULT_OK, so leaving with back keeps
            // the picture.
            setResult(RESULT_CANCELED, null);// 返回上个activity
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 判断返回的是删除还是确定操作
     */
    public void returnDeleteChoice() {
        // Reuses the launching intent as the result, so the caller also gets its own imgMainUrl
        // extra back.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // In ImageAdActivity an unchecked box makes isCanle true, which removes the picture at the
        // position it remembered.
        bundle.putBoolean("isCanle", !chBox.isChecked());  //false 确定操作 true:删除
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
