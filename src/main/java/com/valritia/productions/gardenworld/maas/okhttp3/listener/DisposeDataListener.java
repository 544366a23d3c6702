/*
 * Callback pair that receives either the result or the failure reason of one request.
 */
package com.valritia.productions.gardenworld.maas.okhttp3.listener;

public interface DisposeDataListener {

    /**
     * 请求成功回调事件处理
     */
    void onSuccess(Object responseObj);

    /**
     * 请求失败回调事件处理
     */
    void onFailure(Object reasonObj);
}
