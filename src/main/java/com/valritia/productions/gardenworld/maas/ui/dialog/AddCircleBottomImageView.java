/*
 * Bottom popup with three buttons, built from the add_circlebottom_image_setting layout: pick from
 * album, take a photo, and cancel. The album and camera buttons pass the click to the caller's
 * listener and then dismiss the window; cancel only dismisses it. The window spans the full screen
 * width, takes focus and sits on a translucent dark backdrop.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maaslib.R;

/***
 * 添加圈子选择打开方式底部窗口
 */
public class AddCircleBottomImageView extends PopupWindow {
    private Button btn_cancel, btn_photo, btn_cameia;
    private View mMenuView;

    public AddCircleBottomImageView(Activity context, View.OnClickListener itemsOnClick, boolean mode) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.add_circlebottom_image_setting, null);
        btn_photo = (Button) mMenuView.findViewById(R.id.btn_photo);
        btn_cameia = (Button) mMenuView.findViewById(R.id.btn_cameia);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //从相册选取
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener receives the clicked button itself, so it tells album from
                // camera by the view's id. The same listener serves both buttons.
                itemsOnClick.onClick(v);
                dismiss();
            }
        });
        //拍照
        btn_cameia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemsOnClick.onClick(v);
                dismiss();
            }
        });
        this.setContentView(mMenuView);
        //设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Black at alpha 0xb0 dims everything the full-width window covers outside the button
        // panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置背景层
        this.setBackgroundDrawable(dw);
        //设置点击事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lifted above the top edge of pop_layout, on the dimmed area, closes the
                // window. Returning true consumes every touch on the root view, including those on
                // the panel's background.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}
