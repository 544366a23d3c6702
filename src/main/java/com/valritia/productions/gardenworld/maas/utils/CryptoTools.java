/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters.
 */
package com.valritia.productions.gardenworld.maas.utils;

import java.security.MessageDigest;

/**
 * 密码编码：登录和修改密码时只发送编码后的密码（MD5，小写十六进制）
 */
public class CryptoTools {

    public static String encode(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns byte -1 into 255, which prints as "ff". Zero-padding keeps every byte
            // at two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
