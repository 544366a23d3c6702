/*
 * Uploads video files with the GRAPHIC file base URL, builds mp4 attachment records from the
 * server's JSON array of stored names, and saves only the first record to pub_show through
 * Webservice.SaveData on a worker thread. The handler codes differ from the image upload: what=9
 * is progress, what=2 means saved, and what=3 means failure. A failure is an unparsable response,
 * a response with no usable names, or a failed save. Records reach updAtt through the shared list
 * field.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GraphicActivityMuitiPostVideo extends AbstractHttpMultipartPost {
	private Context context;
	private List<String> lsTemporaryFilePath = new ArrayList<String>();
	HashMap<String, Object> maps;
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	public GraphicActivityMuitiPostVideo(ArrayList<String> filePaths, Map<String, Object> dataMap,
			Handler handler) {
		super(filePaths,CommonEnumConstants.FileBaseUrlEnum.GRAPHIC);
		super.dataMap = dataMap;
		this.handler = handler;

	}

	/**
	 * Post处理成功返回 产生文件名称
	 */

	@Override
	public void onPostExecuteSuccess(String result) {

		if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {

			for (String path : lsTemporaryFilePath) {

				new File(path).delete();

			}

		}

		if (!StringUtils.isEmpty(result)) {
			List<?> o;
			try {
				o = JSON.parseArray(result);
			} catch (Exception e) {
				if (context != null) {
					CommonTools.showShortToast(context,
							R.string.failedtouploadimagereturnaddresserror);
				}
				Message msg = new Message();
				// In this class what=3 is the failure code, and what=2 is used for a successful
				// save in updAtt.
				msg.what = 3;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
				return;
			}

			// For ["v1.mp4","v2.mp4"], two records are built with filetype mp4 and separate UUIDs,
			// but updAtt later submits only the v1.mp4 record.
			for (Iterator<?> iter = o.iterator(); iter.hasNext();) {
				String element = iter.next().toString();

				if (StringUtils.isEmpty(element.toString())) {
					continue;
				}
				maps = new HashMap<String, Object>();
				maps.put("bgdate", dataMap.get("bgdate"));
				maps.put("content", "");
				maps.put("client", "att");
				maps.put("id", UUID.randomUUID().toString());
				maps.put("filetype", "mp4");
				maps.put("title", dataMap.get("title"));
				maps.put("file", element.toString());
				maps.put("isused", 1);
				maps.put("enddate", dataMap.get("enddate"));
				maps.put("type", 1);
				maps.put("no", 1);
				list.add(maps);
			}

			// Guards updAtt, which reads list.get(0) and would throw on an empty list; a response
			// of only empty names, such as [""], ends here with what=3 and no obj.
			if (list.isEmpty()) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
				return;
			}

			updAtt();

		}

	}

	public void updAtt() {
		// SaveData blocks, so it runs off the caller's thread; the handler still receives the
		// result on its own looper.
		new Thread() {
			public void run() {
				super.run();
				BindList bl = new BindList();
				BindItem bi;

				// 仅提交第一个文件
				bi = new BindItem();
				// Index 0 is the earliest record in list, which is this response's first name only
				// if the instance has not handled an earlier response.
				bi.put("bgdate", list.get(0).get("bgdate"));
				bi.put("content", list.get(0).get("content"));
				bi.put("client", list.get(0).get("client"));
				bi.put("id", list.get(0).get("id"));
				bi.put("filetype", list.get(0).get("filetype"));
				bi.put("title", list.get(0).get("title"));
				bi.put("file", list.get(0).get("file"));
				bi.put("isused", list.get(0).get("isused"));
				bi.put("enddate", list.get(0).get("enddate"));
				bi.put("type", list.get(0).get("type"));
				bi.put("no", list.get(0).get("no"));
				bi.setStatus((StatusType.New));
				bl.add(bi);

				try {

					Webservice.SaveData("pub_show", "", bl);

					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();

					Message msg = new Message();
					msg.what = 3;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);

				}
			}
		}.start();
	}

	/**
	 * Post处理失败返回
	 */
	@Override
	public void onPostExecutefiled() {
		// An upload failure sends no handler message.
		;
	}
	@Override
	public void afterFinishUp(String s) {
	}

	private Handler handler;
	@Override
	protected void onProgressUpdate(Integer... values) {
		Message msg = new Message();
		msg.what = 9;
		// Forwards only values[0], which must exist.
		msg.obj = values[0];
		handler.sendMessage(msg);
		super.onProgressUpdate(values);
	}

}
