/*
 * Lists the current user's work log entries (personnel_work rows with type "1" and the user's
 * emp_id), newest crdate first, ten per page, in a pull-to-refresh XListView. Refresh and
 * load-more each build a SqlQuery on a new Thread and post the JSON result to the main-thread
 * Handler. The Handler uses what 1 to replace the list, 2 to append a page, and 3 to stop both
 * spinners and toast the error. pageCount, the next page to fetch, is shared between the Handler
 * and the load-more thread. Tapping a row opens DiaryActivity, and the add row opens
 * WorkDiaryActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.WorkManagementEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class LogQueryActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView log_list;
	private CommonAdapter<WorkManagementEntity> adapter;
	private List<WorkManagementEntity> list = new ArrayList<WorkManagementEntity>();
	/**
	 * Created as a field initializer, so it is bound to the thread that constructs the activity;
	 * worker threads send results here so the list is only changed on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// A refresh always loads page 1, so the next load-more must fetch page 2.
				pageCount = 2;
				log_list.stopRefresh();
				List<WorkManagementEntity> massages = JSONArray.parseArray((String) msg.obj, WorkManagementEntity.class);
				adapter.initDatas(massages);
			} else if (msg.what == 2) {
				// Advances only after a page arrives, e.g. refresh sets 2, one load-more fetches
				// page 2 and leaves 3. A failed load keeps the same page for the next try.
				pageCount++;
				log_list.stopLoadMore();
				List<WorkManagementEntity> massages = JSONArray.parseArray((String) msg.obj, WorkManagementEntity.class);
				adapter.addDatas(massages);
			} else if (msg.what == 3) {
				log_list.stopRefresh();
				log_list.stopLoadMore();
				CommonTools.showLongToast(LogQueryActivity.this, (String) msg.obj);
			}
		}
	};
	/**
	 * Starts at 2 because onStart's refresh fills page 1.
	 */
	private int pageCount = 2;

	public LogQueryActivity() {
		super(R.layout.activity_logquery);
	}

	@Override
	protected void initViews() {
		log_list = (XListView) findViewById(R.id.log_list);
		log_list.setXListViewListener(this);
		log_list.setPullLoadEnable(true);
		log_list.setPullRefreshEnable(true);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(R.string.logquery);
		/*添加*/
		LinearLayout layNewmail=(LinearLayout)findViewById(R.id.layNewmail);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LogQueryActivity.this ,WorkDiaryActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void initEvents() {
		/*动态绑定数据*/
		adapter = new CommonAdapter<WorkManagementEntity>(LogQueryActivity.this, list, R.layout.item_logquery) {
			@Override
			public void convert(ViewHolder holder, final WorkManagementEntity t) {
				holder.setText(R.id.log_title, t.getName());
				holder.setText(R.id.log_date, t.getCrdate());
				LinearLayout l = (LinearLayout) holder.getView(R.id.ddddddddd);
				// Each bind attaches a new listener capturing that row's entity, so recycled views
				// open the entry now shown.
				l.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(LogQueryActivity.this, DiaryActivity.class);
						intent.putExtra("title", t.getName());
						// "t" carries fixed header text for the diary screen, while title and
						// content come from the entry.
						intent.putExtra("t", "日志查询");
						intent.putExtra("content", t.getContent());
						startActivity(intent);
					}
				});
			}
		};
		log_list.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads page 1 each time the screen becomes visible, so an entry added in
		// WorkDiaryActivity appears on return.
		refreshLogList();
	}


	public void onBackBtn(View view) {
		this.finish();
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		refreshLogList();
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		loadMoreLogs();
	}

	private void loadMoreLogs() {
		new Thread() {
			private BindList getlist;

			public void run() {
				super.run();
				try {
					SqlQuery query = new SqlQuery();
					query.setTable("personnel_work");
					// Reads pageCount when the thread runs; the value only changes later, when the
					// Handler receives the result.
					query.setPager(pageCount, 10);
					SqlSorts sqlsort = new SqlSorts();
					sqlsort.addDesc("crdate");
					query.addOrder(sqlsort);
					SqlConds sqlcond = new SqlConds();
					sqlcond.add("type", "1");
					sqlcond.add("emp_id", baseApplication.getUserId_2());
					query.addCond(sqlcond);

					getlist = Webservice.RetrieveBindList(query);
					// The result travels as JSON text and is parsed into WorkManagementEntity
					// objects on the Handler's thread.
					Message message = Message.obtain(handler, 2, getlist.toJsonString());
					handler.sendMessage(message);
				} catch (Exception e) {
					// Any exception, including a failed query, becomes a what-3 message whose text
					// is shown as a long toast.
					Message message = Message.obtain(handler, 3, e.getMessage());
					handler.sendMessage(message);
				}
			}

		}.start();
	}

	private void refreshLogList() {
		new Thread() {
			private BindList getlist;

			public void run() {
				super.run();
				try {
					SqlQuery query = new SqlQuery();
					query.setTable("personnel_work");
					// Same filter and sort as loadMoreLogs, but fixed to the first page of ten.
					query.setPager(1, 10);
					SqlSorts sqlsort = new SqlSorts();
					sqlsort.addDesc("crdate");
					query.addOrder(sqlsort);
					SqlConds sqlcond = new SqlConds();
					sqlcond.add("type", "1");
					sqlcond.add("emp_id", baseApplication.getUserId_2());
					query.addCond(sqlcond);

					getlist = Webservice.RetrieveBindList(query);
					Message message = Message.obtain(handler, 1, getlist.toJsonString());
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = Message.obtain(handler, 3, e.getMessage());
					handler.sendMessage(message);
				}
			}

		}.start();
	}
}
