/*
 * Upload options popup built from the news_popwindows layout, with video, live-video and cancel
 * buttons. The constructor calls initView, which sizes the window to 40% of the screen height at
 * full width, sets outside-touch dismissal and wires the buttons through initEvent. Video and
 * live-video taps go to the NewsPopWindowss listener registered with setOnClickListener; cancel
 * and outside touches dismiss the window.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maaslib.R;

/***
 * 上传选项的弹出框
 */
public class NewsPopWindows extends PopupWindow {
    private View view;
    private Button btn_video;
    private Button btn_livevideo;
    private Button btn_cancel;
    private int mHeight;
    private int mWidth;
    private NewsPopWindows.NewsPopWindowss Listener;
    public NewsPopWindows(Context context) {
      initView(context);
    }
    public  void initView(Context context ){
        // Sizes must be computed before setHeight and setWidth read mHeight and mWidth.
        getHeightAndWidth(context);
        view = LayoutInflater.from(context).inflate(R.layout.news_popwindows, null);
        setContentView(view);
        setHeight(mHeight);
        setWidth(mWidth) ;
        btn_video=(Button)view.findViewById(R.id.btn_video);
        btn_livevideo=(Button)view.findViewById(R.id.btn_livevideo);
        btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
        //设置窗口可以获取焦点
        setFocusable(true);
        //设置窗口外部可以点击
        setOutsideTouchable(true);
        //设置窗口可以触摸
        setTouchable(true);
        //设置背景为空，点击窗口外dismiss,若不设置，窗口外不会dismiss
        setBackgroundDrawable(new BitmapDrawable());
        //设置点击监听事件(如果需要实现此功能需要设置setBackgroundDrawable否则失效，不过将 new BitmapDrawable()改变成透明的颜色即可)
        setTouchInterceptor(new View.OnTouchListener() {
            // Outside touches dismiss and are consumed. Other events return false and reach the
            // buttons.
            public boolean onTouch(View v, MotionEvent event) {
                //当点击其它窗口关闭popupWindow(注意：如果有它的子popupWindow,必须先关闭子poppupWindow)
                if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        //初始化事件
        initEvent();
    }

    /***
     *使手机长和宽
     * @param context
     */
    private void getHeightAndWidth(Context context) {
        WindowManager   wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, a 1920x1080 screen gives a window 768 pixels high and 1080 pixels wide.
        mHeight = (int) (metrics.heightPixels * 0.4);
        mWidth = metrics.widthPixels;
    }
    /***
     * 宣发，点击，退出，按钮处理事件
     */
    public void initEvent(){
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option taps leave the window open; the listener or the user closes it.
                Listener.ClickBtn_video();
            }
        });
        btn_livevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener.ClickbBtn_livevideo();


            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * This must be called before the video or live-video button is tapped, because their handlers
     * call the listener directly.
     */
    public  void setOnClickListener(NewsPopWindowss Listener){

        this.Listener=Listener;

    }
    public interface NewsPopWindowss {
        void ClickBtn_video();
        void ClickbBtn_livevideo();
       void ClickBtn_cancel();
    }
}
