/*
 * MeObject for the "_User" table that records the package, device model, OS release and
 * manufacturer on construction, and logs in by posting its pending changes, plus the username, to
 * the user loginWithoutPwd path.
 */
package com.obbelix.me;

import android.os.Build;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MeUser extends MeObject {

	public MeUser() {
		super("_User");
		setDeviceInfo();
	}

	// 设备信息
	private void setDeviceInfo() {
		// Needs MeClient.init to have set context first; with no objectId yet, these values go to
		// the top level of pendingOps.
		a("package", (Object) MeClient.context.getPackageName());
		a("device", (Object) ("Android " + Build.MODEL));
		a("system", (Object) Build.VERSION.RELEASE);
		a("manufacturer", (Object) Build.MANUFACTURER);
	}

	public void loginWithUsername(String userName, final LoginCallback lc) {
		a("username", (Object) userName);

		String path = MeClient.getUserUrl() + "loginWithoutPwd";
		LoginResponseHandler mRspHandler = new LoginResponseHandler(this, lc);
		StringEntity se;
		try {
			se = new StringEntity(pendingOps.a(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (lc != null)
				lc.onError(MeError.ENCODING_ERROR);
			return;
		}
		MeClient.post(path, se, mRspHandler);
	}
}
