/*
 * Confirmation dialog fragment for deletes. The confirm button passes true to the listener set
 * with delete, and the cancel button dismisses the dialog. Confirming does not dismiss it, so
 * whoever handles the callback has to call dismiss.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 删除确认对话框：确定时交给 delete 设下的回调（由调用方在删除完成后关闭），取消时直接关闭
 */
public class DeleteDialog extends DialogFragment {

    private DeleteDialogInterface listener;

    public static DeleteDialog newInstance() {
        return new DeleteDialog();
    }

    public void delete(DeleteDialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete, container, false);
        view.findViewById(R.id.btnDeleteOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener was set, confirming does nothing and the dialog stays open.
                if (listener != null) {
                    listener.success(true);
                }
            }
        });
        view.findViewById(R.id.btnDeleteCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
