/*
 * Dialog whose content and placement come from a supplied adapter. setAdapter asks the adapter for
 * a view and a Gravity value, applies them with a wrap-content window size, and shows the dialog
 * straight away. The dialog therefore needs no separate show call.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valritia.productions.gardenworld.maaslib.R;

/***
 * 上传菜谱选择上传类型
 */
public class ChooseRecipesDialog extends Dialog {
    private ChooseRecipesDialogAdapter chooseRecipesDialogAdapter;

    public ChooseRecipesDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ChooseRecipesDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.DialogTheme);
    }

    public void setAdapter(ChooseRecipesDialogAdapter dialogAdapter) {
        this.chooseRecipesDialogAdapter = dialogAdapter;
        setContentView(chooseRecipesDialogAdapter.getView(getContext()));
        Window window = getWindow();
        window.setGravity(chooseRecipesDialogAdapter.getGravity());
        //必须设置宽高
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    /**
     * Subclasses build the content view from the dialog's context and return a Gravity constant
     * that places the window.
     */
    public static abstract class ChooseRecipesDialogAdapter {
        public abstract View getView(Context context);

        public abstract int getGravity();
    }

}
