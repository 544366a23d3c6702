/*
 * Pairs a listener with the target class for parsing; a null class means the listener gets the raw
 * data.
 */
package com.valritia.productions.gardenworld.maas.okhttp3.listener;

/**
 * 回调和目标类：目标类为 null 时回调收到原始数据
 */
public class DisposeDataHandler {

    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandler(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
