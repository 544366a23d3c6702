/*
 * Callback reporting that a load succeeded, or that it failed with an info string.
 */
package com.valritia.productions.gardenworld.maas.ffmpeg;

public interface InitListener {
    void onLoadSuccess();

    void onLoadFail(String info);
}
