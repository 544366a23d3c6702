/*
 * Callback that DeleteDialog invokes with true when the user confirms.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

/**
 * 删除对话框的回调：点确定时以 true 调用
 */
public interface DeleteDialogInterface {
    void success(Boolean b);
}
