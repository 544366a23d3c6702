/*
 * Base screen whose subclasses pass their layout id to the constructor. onCreate registers the
 * activity with AppManager, applies the saved language, measures the screen and prepares the
 * loading dialog, the image loader and three default-image option sets. It then sets the layout
 * and calls initActivity, initViews and initEvents, in that order. Background tasks started
 * through putAsyncTask are kept so that onDestroy can cancel them. onDestroy also closes both
 * dialogs and unregisters the activity. The flipping loading dialog is built in onCreate, while
 * the ProgressDialog is built on first use.
 */
package com.valritia.productions.gardenworld.maas.ui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.SharedPreferencesConstants;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 界面基类：构造时给出布局，创建时依次调用 initActivity、initViews、initEvents
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final int layoutId;
    protected BaseApplication baseApplication;
    protected FlippingLoadingDialog mLoadingDialog;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected ImageLoader imageLoader;
    /** 图片、头像和菜品图片的显示方式：加载中、无图和出错时显示各自的默认图 */
    protected DisplayImageOptions options;
    protected DisplayImageOptions headOptions;
    protected DisplayImageOptions foodOptions;
    private ProgressDialog mProgressDialog;
    private final List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<AsyncTask<?, ?, ?>>();

    public BaseActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseApplication = (BaseApplication) getApplication();
        AppManager.getInstance().addActivity(this);
        // 切换语言选定的语言："zh" 中文，"kk" 哈萨克语，"uu" 维吾尔语
        String language = new SharedPreferencesUtil(this).getValue(SharedPreferencesConstants.LANGUAGE, "zh");
        Configuration config = getResources().getConfiguration();
        // "kk" selects the kk locale and "uu" selects ug. Anything else, including the default
        // "zh", selects simplified Chinese. This runs before setContentView and before the loading
        // dialog reads its string, so both come out in the chosen language.
        config.locale = "kk".equals(language) ? new Locale("kk") : "uu".equals(language) ? new Locale("ug") : Locale.SIMPLIFIED_CHINESE;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mLoadingDialog = new FlippingLoadingDialog(this, getString(R.string.dataprocessing) + ".\t.\t.");
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton. The first activity to reach this line
        // configures it, and later activities reuse that configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        options = displayOptions(R.drawable.default_image);
        headOptions = displayOptions(R.drawable.default_head);
        foodOptions = displayOptions(R.drawable.default_food);
        // Every field above is ready before the subclass hooks run. The layout is set first so
        // that findViewById inside initViews finds its views.
        setContentView(layoutId);
        initActivity();
        initViews();
        initEvents();
    }

    private static DisplayImageOptions displayOptions(int defaultImage) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    protected void initActivity() {
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt a running task. Only tasks started through putAsyncTask are
        // in this list, and cancelling one that has already finished has no effect.
        for (AsyncTask<?, ?, ?> task : asyncTasks) {
            task.cancel(true);
        }
        asyncTasks.clear();
        // The dialog dismissed here is whichever one mLoadingDialog currently holds.
        // showLoadingDialog(String) dismisses each earlier instance when it swaps in a new one.
        dismissLoadingDialog();
        dismissProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 执行并登记后台任务，界面销毁时取消 */
    @SafeVarargs
    public final <P> void putAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // AsyncTask.execute throws IllegalStateException for a task that was already executed, so
        // each call needs a fresh task object.
        asyncTasks.add(task);
        task.execute(params);
    }

    public void showLoadingDialog() {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void showLoadingDialog(String text) {
        // The old dialog is closed before the reference is replaced, so it is not left showing
        // with nothing able to dismiss it.
        dismissLoadingDialog();
        mLoadingDialog = new FlippingLoadingDialog(this, text);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected boolean isShowingLoadingDialog() {
        return mLoadingDialog.isShowing();
    }

    protected void showProgressDialog() {
        showProgressDialog(getString(R.string.dataprocessing));
    }

    protected void showProgressDialog(String message) {
        // One ProgressDialog is reused. Its message is updated even when it is already showing, so
        // a second call only changes the text.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public int getmScreenWidth() {
        return mScreenWidth;
    }

    public int getmScreenHeight() {
        return mScreenHeight;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** 标题栏返回按钮 */
    public void onBackBtn(View view) {
        finish();
    }
}
