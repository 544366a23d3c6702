/*
 * Ordered request parameters: null keys or values are dropped without notice, and a repeated key
 * replaces the earlier value in its original position.
 */
package com.valritia.productions.gardenworld.maas.okhttp3.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class RequestParams {

    public final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
