/*
 * Uploads image files through AbstractHttpMultipartPost with the GRAPHIC file base URL, then turns
 * the server's JSON array of stored file names into attachment records and saves them to pub_show
 * through Webservice.SaveData on a worker thread. The caller's Handler receives what=9 for upload
 * progress, what=1 once the records are saved, and what=2 with an error message when the response
 * cannot be parsed or the save fails. Records pass from onPostExecuteSuccess to updAtt through the
 * shared list field.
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

public class GraphicActivityMuitiPost extends AbstractHttpMultipartPost {
	private Context context;
	private List<String> lsTemporaryFilePath = new ArrayList<String>();
	HashMap<String, Object> maps;
	/**
	 * Filled by onPostExecuteSuccess and read in full by updAtt; the code here only appends to it,
	 * so updAtt sends every record this instance has collected.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	public GraphicActivityMuitiPost(ArrayList<String> filePaths, Map<String, Object> dataMap,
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
		// Temporary files are removed before the response is checked, so they are removed even
		// when parsing later fails.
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
				msg.what = 2;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
				return;
			}
			// 多图的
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
				maps.put("filetype", "png");
				maps.put("title", dataMap.get("title"));
				maps.put("file", element.toString());
				maps.put("isused", 1);
				maps.put("enddate", dataMap.get("enddate"));
				maps.put("type", 1);
				maps.put("no", 1);
				list.add(maps);
			}

			// Runs whenever the response string was non-empty, even if every element was skipped;
			// an empty result string sends no handler message at all.
			updAtt();
		}
	}

	public void updAtt() {
		// SaveData blocks, so it runs on a new thread; Handler.sendMessage posts to the handler's
		// own looper, so the results still arrive on that thread.
		new Thread() {
			public void run() {
				super.run();
				BindList bl = new BindList();
				BindItem bi;
				for (int i = 0; i < list.size(); i++) {
					bi = new BindItem();
					bi.put("bgdate", list.get(i).get("bgdate"));
					bi.put("content", list.get(i).get("content"));
					bi.put("client", list.get(i).get("client"));
					bi.put("id", list.get(i).get("id"));
					bi.put("filetype", list.get(i).get("filetype"));
					bi.put("title", list.get(i).get("title"));
					bi.put("file", list.get(i).get("file"));
					bi.put("isused", list.get(i).get("isused"));
					bi.put("enddate", list.get(i).get("enddate"));
					bi.put("type", list.get(i).get("type"));
					bi.put("no", list.get(i).get("no"));
					bi.setStatus((StatusType.New));
					bl.add(bi);
				}

				try {

					Webservice.SaveData("pub_show", "", bl);

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();

					Message msg = new Message();
					msg.what = 2;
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
		// An upload failure sends no message, so the caller hears nothing in that case.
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
		 // Only the first progress value is forwarded, so values must hold at least one element.
		 msg.obj = values[0];
		 handler.sendMessage(msg);
		 super.onProgressUpdate(values);
	}

}
