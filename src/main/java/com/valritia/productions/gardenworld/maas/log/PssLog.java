/*
 * Sends a debug string to the backend as a fire-and-forget asynchronous POST. The text goes in the
 * data form parameter to the ADDLOGDEBUG address, and the response handler does nothing on success
 * or failure.
 */
package com.valritia.productions.gardenworld.maas.log;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.loopj.android.http.RequestParams;

public class PssLog {

	public static  void  requstAddLog(String debug){
		RequestParams params=new RequestParams();
		params.add("data",debug);
		// Both callbacks are empty, so callers get no result back and a failed upload is dropped
		// without notice.
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				BaseApplication.getInstance(), new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse response) {
			}

			@Override
			public void onFailure(String error, String errMsg) {
			}
		}, false);
		// 发请求到后端服务器
		HttpClientUtil.asyncPost(PssUrlConstants.ADDLOGDEBUG,params,
				responseHandler);
	}
}
