/*
 * Hands out unique file Uris for camera shots and turns such a Uri back into a file path.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.net.Uri;

import com.valritia.productions.gardenworld.maas.config.Constants;

import java.io.File;
import java.util.UUID;

/**
 * 拍照和裁剪头像用的文件。
 */
public class FileUtl {

	/**
	 * @return 相机目录下一个新的 jpg 文件
	 */
	public static Uri getOutputMediaFileUri() {
		File dir = new File(Constants.CAMERAIMG);
		dir.mkdirs();
		// A random UUID name keeps each shot from overwriting an earlier one.
		return Uri.fromFile(new File(dir, UUID.randomUUID().toString() + ".jpg"));
	}

	/**
	 * @return getOutputMediaFileUri 给出的文件的路径
	 */
	public static String getFilePathByUri(Uri uri) {
		// For a file Uri, the path part is the file's path.
		return uri.getPath();
	}
}
