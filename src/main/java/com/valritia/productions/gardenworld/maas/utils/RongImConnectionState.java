/*
 * Listens for RongIM connection status changes. Each change is stored in a field and logged,
 * tagged with the app's package name.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.util.Log;

import io.rong.imlib.RongIMClient;

/**
 * 融云连接状态的监听：记下并输出最新的连接状态
 */
public class RongImConnectionState implements RongIMClient.ConnectionStatusListener {

    private static final String TAG = "RongImConnectionState";
    private final Context context;
    private ConnectionStatus status;

    public RongImConnectionState(Context context) {
        this.context = context;
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        // status is private and set only here, so it holds the last reported value or null before
        // any change.
        this.status = status;
        Log.i(TAG, context.getPackageName() + " rong connection: " + status);
    }
}
