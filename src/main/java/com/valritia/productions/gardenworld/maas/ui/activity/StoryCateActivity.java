/*
 * Shows the categories for one content tag in a grid and opens either the story list for a tapped
 * category or the label search for the tag. initViews reads the tag extra, sets the title, wires
 * the clicks and then sends two requests. One queries the StoryCate table filtered by the tag, and
 * its result goes through mHandler on the main thread into dataList and the adapter. The other
 * posts a fixed tag to the second category list endpoint and ignores its success.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.StorycateAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事、儿歌、优资 二级页面
 */
public class StoryCateActivity extends BaseActivity {

	public StoryCateActivity() {
		super(R.layout.activity_storycate);
	}

	private LinearLayout layNewmail;
	private GridView gvStorycate;
	private ImageView mail_new;
	private StorycateAdapter adapter;
	/**
	 * Taken from the intent's "tag" extra. It picks the title, filters the category query and is
	 * forwarded to both screens opened from here.
	 */
	private String tagString;
	private TextView tvTitle;

	@Override
	protected void initViews() {
		findViewById();
		initView();
	}

	/**
	 * Rebuilt in place by mHandler on each successful response. Each map holds the keys cate_id,
	 * name and img.
	 */
	private List<HashMap<String, String>> dataList;

	public void findViewById() {
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		mail_new = (ImageView) findViewById(R.id.mail_new);
		gvStorycate = (GridView) findViewById(R.id.gvStorycate);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initView() {
		tagString = getIntent().getStringExtra("tag");
		// equals is called on the extra directly, so the intent must carry "tag". Tags other than
		// the three known ones get an empty title but still load their data.
		if (tagString.equals("jdgs"))
			tvTitle.setText(R.string.classicstory);
		else if (tagString.equals("jdeg"))
			tvTitle.setText(R.string.classicsongs);
		else if (tagString.equals("zscb"))
			tvTitle.setText(R.string.teachingresources);
		else
			tvTitle.setText("");
		// The header's mail button is reused as a search button, showing the search icon.
		mail_new.setImageResource(R.drawable.search);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
		adapter = new StorycateAdapter(this);
		dataList = new ArrayList<HashMap<String, String>>();
		gvStorycate.setAdapter(adapter);

		gvStorycate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the tapped row by position from the adapter's own list, so it uses
				// whatever was last passed to setDataList. The category name and id, this
				// activity's name and the tag are passed along as extras.
				Intent intent = new Intent(StoryCateActivity.this,
						StoryListActivity.class);
				intent.putExtra("name", adapter.getDataList().get(arg2)
						.get("name"));
				intent.putExtra("cate_id",
						adapter.getDataList().get(arg2).get("cate_id"));
				intent.putExtra("activity", "StoryCateActivity");
				intent.putExtra("tag", tagString);
				startActivity(intent);
			}
		});
		requestPss();
		deleteDot();
	}
	/**
	 * Posts the session id with the fixed tag jxzy, whatever tagString holds. Success does nothing
	 * and failure only toasts the reason. Its GenericResponseHandler gets false as the third
	 * argument, where requestPss passes true.
	 */
	public void deleteDot(){
		LoadDatahandler loadpssHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {

            }
            @Override
            public void onFailure(String errorCode, String errorReason) {
        		CommonTools.showLongToast(StoryCateActivity.this, errorReason);
            }
        };
        RequestParams params = new RequestParams();
        GenericResponseHandler responseHandler = new GenericResponseHandler(StoryCateActivity.this, loadpssHandler, false);
        params.add("sid", BaseApplication.getSessionId());
        params.add("tag",  "jxzy");
        HttpClientUtil.asyncPost(PssUrlConstants.CATELIST2, params, responseHandler);
	}

	public void onBackBtn(View v) {
		// Closes through AppManager rather than calling finish directly.
		AppManager.getInstance().killActivity(this);
	}

	// 请求Pss载入故事类别数据
	public void requestPss() {
		// Builds a query on the StoryCate table with one tag condition and sends it serialised to
		// JSON as the single searchcontent field.
		SqlQuery sqlQurey = new SqlQuery();
		sqlQurey.setTable("StoryCate");
		SqlConds conds = new SqlConds();
		conds.add("tag", tagString);
		sqlQurey.addCond(conds);

		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlQurey.toJsonString());
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse response) {
				// Both callbacks forward to mHandler, with arg1 set to 1 for success data and 0
				// for the error reason, so list updates and toasts are handled in one place.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = response.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorCode, String errorReason) {
				Message msg = new Message();
				msg.arg1 = 0;
				msg.obj = errorReason;
				mHandler.sendMessage(msg);
			}
		};
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, loadHandler, true);
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDCATE, params,
				responseHandler);
	}

	/**
	 * Built by the no-argument Handler constructor during field initialisation, so it handles
	 * messages on the looper of the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				CommonTools.showLongToast(StoryCateActivity.this, (String) msg.obj);
				break;
			case 1:
				// 为了防止空指针异常
				if (msg.obj != null) {
					// Clears the list before refilling, so each response replaces the grid
					// contents, and an empty array leaves the grid empty. For example,
					// [{"id":"7","name":"Fables","img":"a.png"}] adds one map {cate_id=7,
					// name=Fables, img=a.png}. The id is stored as cate_id, the key the click
					// handler reads.
					dataList.clear();
					JSONArray arrays = JSONArray.parseArray(msg.obj.toString());
					for (int i = 0; i < arrays.size(); i++) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("cate_id", arrays.getJSONObject(i).getString(
								"id"));
						hashMap.put("name", arrays.getJSONObject(i).getString(
								"name"));
						hashMap.put("img", arrays.getJSONObject(i).getString(
								"img"));
						dataList.add(hashMap);
					}
					adapter.setDataList(dataList);
				}
				break;
			default:
				break;
			}
		}
	};

	// 搜索按钮点击触发事件
	public void onSearch() {
		Intent intent = new Intent(StoryCateActivity.this,
				StoryLabelActivity.class);
		intent.putExtra("tag", tagString);
		startActivity(intent);
	}

	/**
	 * All setup happens in initViews, so nothing is left to do here.
	 */
	@Override
	protected void initEvents() {
		
	}
}
