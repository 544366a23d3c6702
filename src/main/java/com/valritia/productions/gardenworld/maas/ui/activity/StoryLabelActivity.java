/*
 * Lets the user pick story labels for a content tag, type a keyword, or both, and then opens the
 * story list with that search. initViews loads the labels for the tag from the StoryLabel table,
 * and the reply reaches mHandler on the main thread, which fills dataList and the grid. Taps
 * toggle labels in selectLabelMap, and onSearch joins that map into id and name strings for the
 * next screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.StoryLabelAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StoryLabelActivity extends BaseActivity {

	public StoryLabelActivity() {
		super(R.layout.activity_storylabel);
	}

	private LinearLayout layNewmail;
	private GridView gvSearchLabel;
	private AutoCompleteTextView atvSearch;
	private ImageView imgbSearch;
	private StoryLabelAdapter adapterLabel;
	private List<HashMap<String, Object>> dataList;
	/**
	 * Taken from the intent's "tag" extra, which initView calls equals on, so the extra must be
	 * present. It also filters the label query and is forwarded with the search.
	 */
	private String tagString;
	// 保存选中的标签
	private HashMap<String, String> selectLabelMap;

	@Override
	protected void initViews() {
		findViewById();
		initView();
	}

	public void findViewById() {
		gvSearchLabel = (GridView) findViewById(R.id.gvSearchLabel);
		imgbSearch = (ImageView) findViewById(R.id.imgbSearch);
		atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
	}

	public void initView() {
		tagString = getIntent().getStringExtra("tag");
		// Only jdeg gets the song-specific hint, and every other tag gets the topic hint.
		if(tagString.equals("jdeg"))
			atvSearch.setHint(R.string.babylovesongsinput);
		else
			atvSearch.setHint(R.string.enterthetopicyouareinterestedin);

		layNewmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
		adapterLabel = new StoryLabelAdapter(this);
		dataList = new ArrayList<HashMap<String, Object>>();
		selectLabelMap = new HashMap<String, String>();
		gvSearchLabel.setAdapter(adapterLabel);
		gvSearchLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap toggles the label. If the row's visible text is already a key, it is
				// removed and the normal background is restored. Otherwise the name and id at that
				// position are added and the row turns orange. Labels are keyed by name, so two
				// labels with the same name share one entry, and the later id wins.
				TextView textView = (TextView) arg1.findViewById(R.id.tvLabel);
				if (textView.getText() != null
						&& selectLabelMap.containsKey(textView.getText()
								.toString())) {
					selectLabelMap.remove(textView.getText().toString());
					textView.setBackgroundResource(R.drawable.bt_public_normal);
				} else {
					selectLabelMap.put((String) adapterLabel.getDataList().get(
							arg2).get("name"),
							(String) adapterLabel.getDataList().get(arg2).get(
									"id"));
					textView.setBackgroundResource(R.drawable.orange_bg);
				}
			}
		});
		requestPssForLabel();
	}

	// 请求Pss载入故事标签数据
	public void requestPssForLabel() {
		// Uses the same query shape as StoryCateActivity, but on the StoryLabel table. The reply
		// keeps only id and name.
		SqlQuery sqlQurey = new SqlQuery();
		sqlQurey.setTable("StoryLabel");
		SqlConds conds = new SqlConds();
		conds.add("tag", tagString);
		sqlQurey.addCond(conds);

		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlQurey.toJsonString());
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse response) {
				// arg1 set to 1 means label data and 0 means an error reason, and mHandler
				// switches on it.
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
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYLABEL, params,
				responseHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				CommonTools.showLongToast(StoryLabelActivity.this,
						(String) msg.obj);
				break;
			case 1:
				// 为了防止空指针异常
				if (msg.obj != null) {
					// Each response replaces the list, and selectLabelMap is not cleared. For
					// example, [{"id":"3","name":"animals"}] yields one map {id=3, name=animals}.
					// The click handler reads this list by position through the adapter.
					dataList.clear();
					JSONArray arrays = JSONArray.parseArray(msg.obj.toString());
					for (int i = 0; i < arrays.size(); i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("id", arrays.getJSONObject(i).getString(
								"id"));
						hashMap.put("name", arrays.getJSONObject(i).getString(
								"name"));
						dataList.add(hashMap);
					}
					adapterLabel.setDataList(dataList);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Closes through AppManager rather than calling finish directly.
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	// 搜索按钮点击触发事件
	public void onSearch() {
		// && binds tighter than ||, so the search proceeds when at least one label is selected or
		// the keyword box is non-empty. Otherwise a keyword prompt is shown.
		if (selectLabelMap != null && !(selectLabelMap.size() == 0)
				|| !StringUtils.isEmpty(atvSearch.getText().toString())) {
			Intent intent = new Intent(StoryLabelActivity.this,
					StoryListActivity.class);
			intent.putExtra("activity", "StoryLabelActivity");
			String reallabel = "";
			String labelName = "";
			// Builds both strings with a leading separator and strips it afterwards. For example,
			// labels {animals=3, sleep=8} give reallabel ",3,8", sent as "3,8", and labelName "
			// animals   sleep", shown as "animals   sleep" after the label prefix. HashMap
			// iteration order is unspecified, so the order can vary, but ids and names stay in
			// step.
			Iterator<String> iter = selectLabelMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				reallabel += "," + selectLabelMap.get(key);
				labelName += "   " + key;
			}
			// With no labels selected, both extras are still sent: labelIds is empty and labelName
			// is only the prefix, while the typed keyword goes in name.
			intent.putExtra("labelIds", StringUtils.isEmpty(reallabel) ? ""
					: reallabel.substring(1, reallabel.length()));

			intent.putExtra("labelName", StringUtils.getText(this, R.string.label)
					+ "："
					+ (StringUtils.isEmpty(labelName) ? ""
							: labelName.substring(3, labelName.length())));
			intent.putExtra("name", atvSearch.getText().toString());
			intent.putExtra("tag", tagString);
			startActivity(intent);
		} else {
			CommonTools.showShortToast(StoryLabelActivity.this,
						R.string.keyword);
		}
	}

	/**
	 * All setup happens in initViews, so nothing is left to do here.
	 */
	@Override
	protected void initEvents() {
		
	}

}
