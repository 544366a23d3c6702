/*
 * Uploads message attachments with the IMMESSAGE file base URL and sorts the returned names into
 * one mp3 and a comma-joined image list. These are sent as a map with arg1=3, while arg1=0 reports
 * an empty response or a failed upload.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件上传
 *
 */
@SuppressWarnings("unused")
public class HomeWorkMultiPost extends AbstractHttpMultipartPost {
	private Handler mHandler;

	/**
	 * @note 构造函数
	 * @param filePaths
	 * 		发布文件列表
	 * @param dataMap
	 * 		发布参数
	 * @param mHandler
	 * 		处理
	 */
	public HomeWorkMultiPost(ArrayList<String> filePaths, Map<String, Object> dataMap,
			Handler mHandler){
		super(filePaths,CommonEnumConstants.FileBaseUrlEnum.IMMESSAGE);
		super.dataMap = dataMap;
		this.mHandler = mHandler;
	}
	/**
	 * @note 文件上传方式
	 * @param result
	 */
	@Override
	public void onPostExecuteSuccess(String result) {

		// An empty response is reported as arg1=0, and so is an upload failure (onPostExecutefiled).
		if (StringUtils.isEmpty(result)) {
			Message m = new Message();
			m.arg1 = 0;
			mHandler.sendMessage(m);
		} else {

			List<?> li = JSON.parseArray(result);

			String img = "";
			String mp3="";
			for (Iterator<?> iter = li.iterator(); iter.hasNext();) {
				String element = iter.next().toString();
				// Exact, case-sensitive match on the last four characters; when several names end
				// in .mp3, only the last one is kept.
				if(element.toString().substring(element.toString().length()-4,element.toString().length()).equals(".mp3")){
					mp3=element.toString();
				}else{
					img = img + "," + element;
				}

			}

			Map<String, Object> map = new HashMap<String, Object>();

			// Each image was prefixed with a comma, so the first character is dropped:
			// ["a.jpg","v.mp3","b.jpg"] builds ",a.jpg,b.jpg" and sends img "a.jpg,b.jpg" with mp3
			// "v.mp3"; with no images, img is an empty string.
			map.put("img", img.length() > 0 ? img.substring(1, img.length()) : "");
			map.put("mp3", mp3);

			Message m = new Message();
			m.arg1 = 3;
			m.obj = map;
			mHandler.sendMessage(m);
		}

	}
	/**
	 * @note 发布失败调用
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
