/*
 * Adapts loopj's AsyncHttpResponseHandler to a LoadDatahandler. It can show a cancellable loading
 * dialog and turns each reply into one success or failure callback. A 200 body is parsed as a
 * PssGenericResponse: an EXCEPTION type becomes onFailure with the server's error id and message,
 * any other type goes to onSuccess. A 401 becomes "401", and a 403 or a transport error becomes
 * "404".
 */
package com.valritia.productions.gardenworld.maas.common;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 *
 * 设置解析服务器端返回JSON数据，并对相关数据封装成对象
 */

public class GenericResponseHandler extends AsyncHttpResponseHandler{

	private static final String Tag = "GenericResponseHandler";

	private Context context;
	private LoadDatahandler mHandler;

	/**
	 * loopj passes its answers to a handler only through a weak reference, so each handler is held
	 * here from its creation until it finishes.
	 */
	private static final Set<GenericResponseHandler> running = Collections.synchronizedSet(new HashSet<GenericResponseHandler>());

	private FlippingLoadingDialog mLoadingDialog = null;
	private boolean isLoading = false;

	public GenericResponseHandler(Context context ,LoadDatahandler mHandler){
		this.context = context;
		this.mHandler = mHandler;
		// Registered here and removed only in onFinish; a handler that never reaches onFinish
		// stays in the set.
		running.add(this);
	}

	public GenericResponseHandler(Context context ,LoadDatahandler mHandler , boolean isLoading){
		this.context = context;
		this.mHandler = mHandler;
		this.isLoading = isLoading;
		running.add(this);
	}

	@Override
	public void onStart() {
		if(isLoading){
			// The dialog is built on each onStart with the given context. Cancelling it cancels
			// every request tied to the application context, not only this one.
			CancleRegeistChangeListener cl = new CancleRegeistChangeListener();
			mLoadingDialog = new FlippingLoadingDialog(context, "数据处理中.\t.\t.");
			mLoadingDialog.setOnCancelListener(cl);
			mLoadingDialog.show();
		}
		super.onStart();
		mHandler.onStart();
	}

	private class CancleRegeistChangeListener implements DialogInterface.OnCancelListener{

		@Override
		public void onCancel(DialogInterface dialog) {
			HttpClientUtil.cancelAsyncRequests(true);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.e(Tag, error.getMessage() + "\n" + content);
		// Transport-level failures are always reported with id "404" and a fixed message, whatever
		// the error was.
		String errorId = "404";
		mHandler.onFailure(errorId,"请求失败，请稍后重试");
	}



	@Override
	public void onFinish() {
		// Removed first, so the handler is released even if a later callback throws.
		running.remove(this);
		super.onFinish();
		mHandler.onFinish();
		// Dismissed only when this handler created the dialog and it is still showing.
		if(isLoading && mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		try{
			switch (statusCode) {
				case 200:
					try {
						PssGenericResponse response = JSON.parseObject(content,
								PssGenericResponse.class);
						if (response.getDataType() == GenericIoDataType.EXCEPTION) {
							Map<String, Object> errorMessage = (Map<String, Object>) response.getConcreteDataObject();
							// If neither key is present, no callback is made for this reply. If
							// "errorId" is present but "detailMsg" is missing, toString throws and
							// the catch below reports "404".
							if(errorMessage.containsKey("errorId")){
								onFailure(errorMessage.get("errorId").toString(),errorMessage.get("detailMsg").toString());
							}else if(errorMessage.containsKey("ID")){
								onFailure(errorMessage.get("ID").toString(),errorMessage.get("MESSAGE").toString());
							}
						}else{
							mHandler.onSuccess(response);
						}
						Log.i(Tag, "返回的内容" + content);
					} catch (Exception e) {
						// A parse error is logged and reported to the caller as a failure.
						Log.i(Tag, "错误信息->" + e.getMessage());
						onFailure("404", "请求失败，请稍后重试");
					}
					break;
				case 401:
					try{
						String errorId = "401";
						onFailure(errorId,"没有登录");
					}catch(Exception e){
						Log.i(Tag, "错误信息->" + e.getMessage());
					}
					break;
				// A 403 is passed on as "404" with an empty message; status codes not listed
				// produce no callback.
				case 403:
					try{
						String errorId = "404";
						onFailure(errorId,"");
					}catch(Exception e){
						Log.i(Tag, "错误信息->" + e.getMessage());
					}
					break;
				default:
					break;
			}
		}
		catch(Exception e){
			Log.i(Tag, "错误信息->" + e.getMessage());
		}
	}

	/**
	 * Separate from loopj's onFailure(Throwable, String); it forwards the app-level id and message
	 * directly to the LoadDatahandler.
	 */
	public void onFailure(String errorId, String msg) {
		mHandler.onFailure(errorId,msg);
	}

}
