/*
 * Popup that shows one image loaded from a URL, with a close button, over the live-stream screen.
 * The constructor stores the context and url, then initPopWindows inflates the layout, sizes the
 * window from the screen metrics, sets outside-touch dismissal and wires the image load and click
 * handlers. Tapping the image calls the listener registered with setImageOnClickListener; tapping
 * close or touching outside dismisses the window.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.utils.GlideRoundTransform;
import com.valritia.productions.gardenworld.maaslib.R;

/***
 * 直播界面图片显示窗
 */
public class DirPopWindows extends PopupWindow {
    private String url;
    private Context context;
    private View view;
    private int mHeight;
    private int mWidth;
    private ImageView image;  //图片
    private ImageView btn_no;  //取消显示
    private DirPopWindowsListener listener;  //点击图片的Listener
    public DirPopWindows(Context context, String url) {
        this.context=context;
        this.url=url;
        // This must run after context and url are stored, because initEvent reads both when it
        // starts the image load.
        initPopWindows(context);
    }
    /***
     * 初始化底部弹出窗口
     */
    public void initPopWindows(Context context){
        this.view= LayoutInflater.from(context).inflate(R.layout.item_dirpopwindows,null);
        //设置视图
        setContentView(view);
        //获取屏幕的长和宽
        getHeightAndWidth(context);
        //设置弹出窗口的宽
        setWidth(mWidth);
        //设置弹出窗口的高
        setHeight(mHeight);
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
            // Outside touches dismiss the window and are consumed. Every other event returns
            // false, so it goes on to the normal touch handling inside the popup.
            public boolean onTouch(View v, MotionEvent event) {
                //当点击其它窗口关闭popupWindow(注意：如果有它的子popupWindow,必须先关闭子poppupWindow)
                if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        initView(); //初始化界面
        initEvent(); //初始化事件
    }

    /***
     * 获得手机的高和宽
     * @param context
     */
    public void getHeightAndWidth(Context context){
        WindowManager   wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The window is 70% of screen height and 80% of screen width. For example, a 1920x1080
        // screen gives a 1344x864 window.
        mHeight = (int) (metrics.heightPixels * 0.7);
        mWidth = (int)(metrics.widthPixels*0.8);
    }
     
    /***
     * 初始化参数
     */
    public void initView(){
        image= (ImageView) view.findViewById(R.id.image);
        btn_no= (ImageView) view.findViewById(R.id.btn_no);
    }
    /***
     * 初始化事件
     */
    public void initEvent(){
        //使用glide加载网络图片
        Glide.with(context).load(""+url).transform(new GlideRoundTransform(context, 5)).placeholder(R.color.white).crossFade().into(image);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //进入直播界面
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is set only through setImageOnClickListener, so that must be called
                // before the image can be tapped.
                listener.imageOnclick();
            }
        });

    }

    /***
     * 点击图片的Listener
     * @param listener
     */
    public void setImageOnClickListener(DirPopWindowsListener listener){
        this.listener=listener;
    }
    public interface DirPopWindowsListener {
       void imageOnclick();
    }

}
