/*
 * Builds and shows a payment-method dialog from the dialog_payment_layout layout, with two payment
 * choices and a cancel entry. The two short overloads fill in defaults and delegate to the full
 * getDialog. The full method wires the handlers, places and sizes the window, shows the dialog and
 * returns it.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

//dialog的工具类
public class PaymentUtilsDialog {
    private static int GRAVITY_POSITION = Gravity.BOTTOM;
    private static int Width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static int hight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static Dialog getDialog(Context context,PaymentListener listener){
        // Defaults are bottom gravity, window animation 0 (none set) and a wrap-content width and
        // height.
        return getDialog(context,GRAVITY_POSITION,0,hight,Width,listener);
    }

    /**
     * The int given here is passed on as the window animation style, not as a position or margin.
     */
    public static Dialog getDialog(Context context,int bottom,PaymentListener listener){
        return getDialog(context,GRAVITY_POSITION,bottom,hight,Width,listener);
    }


    /**
     * position is a Gravity value and animation is a style resource for setWindowAnimations. Width
     * and hight are layout sizes, passed to setLayout in width-then-height order.
     */
    public static Dialog getDialog(Context context, int position, int animation, int hight,int Width, final PaymentListener listener) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        View view = View.inflate(context, R.layout.dialog_payment_layout, null);
        TextView alipay = (TextView) view.findViewById(R.id.alipay);
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The dialog is dismissed before the callback runs, so the listener always finds
                 // it closed.
                 dialog.dismiss();
                 listener.alipayClick();
            }
        });
        TextView wechatpay = (TextView) view.findViewById(R.id.wechatpay);
        wechatpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.wechatpayClick();

            }
        });
        TextView calcel = (TextView) view.findViewById(R.id.calcel);
        calcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(animation);
        dialogWindow.setGravity(position);
        dialogWindow.setLayout(Width, hight);
        dialog.show();
        // The dialog is returned already showing, so a caller can keep it and dismiss it later.
        return dialog;
    }
    public interface PaymentListener{

       void  alipayClick();
       void wechatpayClick();
    }
}
