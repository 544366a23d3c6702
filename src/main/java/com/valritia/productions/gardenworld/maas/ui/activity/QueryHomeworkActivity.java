/*
 * Shows the current grade class's homework as a paged list that pulls to refresh, loads more at
 * the bottom, opens an entry's detail, and deletes the entries the user selects. getHomeworks runs
 * a paged query on the "Homework" table (newest homework_date first) in an AsyncTask and posts the
 * rows to mHandler, which merges them into list and re-attaches the adapter. list and list_c are
 * parallel lists: list_c holds one check flag per bound row, and the delete flag decides whether a
 * tap opens a detail or toggles a check. startPage tracks the last page requested, and each
 * refresh resets it to 1.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.QueryHomeworkEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询作业信息
 */
public class QueryHomeworkActivity extends BaseActivity implements XListView.IXListViewListener {

	private BaseAdapter adapter = new queryHomeAdapter();
	private XListView listView;
	/**
	 * The number of the page last requested; onRefresh and onStart reset it to 1, and onLoadMore
	 * raises it before each request.
	 */
	private int startPage = 1;// 起始页
	private int count = 20; // 默认查询条数
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");// 设置时间格式
	private LinearLayout layNewmail;// 新建作业
	private LinearLayout layChoice;// 选择底部删除
	private String TIP_NULLRESULT = "作业信息不存在";
	private String TIP_ALREADY_NEWEST = "已经是最新数据";
	private String TIP_ALREADY_LAST = "已经到达最底部";
	BaseApplication baseApplication;
	/**
	 * Rows in display order; the adapter, the click handlers and the delete loop all index it by
	 * the same positions as list_c.
	 */
	private List<QueryHomeworkEntity> list = new ArrayList<QueryHomeworkEntity>();
	private boolean delete = false;
	/**
	 * Check flags kept by row position; getView pads it with false up to each bound position, so
	 * it may be shorter than list until every row has been shown.
	 */
	private List<Boolean> list_c = new ArrayList<Boolean>();
	private TextView tvTitle;

	public QueryHomeworkActivity() {
		super(R.layout.activity_query_homework);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (XListView) findViewById(R.id.list_homeworks);
		layChoice = (LinearLayout) findViewById(R.id.layChoice);
		tvTitle.setText(R.string.homeworkinquiry);
		tvTitle.getPaint().setFakeBoldText(true);
		this.baseApplication = (BaseApplication) this.getApplication();
		final TextView delets = (TextView) findViewById(R.id.delets);
		delets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles selection mode; the adapter is notified so getView shows or hides every
				// row's check box.
				if (delete == false) {
					delete = true;
					adapter.notifyDataSetChanged();
					delets.setText(R.string.cancel);
					layChoice.setVisibility(View.VISIBLE);
				} else {
					delete = false;
					adapter.notifyDataSetChanged();
					delets.setText(R.string.delete);
					layChoice.setVisibility(View.GONE);
				}
			}
		});
		layChoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a delete request for each checked row and removes that row from both lists
				// at the same index. i-- rechecks the slot the next row has shifted into: with
				// flags [true, true, false], index 0 is removed twice and the loop ends with one
				// row left.
				for (int i = 0; i < list_c.size(); i++) {
					if (list_c.get(i)) {
						postStay(list.get(i).getHomework_id());
						list_c.remove(i);
						list.remove(i);
						i--;
					}
				}
				// Rows are removed from the screen before any server reply arrives; a failed
				// request only shows a toast through message 9.
				delete = false;
				adapter.notifyDataSetChanged();
				delets.setText(R.string.delete);
				layChoice.setVisibility(View.GONE);
			}
		});
		// 检查登录状态
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			// Without a session, no new-homework listener is set and the first page is not loaded.
			CommonTools.showShortToast(this, R.string.loginstatusisnotloggedinafteruse);
			return;
		}
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		// 新建作业的点击事件
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(HomeWorkActivity.class);
			}
		});
		// Direction 0 is not 1, so the handler replaces the list instead of appending to it.
		getHomeworks("" + startPage, "" + count, 0, TIP_NULLRESULT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			return;
		}
		// Reloads page 1 each time the activity starts, so returning from another screen shows
		// fresh data; direction -1 replaces the list.
		startPage = 1;
		getHomeworks("1", "" + count, -1, TIP_ALREADY_NEWEST);
	}

	@Override
	protected void initEvents() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code reads list at position - 1, treating list position 1 as the first
				// entry.
				if (delete == false) {
					Intent intent = new Intent(QueryHomeworkActivity.this, HomeWorkDetailActivity.class);
					intent.putExtra("subject", list.get(position - 1).getHomework_subject());
					intent.putExtra("datetime", list.get(position - 1).getHomework_date());
					intent.putExtra("content", list.get(position - 1).getHomework_content());
					intent.putExtra("empname", list.get(position - 1).getEmp_name());
					intent.putExtra("image", list.get(position - 1).getHomework_image());
					intent.putExtra("homeword_id", list.get(position - 1).getHomework_id());
					startActivityForResult(intent, 1);
				} else {
					// In selection mode a tap flips both the visible check box and the matching
					// flag in list_c, which getView reads on later binds.
					ViewHolderr holder = (ViewHolderr) view.getTag();
					holder.mCheck.toggle();
					if (!list_c.get(position - 1)) {
						list_c.set(position - 1, true);
					} else {
						list_c.set(position - 1, false);
					}
				}
			}
		});
	}

	/**
	 * 返回
	 */
	public void onBackBtn(View view) {
		this.finish();
	}

	/**
	 * ListView 填充数据
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map = null;
			// arg1 selects the case: 1 for rows, 2 for an empty or failed query with the tip as
			// text, 9 for a failed delete with the error text.
			switch (msg.arg1) {
			case 1: // 获取作业信息列表成功后
				dismissLoadingDialog();
				map = (Map<String, Object>) msg.obj;
				// A load-more response appends its rows; any other response replaces the whole
				// list. The adapter then reads the list.
				List<QueryHomeworkEntity> rows = JSONArray.parseArray(
						((BindList) map.get("dataContent")).toJsonString(), QueryHomeworkEntity.class);
				if (Integer.valueOf(1).equals(map.get("direction"))) {
					QueryHomeworkActivity.this.list.addAll(rows);
				} else {
					QueryHomeworkActivity.this.list = rows;
					list_c.clear();
				}
				// Setting the adapter again makes the list view read the list that has just been
				// replaced or extended.
				listView.setAdapter(adapter);
				listView.stopLoadMore();
				listView.stopRefresh();
				break;
			case 2:// 数据为空
				dismissLoadingDialog();
				CommonTools.showLongToast(QueryHomeworkActivity.this, msg.obj.toString());
				listView.stopLoadMore();
				listView.stopRefresh();
				break;
			case 9:// 删除失败
				dismissLoadingDialog();
				CommonTools.showLongToast(QueryHomeworkActivity.this, String.valueOf(msg.obj));
				listView.stopLoadMore();
				listView.stopRefresh();
				break;
			}
		}
	};

	/**
	 * 查询作业信息
	 */
	private void getHomeworks(String pageIndex, String count, final Integer direction, final String tip) {
		// The numbers arrive as strings and are parsed back to Integer on the background thread.
		showLoadingDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		// The grade class id is read here on the calling thread and passed to the query through
		// the map.
		map.put("gcId", baseApplication.getGradeClass().getGcId());
		map.put("pageIndex", pageIndex);
		map.put("count", count);
		AsyncTask<Map<String, Object>, Integer, Boolean> asyn = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... paramss) {
				try {
					if (paramss == null || paramss.length == 0)
						return false;
					Map<String, Object> params = paramss[0];
					// A parse failure, like any exception in the query, returns false and leaves
					// getlist null.
					Integer pageIndex = Integer.parseInt(params.get("pageIndex").toString());
					Integer count = Integer.parseInt(params.get("count").toString());
					SqlQuery query = new SqlQuery();
					query.setTable("Homework");
					query.setPager(pageIndex, count);
					SqlConds conds = new SqlConds();
					conds.add("gc_id", params.get("gcId").toString());
					query.addCond(conds);
					SqlSorts order = new SqlSorts();
					order.addDesc("homework_date");
					query.addOrder(order);
					// Only PAGE_CONTENT is kept; its size decides which message is posted.
					getlist = Webservice.RetrieveQueryData(query).PAGE_CONTENT;
				} catch (Exception ex) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				Map<String, Object> map = new HashMap<String, Object>();
				// The Boolean result is not read: a null or empty getlist, whether from an error
				// or an empty page, posts message 2 with the caller's tip.
				if (getlist != null && getlist.size() > 0) {

					map.put("direction", direction);
					map.put("dataContent", getlist);
					Message msg = new Message();
					msg.obj = map;
					msg.arg1 = 1;// 直接只得到数据
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = tip;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		this.putAsyncTask(asyn, map);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		listView.setRefreshTime(StringUtils.getText(this, R.string.refresh));
		// Page 1 with direction -1 replaces the whole list and clears every selection flag.
		startPage = 1;
		getHomeworks("1", "" + count, -1, TIP_ALREADY_NEWEST);
	}

	/**
	 * 分页查询
	 */
	@Override
	public void onLoadMore() {
		// 设置时间
		String nowTime = timeFormat.format(new Date(System.currentTimeMillis()));
		listView.setRefreshTime(nowTime); // 设置刷新时间
		// The page number is raised before the request. onRefresh resets startPage to 1, so
		// the next load continues after page 1.
		startPage++; // 起始页加1
		// Direction 1 makes the handler append the page; an empty page posts TIP_ALREADY_LAST, and
		// startPage stays raised.
		getHomeworks("" + startPage, "" + count, 1, TIP_ALREADY_LAST);
	}

	/**
	 * ListView中填充数据
	 */
	class queryHomeAdapter extends BaseAdapter {
		/**
		 * Each row of list becomes one item, so getView positions index list directly.
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the row object.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderr holder = null;
			if (convertView == null) {
				holder = new ViewHolderr();
				convertView = LayoutInflater.from(QueryHomeworkActivity.this).inflate(R.layout.list_item_homework,
						null);
				holder.one = (TextView) convertView.findViewById(R.id.one);
				holder.two = (TextView) convertView.findViewById(R.id.two);
				holder.item_subject = (TextView) convertView.findViewById(R.id.item_subject);
				holder.item_sender = (TextView) convertView.findViewById(R.id.item_sender);
				holder.item_sendtime = (TextView) convertView.findViewById(R.id.item_sendtime);
				holder.mCheck = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderr) convertView.getTag();
			}
			holder.item_subject.setText(list.get(position).getHomework_subject());
			holder.item_sender.setText(list.get(position).getHomework_content());
			// The first ten characters of homework_date are shown as the day and the rest as the
			// time, so every date string needs at least ten characters or substring throws.
			holder.item_sendtime.setText(list.get(position).getHomework_date().substring(0, 10));
			holder.two.setText(list.get(position).getHomework_date()
					.substring(10, list.get(position).getHomework_date().length()));
			// 同一天的作业只在第一条显示日期
			if (position == 0) {
				holder.one.setVisibility(View.VISIBLE);
				holder.one.setText(list.get(position).getHomework_date().substring(0, 10));
			} else if (position > 0) {
				// A day header appears only when a row's first ten characters differ from the
				// previous row's, so rows of the same day are grouped under one header.
				if (list.get(position).getHomework_date().toString().substring(0, 10)
						.equals(list.get(position - 1).getHomework_date().toString().substring(0, 10))) {
					holder.one.setVisibility(View.GONE);
				} else {
					holder.one.setVisibility(View.VISIBLE);
					holder.one.setText(list.get(position).getHomework_date().substring(0, 10));
				}
			}
			// Every bind sets the check box from list_c, which holds the selection and is
			// indexed like list.
			holder.mCheck.setChecked(list_c.size() > position && list_c.get(position));
			// The check box is shown only in selection mode, while its checked state is kept
			// either way.
			if (delete == true) {
				holder.mCheck.setVisibility(View.VISIBLE);
			} else {
				holder.mCheck.setVisibility(View.GONE);
			}
			// Pads list_c so that this position has a flag before any click handler reads it.
			while (list_c.size() <= position) {
				list_c.add(false);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled views skip findViewById.
	 */
	static class ViewHolderr {
		public TextView one;
		public TextView two;
		public TextView item_subject;
		public TextView item_sender;
		public TextView item_sendtime;
		public CheckBox mCheck;
	}

	// 从服务器删除作业
	public void postStay(final String id) {
		// The delete call runs on a plain thread, and results go back through mHandler as
		// messages.
		new Thread() {
			public void run() {
				BindItem item = new BindItem();
				item.put("homework_id", id);
				item.setStatus(StatusType.Delete);

				try {
					// Marks the item with the Delete status keyed by homework_id and saves it to
					// the "Homework" table.
					Webservice.SaveData("Homework", item);
					Message msg = new Message();
					msg.arg1 = 8;
					msg.obj = true;
					mHandler.sendMessage(msg);
				} catch (Exception ex) {
					// On failure, message 9 carries the exception text to the handler, which shows
					// it as a toast and stops the list's loading indicators.
					mLoadingDialog.dismiss();
					Message msg = new Message();
					msg.arg1 = 9;
					msg.obj = ex.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
}
