/*
 * Callback for the success, failure and progress of an execution, each reported with a message
 * string.
 */
package com.valritia.productions.gardenworld.maas.ffmpeg;

public interface CompressListener {
    void onExecSuccess(String message);

    void onExecFail(String message);

    void onExecProgress(String message);
}
