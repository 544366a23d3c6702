/*
 * Signs content with an RSA private key given as Base64 PKCS8 text, hashing the UTF-8 bytes with
 * SHA-1, and returns the signature as unwrapped Base64.
 */
package com.valritia.productions.gardenworld.maas.pay;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单签名：用 PKCS8 格式（Base64）的商户私钥做 SHA1withRSA 签名，结果为 Base64 文本
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("SignUtils", String.valueOf(e.getMessage()));
			return "";
		}
	}
}
