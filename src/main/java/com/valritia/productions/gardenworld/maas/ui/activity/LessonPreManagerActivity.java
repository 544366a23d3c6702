/*
 * Shows lesson categories in a grid and opens LessonPreManagerCateActivity for the tapped one,
 * passing its id. getData queries the lesson_course table for id, name and img on a new thread and
 * posts the JSON text to handler, which parses it into the entity list shared with the adapter; an
 * error posts code 2, which shows a toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.FindTranslationEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.SearchClassificationAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 备课管理
 */
public class LessonPreManagerActivity extends BaseActivity {

	private GridView gridview;
	private SearchClassificationAdapter adapter;
	
	/**
	 * Replaced as a whole by the handler after a load; item clicks index into it, so it must be
	 * the same list the adapter was last given.
	 */
	private List<FindTranslationEntity> datas=new ArrayList<FindTranslationEntity>();
	// 标题
	private TextView tvTitle;
	
	public LessonPreManagerActivity() {
		super(R.layout.activity_lessonpremanager_layout);
	}

	@Override
	protected void initEvents() {
		getData();
	}

	@Override
	protected void initViews() {
		gridview=(GridView) findViewById(R.id.gridview);
		DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics); //获取屏幕尺寸
		// The adapter receives the list and the screen width in pixels.
		adapter=new SearchClassificationAdapter(this, datas, metrics.widthPixels); 
		gridview.setAdapter(adapter);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("备课管理");
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(LessonPreManagerActivity.this,LessonPreManagerCateActivity.class);
				intent.putExtra("id", datas.get(position).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 返回
	 */
	public void onBackBtn(View v) {
		this.finish();
	}

	/**
	 * Created on the thread that builds the activity, so messages from getData's worker thread are
	 * handled there, where views may be touched.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what==1) {
				// An empty or null reply leaves the current list unchanged.
				if (!StringUtils.isEmpty((String) msg.obj)) {					
					datas=JSONArray.parseArray((String) msg.obj, FindTranslationEntity.class);
					adapter.setDatas(datas);
				}
			}else if (msg.what==2) {
				CommonTools.showLongToast(LessonPreManagerActivity.this, StringUtils.getText(LessonPreManagerActivity.this, R.string.requestwasaborted));
			}
		};
	};
	
	/**
	 * Runs the query off the main thread; results come back only through handler messages 1 and 2.
	 */
	private void getData(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					SqlQuery query=new SqlQuery();
					query.setTable("lesson_course");
					query.setPager(1, 0);
					// No condition or ordering is added, so all rows of the table are requested.
					query.addCond(null);
					query.addOrder(null);
					query.addColumn("id,name,img");
					WebserviceResponse res=Webservice.request("607", query.toJsonString());
					Message msg=new Message();
					msg.what=1;
					msg.obj=res.getConcreteOtherDataObject();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=2;
					msg.obj=e.getMessage();
					handler.sendMessage(msg);
				}
				
			};
		}.start();
	}
	
}
