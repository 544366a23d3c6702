/*
 * Turns one OkHttp response into one call on a DisposeDataListener, always made on the main
 * thread. onResponse reads the body and any Set-Cookie header on the OkHttp thread, then posts
 * handlerResponse to a main-looper Handler. handlerResponse unwraps the PssGenericResponse
 * envelope and optionally maps its DataContent to the target class. Bodies carrying errorCode fall
 * back to plain org.json, and transport and parsing failures map to negative OkHttpException
 * codes.
 */
package com.valritia.productions.gardenworld.maas.okhttp3.response;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.okhttp3.exception.OkHttpException;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataHandler;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class CommonJsonCallback implements Callback {

	/**
	 * the logic layer exception
	 */
	private static final String ERROR_CODE = "ecode";
	/**
	 * the java layer exception, do not same to the logic error
	 */
	private static final int NETWORK_ERROR = -1; // the network relative error
	/**
	 * the java layer exception, do not same to the logic error
	 */
	private static final int JSON_ERROR = -2; // the JSON relative error
	/**
	 * the java layer exception, do not same to the logic error
	 */
	private static final int CODE_ERROR = -3;
	
	private static final int JSONCONVERSION_ERROR = -5;  //json转换对象错误
	
	private static final int OTHER_ERROR = -6;  //未知错误

	/**
	 * 将其它线程的数据转发到UI线程
	 */
	private Handler mHandler;

	private Class<?> mClass;

	private DisposeDataListener mListener;

	/**
	 * Last Set-Cookie value seen by any instance, overwritten by each later response that carries
	 * one; volatile because it is written on OkHttp worker threads and shared by all requests.
	 */
	public static volatile String cookie;

	public CommonJsonCallback(DisposeDataHandler handle) {
		this.mClass = handle.mClass;
		this.mListener = handle.mListener;
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 请求失败回调处理
	 */
	@Override
	public void onFailure(Call call, final IOException ioexception) {
		/**
		 * 此时还在非UI线程，因此要进行工作线程向UI线程信息传递
		 */
		Log.e("okHttp3", String.valueOf(ioexception.getMessage()));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onFailure(new OkHttpException(NETWORK_ERROR, "请求失败"));
			}
		});
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// string() consumes the body, so it is read once here, off the main thread, and only the
		// text is passed on.
		final String result = response.body().string();
		String setCookie = response.headers().get("Set-Cookie");
		if (setCookie != null) {
			CommonJsonCallback.cookie = setCookie;
		}
		/**
		 * 此时还在非UI线程，因此要转发
		 */
		mHandler.post(new Runnable() {														
			@Override
			public void run() {
				handlerResponse(result);
			}
		});
	}

	/**
	 * 请求成功回调处理
	 */
	private void handlerResponse(String responseObj) {
		if (responseObj == null || responseObj.toString().trim().equals("")) {
			mListener.onFailure(new OkHttpException(JSON_ERROR, "JSON数据返回为空"));
			return;
		}
		// Set just before the listener is invoked, so an exception thrown by the listener itself
		// is rethrown rather than treated as a parse failure that would call the listener again.
		boolean delivered = false;
		try {
			Log.e("qqqqqqqqqqqqqqq", "qqqqqqqqqq"+responseObj );
			PssGenericResponse pssGernericResponse = JSON.parseObject(responseObj.toString(), PssGenericResponse.class);
			if (pssGernericResponse.getDataType() == null) {
				// 没有DataType的应答（如摄像头服务的{"errorCode":...}）交给下面按errorCode处理
				throw new JSONException("DataType为空");
			}
			if (pssGernericResponse.getDataType() != GenericIoDataType.EXCEPTION) {
				if (mClass == null) {
					delivered = true;
					mListener.onSuccess(pssGernericResponse.getDataContent());
				} else {
					// With a target class, DataContent is parsed a second time into that type; a
					// null result becomes JSONCONVERSION_ERROR instead of onSuccess(null).
					Object obj = JSONObject.parseObject(pssGernericResponse.getDataContent(), mClass);
					delivered = true;
					if (obj != null) {
						mListener.onSuccess(obj);
					} else {
						mListener.onFailure(new OkHttpException(JSONCONVERSION_ERROR, "JSON转换对象错误"));
					}
				}
			} else {
				// 中间请求CODE有错误信息
				delivered = true;
				mListener.onFailure(new OkHttpException(CODE_ERROR, "JSON数据中DataType值返回错误"));
			}
		} catch (Exception e) {
			if (delivered) {
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw new RuntimeException(e);
			}

			// If the text the envelope parse rejected is a JSON object with errorCode, onSuccess
			// gets the org.json.JSONObject itself, so listeners can receive that type as well as
			// DataContent.
			try {
				org.json.JSONObject inter = new org.json.JSONObject(responseObj);
				if (inter.has("errorCode")){
					mListener.onSuccess(inter);
					return;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				mListener.onFailure(new OkHttpException(OTHER_ERROR, "未知错误"));
				return;
			}

			mListener.onFailure(new OkHttpException(OTHER_ERROR, "未知错误"));
		}
	}
}
