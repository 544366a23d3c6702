/*
 * Describes one local video for display: its file name, a path that may point at the thumbnail
 * instead of the video, the path used for playback, and an optional decoded thumbnail bitmap.
 */
package com.valritia.productions.gardenworld.maas.entity;

import android.graphics.Bitmap;

/**
 * 本地视频：文件名、路径（或缩略图路径）、播放路径、缩略图
 */
public class VideoInfo {
    private String displayName;
    private String path;
    private String playPath;
    /**
     * The thumbnail is kept in memory with the object and may be null when none was decoded.
     */
    private Bitmap bitmap;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPlayPath() {
        return playPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
