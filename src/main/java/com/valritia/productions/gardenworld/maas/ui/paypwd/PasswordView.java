/*
 * Builds a pay-password pad entirely in code: a top bar with a close image and a title, a row of
 * six boxes, and a keypad of four rows by three keys. Every key press goes through press, which
 * either appends a digit and marks the next box or deletes the last digit. When the sixth digit
 * lands, press calls the listener set with setOnFinishInput. Callers read the result with
 * getStrPassword, reset it with clean, and attach their own close handling to getCancelImageView.
 */
package com.valritia.productions.gardenworld.maas.ui.paypwd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 支付密码输入框：六个密码位和一个数字键盘。输入满六位时回调 OnPasswordInputFinish，
 * 左上角的关闭按钮由调用者设置点击事件。
 */
public class PasswordView extends LinearLayout {

    private static final int LENGTH = 6;
    private final TextView[] boxes = new TextView[LENGTH];
    private final ImageView cancelImageView;
    private final StringBuilder password = new StringBuilder();
    private OnPasswordInputFinish onFinishInput;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        cancelImageView = new ImageView(context);
        cancelImageView.setImageResource(R.drawable.paypwd_close);
        top.addView(cancelImageView, new LayoutParams(dp(40), dp(40)));
        TextView title = new TextView(context);
        title.setText(R.string.paypwd_title);
        title.setGravity(Gravity.CENTER);
        top.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(top);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setBackgroundResource(R.drawable.paypwd_box);
            row.addView(boxes[i], new LayoutParams(dp(40), dp(40)));
        }
        addView(row);

        // Twelve labels fill four rows of three. The empty label is a disabled spacer under 7, and
        // 0 sits between it and the delete key.
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", context.getString(R.string.paypwd_delete)};
        LinearLayout keys = null;
        for (int i = 0; i < labels.length; i++) {
            if (i % 3 == 0) {
                keys = new LinearLayout(context);
                addView(keys);
            }
            final String label = labels[i];
            Button key = new Button(context);
            key.setText(label);
            key.setEnabled(label.length() > 0);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(label);
                }
            });
            keys.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void press(String label) {
        // Any label that is not a single digit is treated as the delete key.
        if (label.length() == 1 && Character.isDigit(label.charAt(0))) {
            // Digits pressed after six are ignored, so the password never grows past LENGTH.
            if (password.length() < LENGTH) {
                password.append(label);
                // The box index is the new length minus one. After "12", box 1 receives the dot.
                boxes[password.length() - 1].setText("●");
                // The listener fires on each step up to six. Deleting and re-entering the last
                // digit fires it again.
                if (password.length() == LENGTH && onFinishInput != null) {
                    onFinishInput.inputFinish();
                }
            }
        } else if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            // After deleting, the length equals the index of the box just vacated. Going from 3
            // digits to 2 clears box 2.
            boxes[password.length()].setText("");
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates. At density 2.0, 40 dp becomes 80 px, and at 1.5 it
        // becomes 60 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
        this.onFinishInput = onFinishInput;
    }

    public ImageView getCancelImageView() {
        return cancelImageView;
    }

    /** 已输入的密码 */
    public String getStrPassword() {
        return password.toString();
    }

    /** 清空已输入的密码 */
    public void clean() {
        password.setLength(0);
        for (TextView box : boxes) {
            box.setText("");
        }
    }
}
