/*
 * Converts text to and from Base64 through its UTF-8 bytes.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * UTF-8 文字的 Base64 编码和解码
 */
public class Base64Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        // NO_WRAP keeps the result on one line, with no line breaks inserted.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * 标准 Base64，可以带换行
     */
    public static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), UTF_8);
    }
}
