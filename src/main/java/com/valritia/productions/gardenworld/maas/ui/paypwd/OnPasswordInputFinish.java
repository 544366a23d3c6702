/*
 * Called by PasswordView once the sixth digit is entered. The digits can then be read with
 * getStrPassword.
 */
package com.valritia.productions.gardenworld.maas.ui.paypwd;

/**
 * 支付密码输入满六位时回调
 */
public interface OnPasswordInputFinish {

    void inputFinish();
}
