/*
 * Shows a bottom popup for signing out. The exit button dismisses the popup and then passes the
 * click to the caller's listener; cancel only dismisses.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 底部弹出的退出账号窗口：“退出账号”交给调用者的监听，“取消”关闭窗口
 */
public class ExitView extends PopupWindow {

    public ExitView(Activity context, final View.OnClickListener itemsOnClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.exit_dialog_from_settings, null);
        Button btnExit = (Button) view.findViewById(R.id.btn_exit);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the popup is already closed if the
                // listener leaves the screen.
                dismiss();
                itemsOnClick.onClick(v);
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The 0x80 alpha gives about half-opacity black, lighter than the 0xb0 used by the other
        // menus.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
