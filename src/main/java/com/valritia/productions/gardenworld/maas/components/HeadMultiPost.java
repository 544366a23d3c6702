/*
 * Uploads an avatar with the HEAD file base URL and reports the result through arg1 rather than
 * what: arg1=2 carries the stored file name on success, and arg1=0 means the upload failed.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 头像 Post上传文件
 * 
 */
public class HeadMultiPost extends AbstractHttpMultipartPost {
	private Handler mHandler;

	public HeadMultiPost(ArrayList<String> filePaths, Map<String, Object> dataMap,
			Handler mHandler) {
		super(filePaths,CommonEnumConstants.FileBaseUrlEnum.HEAD);
		super.dataMap = dataMap;
		this.mHandler = mHandler;
	}

	/**
	 * Post处理成功返回 产生文件名称
	 */
	@Override
	public void onPostExecuteSuccess(String result) {
		String imgUrl = "";
		if (!StringUtils.isEmpty(result)) {
			// Keeps the last element, so ["h1.jpg","h2.jpg"] gives h2.jpg; an empty array still
			// reports arg1=2 with an empty string, while an empty result string sends nothing.
			for (Iterator<?> iter = JSON.parseArray(result).iterator(); iter.hasNext();) {
				String element = (String) iter.next();
				imgUrl = element;
			}
			updateHeadForPss((String) dataMap.get("s_id"), imgUrl);
		}
	}

	public void updateHeadForPss(String uid, String photo) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = photo;
		mHandler.sendMessage(msg);
	}

	/**
	 * Post处理失败返回
	 */
	@Override
	public void onPostExecutefiled() {
		Message m = new Message();
		m.arg1 = 0;
		mHandler.sendMessage(m);
	}
	@Override
	public void afterFinishUp(String s) {
	}
}
