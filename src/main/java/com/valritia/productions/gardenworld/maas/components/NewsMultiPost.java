/*
 * Uploads news media with the SCHOOLNEW file base URL and turns the returned file names, plus the
 * caller's text and html, into an ordered list of content blocks. That list is submitted as
 * request 2009 through Webservice.request in an AsyncTask. Control runs from onPostExecuteSuccess,
 * which builds list, to request, then to putAsyncTask, which starts the task. The handler receives
 * what=3 for progress and arg1=4 on a successful submit. It receives arg1=-1 with E001 for an
 * unparsable upload response, and arg1=-1 with E002 for a failed submit or upload.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewsMultiPost extends AbstractHttpMultipartPost {
	private Handler mHandler;
	private Object returnData = null;
	private List<String> lsTemporaryFilePath = new ArrayList<String>();
	HashMap<String, Object> maps;
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Selects the block layout: "sb" means one video with its cover image, and any other value
	 * means a series of images and videos.
	 */
	String flg = "";
	protected List<AsyncTask<Map<String, Object>, Integer, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Map<String, Object>, Integer, Boolean>>();

	public NewsMultiPost(ArrayList<String> filePaths, Map<String, Object> dataMap,
			Handler mHandler,String flg) {
		super(filePaths,CommonEnumConstants.FileBaseUrlEnum.SCHOOLNEW,mHandler);
		super.dataMap = dataMap;
		this.mHandler = mHandler;
		this.flg =flg;
	}

	public void putAsyncTask(AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask,
			Map<String, Object> dataMap) {
		// With no network, a toast is shown and the task does not start, so the handler gets no
		// message for this submit.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
			return;
		}
		mAsyncTasks.add(asyncTask.execute(dataMap));
	}

	public void request() {

		int number = list.size();
		final Map<String, Object> dataMap = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected Boolean doInBackground(Map<String, Object>... arg0) {
				// The request map is built from this instance's dataMap and list, not from the
				// task argument: name stays name, userid is sent as empid, xinwenid as titleid,
				// and list as file.
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("name", NewsMultiPost.this.dataMap.get("name"));
				dataMap.put("file", list);
				dataMap.put("empid", NewsMultiPost.this.dataMap.get("userid"));
				dataMap.put("titleid", NewsMultiPost.this.dataMap.get("xinwenid"));
				WebserviceResponse rsp;
				try {
					rsp = Webservice.request("2009", dataMap);

					// A response of type EXCEPTION counts as a failure, the same as a thrown
					// exception.
					if (rsp.getDataType() == GenericIoDataType.EXCEPTION) {
						return false;
					}
					returnData = rsp.getConcreteDataObject();
				} catch (Exception e) {
					Log.e("NewsMultiPost", "request 2009 failed", e);
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Success is reported as arg1=4. A failed submit is reported as arg1=-1 with "E002".
				if (result) {

					Message m = new Message();
					m.arg1 = 4;
					mHandler.sendMessage(m);

				} else {
					Message m = new Message();
					m.arg1 = -1;
					m.obj = "E002";
					mHandler.sendMessage(m);
				}

			}

		}, dataMap);

	}

	@SuppressWarnings("unchecked")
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
				Message m = new Message();
				m.arg1 = -1;
				m.obj = "E001";
				mHandler.sendMessage(m);
				return;
			}
			// 多图的
			
			int i = 0;
			// The "sb" layout expects the response to hold the video name first and its cover
			// image second; it adds text block 1 (type "text"), video block 2 and html block 3.
			if("sb".equals(flg)){
				maps = new HashMap<String, Object>();
				maps.put("type", "text");
				maps.put("content", dataMap.get("content"));
				maps.put("orderno",1);
				maps.put("img","");
				list.add(maps);
				
				maps = new HashMap<String, Object>();
				maps.put("type", "video");
				maps.put("content", o.get(0).toString());
				maps.put("orderno",2);
				maps.put("img",o.get(1).toString());
				list.add(maps);
				// The html block is added unless the value equals the literal "html", so it is
				// also added when the key is absent.
				if(!"html".equals(dataMap.get("html"))){
					HashMap<String, Object> map = new HashMap<String, Object>();
					Log.e("gggg","dsfasd "+dataMap.get("html"));
					map.put("type", "html");
					map.put("content", dataMap.get("html"));
					map.put("orderno",3);
					list.add(map);
				}
			}else{
				for (Iterator<?> iter = o.iterator(); iter.hasNext();) {
					String element = iter.next().toString();

					if (StringUtils.isEmpty(element.toString())) {
						continue;
					}
					// The extension is the text after the last dot, compared ignoring case:
					// "clip.MP4" becomes a video block, while "photo.jpg" becomes an img block.
					String[] s = element.split("[.]");
					String tag = s[s.length - 1];
					// The txt block goes in just before the first non-empty name, so
					// ["p.jpg","m.mp4"] gives the orders txt 0, img 1, video 2, then html 3.
					if(i==0){
						maps = new HashMap<String, Object>();
						maps.put("type", "txt");
						maps.put("content", dataMap.get("content"));
						maps.put("orderno",i);
						maps.put("img","");
						list.add(maps);
						i++;
					}
					if ("mp4".equalsIgnoreCase(tag)) {

						maps = new HashMap<String, Object>();
						maps.put("type", "video");
						maps.put("content", element.toString());
						maps.put("orderno",i);
						maps.put("image","");
						list.add(maps);

						i++;

					} else {
						maps = new HashMap<String, Object>();
						maps.put("type", "img");
						maps.put("content", element.toString());
						maps.put("orderno",i);
						maps.put("img","");
						list.add(maps);

						i++;

					}
				}
				if(!"html".equals(dataMap.get("html"))){
					HashMap<String, Object> map = new HashMap<String, Object>();
					Log.e("gggg","dsfasd "+dataMap.get("html"));
					map.put("type", "html");
					map.put("content", dataMap.get("html"));
					// If every name was empty, no txt block was added and the html block takes
					// orderno 0.
					map.put("orderno",i);
					list.add(map);
				}else{
					Log.e("1111111111111","dsfasd "+dataMap.get("html"));
				}
			}

		}
		// Runs even when result is empty, submitting whatever list holds.
		request();

	}

	@Override
	public void afterFinishUp(String s) {

	}


	/**
	 * Post处理失败返回
	 */
	@Override
	public void onPostExecutefiled() {

		Message m = new Message();
		m.arg1 = -1;
		// Uses the same E002 code as a failed submit, so the message alone does not tell the two
		// apart.
		m.obj = "E002";
		mHandler.sendMessage(m);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Message msg = new Message();
		msg.what = 3;
		// Progress goes out as what=3 and forwards only values[0].
		msg.obj = values[0];
		mHandler.sendMessage(msg);
		super.onProgressUpdate(values);
	}
}
