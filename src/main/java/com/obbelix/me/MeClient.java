/*
 * Static HTTP access point for the cloud API. init builds one sync and one async client, stores
 * the context and app credentials, and gives both clients the same JSON content type and app id
 * and key header pairs. It must run before post, put or getDeviceId, whose null fields would
 * otherwise throw. post and put pick a client by useSyncClient, and the URL helpers append paths
 * to the base URL and version.
 */
package com.obbelix.me;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.b.a.a.h;
import com.b.a.a.q;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;

public class MeClient {
	private static String BASE_URL = "https://api.service.example/";
	private static String API_VERSION = "1.0";

	/**
	 * Read on every post and put call, so changing it switches the client for later requests.
	 */
	public static boolean useSyncClient = true;
	public static com.b.a.a.b syncClient;
	public static q asyncClient;

	public static Context context;
	protected static String appId;
	protected static String appKey;

	/**
	 * Base URL, version and a slash; getClassesUrl and getUserUrl append their own segment, giving
	 * the base followed by "1.0/classes/" or "1.0/user/".
	 */
	public static String getApiUrl() {
		return BASE_URL + API_VERSION + "/";
	}

	public static void init(android.content.Context context, String appId,
			String appKey) {
		syncClient = new com.b.a.a.b();
		asyncClient = new q();

		MeClient.context = context;
		MeClient.appId = appId;
		MeClient.appKey = appKey;

		syncClient.a("Content-Type", "application/json");
		syncClient.a("X-MeCloud-AppID", appId);
		syncClient.a("X-MeCloud-AppKey", appKey);
		syncClient.a(true);

		asyncClient.a("Content-Type", "application/json");
		asyncClient.a("X-MeCloud-AppID", appId);
		asyncClient.a("X-MeCloud-AppKey", appKey);
		asyncClient.a(true);
	}

	public static void post(String urlString,
			HttpEntity requestEntity, h res) {
		if (useSyncClient)
			syncClient.a((android.content.Context) null, urlString,
					requestEntity, "application/json", res);
		else
			asyncClient.a((android.content.Context) null, urlString,
					requestEntity, "application/json", res);
	}

	public static String getClassesUrl() {
		return getApiUrl() + "classes/";
	}

	public static void put(String urlString,
			HttpEntity requestEntity, h res) {
		if (useSyncClient)
			syncClient.b((android.content.Context) null, urlString,
					requestEntity, "application/json", res);
		else
			asyncClient.b((android.content.Context) null, urlString,
					requestEntity, "application/json", res);
	}

	public static String getUserUrl() {
		return getApiUrl() + "user/";
	}

	/**
	 * Cached after the first getDeviceId call for the rest of the process, so later calls ignore
	 * any change to the inputs.
	 */
	private static String deviceId = null;

	public static String getDeviceId() {
		if (deviceId != null)
			return deviceId;

		String serial = android.os.Build.SERIAL;
		// "35" followed by 13 digits, one per build field, each being that field's length mod 10;
		// a field 12 characters long adds the digit 2.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
		String androidId = Settings.Secure.getString(MeClient.context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String dId = serial + m_szDevIDShort + androidId;

		MessageDigest localMessageDigest = null;
		try {
			localMessageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		localMessageDigest.update(dId.getBytes(), 0, dId.length());
		byte[] arrayOfByte = localMessageDigest.digest();
		String result = new String();
		// Each byte is masked to 0..255 and zero-padded to two hex digits, so byte 10 gives "0a",
		// and the 16-byte digest gives 32 characters, uppercased below.
		for (int i = 0; i < arrayOfByte.length; i++) {
			int temp = arrayOfByte[i] & 0xFF;
			if (temp <= 15)
				result += "0";

			result += Integer.toHexString(temp);
		}
		deviceId = result.toUpperCase();
		return deviceId;
	}
}
