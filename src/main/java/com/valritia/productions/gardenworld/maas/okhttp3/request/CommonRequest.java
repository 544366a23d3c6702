/*
 * Builds OkHttp requests from RequestParams. POST sends the entries as a form body, GET appends
 * them as query parameters in insertion order, and the cookie variant adds the Cookie header saved
 * in CommonJsonCallback.
 */
package com.valritia.productions.gardenworld.maas.okhttp3.request;

import com.valritia.productions.gardenworld.maas.okhttp3.response.CommonJsonCallback;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 生成 POST、GET 请求
 */
public class CommonRequest {

    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    public static Request createGetRequest(String url, RequestParams params) {
        return new Request.Builder().url(withQuery(url, params)).get().build();
    }

    /** 带上次响应的 Cookie */
    public static Request createCookieGetRequest(String url, RequestParams params) {
        Request.Builder builder = new Request.Builder().url(withQuery(url, params)).get();
        // No header is added until a response has stored a cookie.
        if (CommonJsonCallback.cookie != null) {
            builder.header("Cookie", CommonJsonCallback.cookie);
        }
        return builder.build();
    }

    private static HttpUrl withQuery(String url, RequestParams params) {
        // HttpUrl.parse returns null for a malformed URL, so a bad url ends in a
        // NullPointerException here.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            // addQueryParameter encodes keys and values, so callers pass them unencoded.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
