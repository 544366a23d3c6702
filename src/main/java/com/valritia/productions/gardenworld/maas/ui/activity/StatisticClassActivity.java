/*
 * Loads per-item account-opening statistics for the current grade class and shows them in a list.
 * The base activity sets the layout, initViews binds the list view and title, and initEvents fires
 * one asynchronous POST. Its success callback parses the JSON array and installs a fresh adapter
 * over the result.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.StatisticsClassInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class StatisticClassActivity extends BaseActivity {
	
	private ListView sta_listview;
	/**
	 * Replaced wholesale on each successful response, never appended to.
	 */
	private List<StatisticsClassInfo> list = new ArrayList<StatisticsClassInfo>();
	private CommonAdapter<StatisticsClassInfo>adapter;
	public StatisticClassActivity() {
		super(R.layout.activity_statistic_class);
	}

	@Override
	protected void initViews() {
		sta_listview = (ListView) findViewById(R.id.sta_listivew);
		((TextView) findViewById(R.id.tvTitle)).setText("开户统计");
	}

	@Override
	protected void initEvents() {
		getData();
	}
	public void onBackBtn(View v){
		finish();
	}
	
	/**
	 * Sends the session id, the current grade class id and the ouid as form fields to the
	 * statistics endpoint. A failure only shows the server's reason in a long toast, so the list
	 * keeps whatever it showed before, which is nothing on the first load.
	 */
	public void getData(){
		LoadDatahandler loadHandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse response) {
				// Each success parses a new list and builds a new adapter over it, so a repeated
				// call shows only the latest data.
				list = JSONArray.parseArray(
						response.getDataContent(),
						StatisticsClassInfo.class);
				adapter = new CommonAdapter<StatisticsClassInfo>(
						StatisticClassActivity.this, list,
						R.layout.item_statistic_class) {

					@Override
					public void convert(final ViewHolder helper,
							StatisticsClassInfo item) {
						helper.setText(R.id.sta_name, item.getChildname());
						helper.setText(R.id.sta_childname, item.getName());
						helper.setText(R.id.sta_count, item.getCount());
					}

				};
				// Setting the adapter replaces any earlier one on the list view, dropping its
				// rows.
				sta_listview.setAdapter(adapter);
			}
			
			@Override
			public void onFailure(String errorCode, String errorReason) {
				ToastUtil.showLongToast(StatisticClassActivity.this, errorReason);
			}
		};
		RequestParams params = new RequestParams();
		
		params.add("s_id", BaseApplication.getSessionId());
		params.add("gcid", baseApplication.getGradeClass().getGcId());
		params.add("ouid", BaseApplication.getOuId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				StatisticClassActivity.this, loadHandler, true);

		// The call returns at once, and the callbacks above run later through
		// GenericResponseHandler, which gets this activity as its context.
		HttpClientUtil.asyncPost(PssUrlConstants.TOOPEN,
				params, responseHandler);
	}
}
