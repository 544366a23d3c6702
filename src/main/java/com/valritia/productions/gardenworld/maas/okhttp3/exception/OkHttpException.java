/*
 * Checked exception carrying a numeric error code and a message for a failed request; the message
 * is kept in its own field and is not passed to Exception.
 */
package com.valritia.productions.gardenworld.maas.okhttp3.exception;

/**
 * 请求失败的错误码和错误信息
 */
public class OkHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private int ecode;
    private String emsg;

    public OkHttpException(int ecode, String emsg) {
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public String getEmsg() {
        return emsg;
    }
}
