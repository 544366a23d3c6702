/*
 * Lists library borrow records for the current grade class and lets staff act on each one. The
 * intent extra "Library" ("1" or "2") sets the title, the scan mode passed to MipcaActivityCapture
 * and the state sent with list requests. childlist, Loadchildlist and request each call the web
 * service on a new thread and pass results to the main-thread handler by message code: 1 replaces
 * the list, 2 appends a page, and 3 reports an approve or return result. The pageCount and
 * position fields are shared between those threads and the handler.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 图库借阅申请 / 借阅查询列表
 * 
 */
public class DrawLibraryDetailOtherActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView listview;
	private Button btnOk;
	private TextView tvTitle;

	@Override
	protected void initEvents() {

	}

	public DrawLibraryDetailOtherActivity() {
		super(R.layout.activity_drawlibrarydetailother);
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * Backing list given to the adapter; childlist swaps in the first-page result before posting
	 * it.
	 */
	private List<DrawLibraryDetailOtherInfo> datas = new ArrayList<DrawLibraryDetailOtherInfo>();
	private CommonAdapter<DrawLibraryDetailOtherInfo> adapter;
	/**
	 * state is the "Library" extra ("1" or "2") and gcid is the grade-class id from the
	 * application object; both are reused for every list request.
	 */
	private String state, gcid;
	/**
	 * Adapter index of the row whose button was last pressed; the handler's code 3 branch removes
	 * that row on success.
	 */
	private int position;
	/**
	 * Next page number for load-more: reset to 1 after a first-page load and incremented after
	 * each appended page.
	 */
	private int pageCount = 1;

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (XListView) findViewById(R.id.listview);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setText(StringUtils.getText(this, R.string.scancode));
		gcid = baseApplication.getGradeClass().getGcId();
		// Read with getStringExtra, so the caller must pass "1" or "2" as strings; any other value
		// leaves the title unset and makes the scan button do nothing.
		state = getIntent().getStringExtra("Library");
		if (state.equals("1")) {
			tvTitle.setText(StringUtils.getText(this, R.string.loanapplication));
		} else if (state.equals("2")) {
			tvTitle.setText(StringUtils.getText(this, R.string.borrowinquiry));
		}
		childlist(state, gcid);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state.equals("1")) {
					Intent intent = new Intent(DrawLibraryDetailOtherActivity.this, MipcaActivityCapture.class);
					// The scan mode is sent as an int extra: state "1" opens the scanner with 1,
					// and state "2" opens it with 3.
					intent.putExtra("Library", 1);
					startActivity(intent);
				} else if (state.equals("2")) {
					Intent intent = new Intent(DrawLibraryDetailOtherActivity.this,
							MipcaActivityCapture.class);
					intent.putExtra("Library", 3);
					startActivity(intent);
				}
			}
		});

		adapter = new CommonAdapter<DrawLibraryDetailOtherInfo>(this, datas,
				R.layout.item_drawlibrarydetailother) {

			@Override
			public void convert(final ViewHolder holder,
					final DrawLibraryDetailOtherInfo t) {
				ImageView img = (ImageView) holder
						.getView(R.id.img_consult_);
				// The image URL is DOWNLOAD_IMG with the item's img path appended; white is shown
				// while the image loads and on error.
				Picasso.with(context)
						.load(PssUrlConstants.DOWNLOAD_IMG + t.getImg())
						.placeholder(R.color.white).error(R.color.white)
						.into(img);
				holder.setText(R.id.tvDate_name, t.getName());
				holder.setText(R.id.topic_name, t.getMembername());
				Button btn = (Button) holder.getView(R.id.btn);
				// The row button label follows the record's state: 1 shows confirm-application, 2
				// shows confirm-return, and any other value leaves the label as the layout sets
				// it.
				if (t.getState() == 1) {
					btn.setText(StringUtils.getText(
							DrawLibraryDetailOtherActivity.this,
							R.string.confirmapplication));
				} else if (t.getState() == 2) {
					btn.setText(StringUtils.getText(
							DrawLibraryDetailOtherActivity.this,
							R.string.confirmreturn));
				}

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saved before the request starts so the handler can drop this row once
						// the server answers.
						position = holder.getposition();
						if (t.getState() == 1) {
							// The state sent is the record's state plus one, so state 1 goes out
							// as "2" and state 2 as "3"; level is sent as its decimal string.
							request(
									t.getMemberid(),
									(1 + t.getState()) + "",
									t.getLevel() + "", t.getTitleid(),
									t.getBorrowid());
						} else if (t.getState() == 2) {
							request(
									t.getMemberid(),
									(1 + t.getState()) + "",
									t.getLevel() + "", t.getTitleid(),
									t.getBorrowid());
						}
					}
				});
			}

		};
		listview.setAdapter(adapter);
		initlistview();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				Intent intent = new Intent(
						DrawLibraryDetailOtherActivity.this,
						DrawLibraryParticularsActivity.class);
				Bundle bundle = new Bundle();
				// The click position is one higher than the data index, so a tap at position 1
				// opens datas[0].
				bundle.putSerializable("DrawLibraryDetailOtherInfo",
						datas.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Registers this activity as the pull listener and enables both pull-to-refresh and load-more;
	 * with both pause flags false, image loading continues while scrolling and flinging.
	 */
	public void initlistview() {
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false));
	}

	/**
	 * Reloads the first page; the adapter contents are replaced later, when message 1 arrives.
	 */
	@Override
	public void onRefresh() {
		if (adapter != null) {
			childlist(state, gcid);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the next page; the handler appends it when message 2 arrives.
	 */
	@Override
	public void onLoadMore() {
		if (adapter != null) {
			Loadchildlist(state, gcid);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Requests service "1803" for page "0" with 10 rows and an empty code; a null result becomes
	 * an empty list, so the handler clears the rows instead of failing.
	 */
	public void childlist(final String state, final String gcid) {
		mLoadingDialog = new FlippingLoadingDialog(this,
				StringUtils.getText(this, R.string.dataprocessing) + ".	.	.");
		mLoadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("gcid", gcid);
				param.put("state", state);
				param.put("code", "");
				param.put("startpage", "0");
				param.put("count", "10");
				try {
					WebserviceResponse response = Webservice.request("1803",
							param);
					datas = response
							.getConcreteArrayDataObject(DrawLibraryDetailOtherInfo.class);
					if (datas == null) {
						datas = new ArrayList<DrawLibraryDetailOtherInfo>();
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = datas;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * the views and adapter may be changed.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<DrawLibraryDetailOtherInfo> data = null;
			switch (msg.what) {
			case 1:
				// A first-page load restarts paging, so the next load-more asks for page 1.
				pageCount = 1;
				data = (List<DrawLibraryDetailOtherInfo>) msg.obj;
				adapter.initDatas(data);
				listview.stopRefresh();
				mLoadingDialog.dismiss();
				break;
			case 2:
				data = (List<DrawLibraryDetailOtherInfo>) msg.obj;
				adapter.addDatas(data);
				pageCount++;
				listview.stopLoadMore();
				mLoadingDialog.dismiss();
				break;
			case 3:
				// The server result is an Integer: 1 means success and removes the saved row, and
				// any other value shows the failure toast.
				if ((Integer) msg.obj == 1) {
					CommonTools.showShortToast(
							DrawLibraryDetailOtherActivity.this,
							R.string.successfuloperation);
					adapter.remove(position);
				} else {
					CommonTools.showShortToast(
							DrawLibraryDetailOtherActivity.this,
							R.string.operationfailed);
				}
				mLoadingDialog.dismiss();
				break;
			}
		};
	};

	/**
	 * Works like childlist but sends startpage as the current int pageCount; right after a
	 * first-page load, for example, it asks for page 1 with count 10.
	 */
	public void Loadchildlist(final String state, final String gcid) {
		mLoadingDialog = new FlippingLoadingDialog(this,
				StringUtils.getText(this, R.string.dataprocessing) + ".	.	.");
		mLoadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("gcid", gcid);
				param.put("state", state);
				param.put("code", "");
				param.put("startpage", pageCount);
				param.put("count", "10");
				try {
					WebserviceResponse response = Webservice.request("1803",
							param);
					List<DrawLibraryDetailOtherInfo> datas = response
							.getConcreteArrayDataObject(DrawLibraryDetailOtherInfo.class);
					// A null page ends loading without sending a message, so pageCount is not
					// advanced.
					if (datas != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = datas;
						handler.sendMessage(msg);
					} else {
						mLoadingDialog.dismiss();
					}
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();

	}

	/**
	 * Posts an approve or return action to service "1802" with the record ids and the next state;
	 * the result reaches the handler as message 3 in both the success and the failure case.
	 */
	public void request(final String memberid, final String state,
			final String level, final String titleid, final String borrowid) {
		mLoadingDialog = new FlippingLoadingDialog(DrawLibraryDetailOtherActivity.this,
				StringUtils.getText(DrawLibraryDetailOtherActivity.this, R.string.dataprocessing) + ".	.	.");
		mLoadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("memberid", memberid);
				param.put("state", state);
				param.put("level", level);
				param.put("titleid", titleid);
				param.put("borrowid", borrowid);
				try {
					WebserviceResponse response = Webservice.request("1802",
							param);
					// The value is unboxed to int, so a null reply throws and is handled by the
					// catch below.
					int data = response.getConcreteDataObject(Integer.class);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = data;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
					// The failure case sends 0, which the handler reports as a failed operation.
					handler.sendMessage(handler.obtainMessage(3, 0));
				}
			}
		}.start();

	}
}
