/*
 * Sends requests asynchronously through one shared OkHttp client with 30-second connect and read
 * timeouts. Callers get the Call back so they can cancel it, and the callback runs on OkHttp's
 * worker threads.
 */
package com.valritia.productions.gardenworld.maas.okhttp3;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 共用的 OkHttpClient，异步发送请求
 */
public class CommonOkHttpClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static Call sendRequest(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
