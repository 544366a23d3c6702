/*
 * Lists the children of the current grade class and lets the user open one to change its class.
 * getTurnClassManagerMent queries the doc_child table on a background thread for rows matching the
 * class id with child_state 1, and posts the result to handler as a what=1 message. The handler
 * parses that result into TurnClassManagerInfo objects on the main thread and gives them to the
 * adapter, which draws a photo, name, sex and class name for each row. Tapping a row starts
 * ModifyClassActivity with that child under request code 1000, and a RESULT_OK reply reloads the
 * whole list.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.TurnClassManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TurnClassManagerMentActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView listview;
	/**
	 * Rows backing the adapter, replaced wholesale on each load; item clicks read their child from
	 * this list by index.
	 */
	private List<TurnClassManagerInfo> datas;
	private CommonAdapter<TurnClassManagerInfo> adapter;
	private Handler handler;

	public TurnClassManagerMentActivity() {
		super(R.layout.activity_turnclassmanagerment);
	}

	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.listview);

	}

	@Override
	protected void initEvents() {
		tvTitle.setText(R.string.shiftmanagement);
		datas = new ArrayList<TurnClassManagerInfo>();
		adapter = new CommonAdapter<TurnClassManagerInfo>(this, datas,
				R.layout.item_studentmanagerment) {
			@Override
			public void convert(ViewHolder helper, final TurnClassManagerInfo item) {
				ImageView image = (ImageView) helper.getView(R.id.image);
				// The photo URL is DOWNLOAD_IMG followed by the child's image name, and the same
				// drawable shows while loading and on error.
				Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG + item.getChild_img())
						.transform(new CircleTransform()).placeholder(R.drawable.name)
						.error(R.drawable.name).into(image);
				helper.setText(R.id.name, item.getChild_name());
				// Sex code 0 shows the female label and 1 the male label; any other value sets no
				// text on this row's sex view.
				if ("0".equals(item.getChild_sex())) {
					helper.setText(R.id.sex, StringUtils.getText(TurnClassManagerMentActivity.this, R.string.female));
				} else if("1".equals(item.getChild_sex())){
					helper.setText(R.id.sex, StringUtils.getText(TurnClassManagerMentActivity.this, R.string.male));
				}
				helper.setText(R.id.date, item.getGc_name());
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TurnClassManagerMentActivity.this, ModifyClassActivity.class);
				Bundle bundle = new Bundle();
				// position indexes datas, which holds the list last passed to the adapter, so the
				// child sent along matches the tapped row.
				bundle.putSerializable("child", (Serializable) datas.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1000);
			}
		});
		getTurnClassManagerMent();
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					BindList bindList = (BindList) msg.obj;
					// The result is parsed from bindList's JSON text as a JSON array. datas gets
					// a new list, so the adapter is handed it through initDatas.
					datas = JSONArray.parseArray(bindList.toJsonString(),
							TurnClassManagerInfo.class);
					adapter.initDatas(datas);
					break;
				}
			}
		};

	}

	public void getTurnClassManagerMent() {
		new Thread() {
			@Override
			public void run() {
				// Only children in the current grade class whose child_state is 1 are fetched.
				SqlConds wheres = new SqlConds();
				wheres.add("gc_id", baseApplication.getGradeClass().getGcId());
				wheres.add("child_state", "1");
				try {
					BindList bindList = Webservice.RetrieveBindList(
							"doc_child", wheres);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bindList;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code used when opening ModifyClassActivity, and only a RESULT_OK
		// reply triggers a fresh fetch.
		if(requestCode == 1000){
			if(resultCode == RESULT_OK){
				getTurnClassManagerMent();
			}
		}
		
	}
}
