/*
 * Callback base for GenericResponseHandler: the start, finish and cache hooks default to doing
 * nothing, while success and failure must be implemented.
 */
package com.valritia.productions.gardenworld.maas.common;

import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;

/**
 *
 * 返回当前回调方法
 */
public abstract class LoadDatahandler {

	public void onStart(){

	}

	public void onFinish(){

	}

	public void onLoadCaches(String response){

	}

	public abstract void onSuccess(PssGenericResponse response);

	public abstract void onFailure(String errorId, String errorMessage);
}
