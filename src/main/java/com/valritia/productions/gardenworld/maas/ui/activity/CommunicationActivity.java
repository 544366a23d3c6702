/*
 * Shows a paged list of topics fetched from a server, filtered by a category picked in a spinner
 * and opened in a reply screen on tap. getCate loads the categories on a background thread and
 * posts them to mHandler, which fills the spinner and maps each category id to a drawable name.
 * getCommunication posts a query whose callback replaces, prepends to or appends to eight parallel
 * LinkedLists that ListRefreshAdapter reads by index, so the lists must always change together and
 * stay the same length. mapTopic records shown topic ids so refresh and load-more skip duplicates,
 * and mapImgFlag keeps one parent image per sender for the reply screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class for MAAS Module
 * home-school communication topic list
 *
 */
public class CommunicationActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Built in initActivity over the same list instances this activity mutates, so changing the
	 * lists and then calling notifyDataSetChanged is enough to redraw.
	 */
	ListRefreshAdapter listAdapter = null;
	/**
	 * Created only once category rows arrive in mHandler; until then the spinner has no adapter.
	 */
	ArrayAdapter<Dict> cateAdapter = null;
	private ImageView imgBack;
	private TextView tvTitle;
	private Spinner cateSpinner;
	private Button btnQuery;
	/** 图片 **/
	private LinkedList<Integer> l_imgs = new LinkedList<Integer>();
	/** 课题 **/
	private LinkedList<String> l_topics = new LinkedList<String>();
	/** 课题id **/
	private LinkedList<String> l_topicIds = new LinkedList<String>();
	/** 发送人名 **/
	private LinkedList<String> l_senderNames = new LinkedList<String>();
	/** 发送人id **/
	private LinkedList<String> l_senderIds = new LinkedList<String>();
	/** 发送时间 **/
	private LinkedList<String> l_sendTimes = new LinkedList<String>();
	/** 更新时间 **/
	private LinkedList<String> l_updateTimes = new LinkedList<String>();
	/** 内容 **/
	private LinkedList<String> l_contents = new LinkedList<String>();
	/** 分类 **/
	private String cateID;
	/**
	 * Spinner choice waiting to be applied; it is copied into cateID only when the query button is
	 * pressed, so refresh and load-more keep using the last queried category.
	 */
	private String selectedCateID;
	private String[] cateIDs;
	private String[] cateNames;
	/**
	 * Supplies the nursery id and user id sent with every topic request.
	 */
	BaseApplication baseApplication;
	/** 图片列表 **/
	private Map<String, String> mapCateImg = new HashMap<String, String>();
	/** topic列表 **/
	private Map<String, Boolean> mapTopic = new HashMap<String, Boolean>();
	/**
	 * Sender id to parent image value; the first value seen for a sender is kept and the map is
	 * never cleared, so later rows cannot change it.
	 */
	private Map<String, String> mapImgFlag = new HashMap<String, String>();
	/**
	 * These tips are passed to getCommunication as emptyTip and shown as a toast when a page comes
	 * back empty or the request fails.
	 */
	private final String TIP_NOT_FOUND = "满足条件的结果不存在";
	private final String TIP_ALREADY_NEWEST = "已经是最新数据";
	private final String TIP_ALREADY_LAST = "已经到达最底部";
	/**
	 * Spinner entries: a "-1" entry for all categories first, then one per server row; the handler
	 * appends without clearing, so a second delivery would add the entries again.
	 */
	private List<Dict> topcatedicts = new ArrayList<Dict>();
	private XListView mPullRefreshListView;
	/**
	 * startPage grows in onLoadMore(), steps back when that page fails or is empty, and returns to
	 * 1 on a query. A pull-to-refresh always asks for page "1" and leaves startPage as it is.
	 */
	private int startPage = 1, count = 10;
	/**
	 * Adapter position of the last tapped row, used by onActivityResult to redraw that row.
	 */
	private int itemPosition = 0;
	/**
	 * Receives category rows from getCate's background thread so the spinner is touched only on
	 * the main thread; arg1 == 1 marks a category message.
	 */
	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				List<Map<String, Object>> clTopicCat = (List<Map<String, Object>>) msg.obj;
				if (clTopicCat == null || clTopicCat.size() == 0) {
					return;
				}
				// Sized to the server rows, while the spinner gets one extra entry; for 3 rows the
				// spinner holds 4 items with "-1" at index 0.
				cateIDs = new String[clTopicCat.size()];
				cateNames = new String[clTopicCat.size()];
				topcatedicts.add(new Dict("-1", "全部"));
				for (int i = 0; i < clTopicCat.size(); i++) {
					cateIDs[i] = clTopicCat.get(i).get("smp_id").toString();
					cateNames[i] = clTopicCat.get(i).get("smp_name").toString();
					topcatedicts.add(new Dict(clTopicCat.get(i).get("smp_id").toString(), clTopicCat.get(i).get("smp_name").toString()));
					// A null expand value is stored as "", which getIdentifier later resolves to
					// 0, meaning no drawable was found.
					String imgId = clTopicCat.get(i).get("smp_expandvalue") == null ? "" : clTopicCat.get(i).get("smp_expandvalue").toString();
					mapCateImg.put(clTopicCat.get(i).get("smp_id").toString(), imgId);
				}

				// 全部topic分类
				cateAdapter = new ArrayAdapter<Dict>(CommunicationActivity.this, R.layout.customs_spinner, topcatedicts);
				cateSpinner.setAdapter(cateAdapter);
				// Selects the "all" entry and sets cateID to "-1" so refresh and load-more have a
				// category before the query button is ever pressed.
				cateSpinner.setSelection(0, true);
				cateID = "-1";
			}
		}
	};

	/**
	 * Hands the list layout to BaseActivity, which is expected to inflate it.
	 */
	public CommunicationActivity() {
		super(R.layout.activity_communication_list);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			/** 判断是否登录，弹出对话框 **/
			MessageDialog.JudgeIsLogin(CommunicationActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommunicationActivity.this, LoginActivity.class);
					// Request code 1; onActivityResult only looks at the result code, not this
					// code.
					startActivityForResult(intent, 1);
					if (MessageDialog.dialogDel.isShowing()) {
						MessageDialog.dialogDel.dismiss();
					}
				}
			});
		} else {
			btnQuery = (Button) findViewById(R.id.query);
			cateSpinner = (Spinner) findViewById(R.id.topic_cate);
			// Selection only records the chosen id; no request is sent until the query button is
			// pressed.
			cateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Dict conditionDict = (Dict) cateSpinner.getSelectedItem();
					selectedCateID = conditionDict.getId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			mPullRefreshListView = (XListView) findViewById(R.id.list_communication);
			listAdapter = new ListRefreshAdapter(this, l_imgs, l_topicIds, l_topics, l_senderNames, l_senderIds, l_sendTimes, l_updateTimes, l_contents);
			mPullRefreshListView.setAdapter(listAdapter);
			mPullRefreshListView.setXListViewListener(this);
			// Both gestures call back into onRefresh and onLoadMore through the listener set just
			// above.
			mPullRefreshListView.setPullLoadEnable(true);
			mPullRefreshListView.setPullRefreshEnable(true);

			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long vositionvalue) {
					// Stored before leaving so that onActivityResult knows which row to rebind.
					itemPosition = position;
					@SuppressWarnings("unchecked")
					Map<String, String> mapComTopic = (Map<String, String>) mPullRefreshListView.getItemAtPosition(position);
					Intent intent = new Intent(CommunicationActivity.this, CommunicationReplyActivity.class);
					intent.putExtra("titleId", CommonTools.getStringByMap(mapComTopic, "topicId"));
					intent.putExtra("title", CommonTools.getStringByMap(mapComTopic, "topic"));
					intent.putExtra("sendName", CommonTools.getStringByMap(mapComTopic, "sendName"));
					intent.putExtra("sendTime", CommonTools.getStringByMap(mapComTopic, "sendTime"));
					intent.putExtra("content", CommonTools.getStringByMap(mapComTopic, "content"));
					String sendId = mapComTopic.get("sendId");
					// Falls back to an empty string when no image was recorded for the sender.
					if (mapImgFlag.containsKey(sendId)) {
						intent.putExtra("parentalImg", mapImgFlag.get(sendId));
					} else {
						intent.putExtra("parentalImg", "");
					}
					// Request code 20; any RESULT_OK coming back triggers the row redraw in
					// onActivityResult.
					startActivityForResult(intent, 20);
				}
			});

			btnQuery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A spinner choice overrides the current category; with none made, cateID
					// keeps the "-1" set by mHandler or stays null.
					if (selectedCateID != null) {
						cateID = selectedCateID;
					}
					if (cateID != null && !cateID.equals("")) {
						l_senderIds.clear();
						l_imgs.clear();
						l_topics.clear();
						l_topicIds.clear();
						l_senderNames.clear();
						l_sendTimes.clear();
						l_updateTimes.clear();
						l_contents.clear();
						// mapTopic is cleared with the lists so the fresh first page is not
						// filtered out as duplicates by a later refresh or load-more.
						mapTopic.clear();
						listAdapter.notifyDataSetChanged();
						// A new query restarts paging at page 1 and uses type 0, which replaces
						// the list contents.
						startPage = 1;
						getCommunication(cateID, startPage + "", count + "", 0, TIP_NOT_FOUND);
					} else {
						CommonTools.showShortToast(CommunicationActivity.this, R.string.noaccesstoclassification);
					}
				}
			});
		}
	}

	@Override
	protected void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(this, R.string.homeschoolexchange));
		tvTitle.getPaint().setFakeBoldText(true);

		baseApplication = (BaseApplication) getApplication();
		getCate();
		getCommunication("-1", startPage + "", count + "", 0, TIP_NOT_FOUND);
	}

	public void onBackBtn(View v) {
		finish();
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings({ "static-access", "unchecked" })
	protected void getCommunication(String params, String startpage, String count, final Integer type, final String emptyTip) {
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse result) {
				// A null result or null data leaves the lists and the refresh and load-more
				// indicators unchanged.
				if (result != null && result.getConcreteDataObject() != null) {
					List<Map<String, String>> listCommCate = (List<Map<String, String>>) result.getConcreteDataObject();
					// An empty page rolls startPage back for load-more so the same page is asked
					// for again next time, then stops both indicators.
					if (listCommCate.size() <= 0) {
						if (type == 1) {
							startPage = startPage - 1;
						}
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
						CommonTools.showLongToast(CommunicationActivity.this, emptyTip);
						return;
					}

					Map<String, String> row;
					int img;
					String communicateId;
					String topic;
					String img_src;
					String sendName;
					String updatetime;
					String sendTime;
					String content;
					String sendId;
					String communicateType;
					// Rows are gathered into temporary lists first so the refresh case can insert
					// them ahead of existing rows in server order.
					LinkedList<Integer> l_imgstemp = new LinkedList<Integer>();
					LinkedList<String> l_topicstemp = new LinkedList<String>();
					LinkedList<String> l_topicIdstemp = new LinkedList<String>();
					LinkedList<String> l_senderNamestemp = new LinkedList<String>();
					LinkedList<String> l_senderIdstemp = new LinkedList<String>();
					LinkedList<String> l_sendTimestemp = new LinkedList<String>();
					LinkedList<String> l_updateTimestemp = new LinkedList<String>();
					LinkedList<String> l_contentstemp = new LinkedList<String>();

					switch (type) {
					// Refresh keeps only unseen ids and puts them in front; with ids 5,4 shown and
					// page 1 returning 7,6,5, the lists become 7,6,5,4.
					case -1:
						for (int i = 0; i < listCommCate.size(); i++) {
							row = listCommCate.get(i);
							communicateId = CommonTools.getStringByMap(row, "communicate_id");

							if (!mapTopic.containsKey(communicateId)) {// topic未存在
								communicateType = CommonTools.getStringByMap(row, "communicate_type");
								// The category's drawable name is resolved at runtime; a missing
								// name gives resource id 0.
								if (mapCateImg.containsKey(communicateType)) {// 加载topic对应图片
									img_src = mapCateImg.get(communicateType);
									img = getResources().getIdentifier(img_src, "drawable", getPackageName());
									l_imgstemp.add(img);
								} else {
									l_imgstemp.add(R.drawable.attendance_month_row);
								}

								// 增加家长头像
								sendId = CommonTools.getStringByMap(row, "communicate_sender");
								// Only the first parent image per sender is kept, matching the
								// other two cases.
								if (!mapImgFlag.containsKey(sendId)) {
									mapImgFlag.put(sendId, CommonTools.getStringByMap(row, "parent_img"));
								}

								// 加载topic详细内容
								topic = CommonTools.getStringByMap(row, "communicate_title");
								l_topicstemp.add(topic);

								sendName = CommonTools.getStringByMap(row, "familyname");
								l_senderNamestemp.add(sendName);
								l_senderIdstemp.add(sendId);
								sendTime = CommonTools.getStringByMap(row, "communicate_sendtime");
								// Keeps the first 19 characters; the value must be at least that
								// long, since substring throws otherwise.
								l_sendTimestemp.add(sendTime.substring(0, 19));

								updatetime = CommonTools.getStringByMap(row, "communicate_updatetime");
								l_updateTimestemp.add(updatetime.substring(0, 19));

								content = CommonTools.getStringByMap(row, "topiccontent");
								l_contentstemp.add(content);

								l_topicIdstemp.add(communicateId);
								mapTopic.put(communicateId, true);
							}
						}

						// Every list is prepended at index 0 in the same order, keeping the lists
						// aligned; if every row was already shown, only the toast appears.
						if (l_topicIdstemp.size() > 0) {
							l_senderIds.addAll(0, l_senderIdstemp);
							l_imgs.addAll(0, l_imgstemp);
							l_topics.addAll(0, l_topicstemp);
							l_topicIds.addAll(0, l_topicIdstemp);
							l_senderNames.addAll(0, l_senderNamestemp);
							l_sendTimes.addAll(0, l_sendTimestemp);
							l_updateTimes.addAll(0, l_updateTimestemp);
							l_contents.addAll(0, l_contentstemp);
						} else {
							CommonTools.showLongToast(CommunicationActivity.this, emptyTip);
						}

						// Only the refresh indicator is stopped here; the load-more indicator is
						// left alone.
						mPullRefreshListView.stopRefresh();
						break;
					// Replace mode takes every row without checking mapTopic, yet still records
					// each id so later refreshes and load-mores skip them.
					case 0:
						for (int i = 0; i < listCommCate.size(); i++) {
							row = listCommCate.get(i);
							communicateId = CommonTools.getStringByMap(row, "communicate_id");
							communicateType = CommonTools.getStringByMap(row, "communicate_type");
							if (mapCateImg.containsKey(communicateType)) {// 加载topic对应图片
								img_src = mapCateImg.get(communicateType);
								img = getResources().getIdentifier(img_src, "drawable", getPackageName());
								l_imgstemp.add(img);
							} else {
								// The fallback icon here differs from the one used by refresh and
								// load-more.
								l_imgstemp.add(R.drawable.jxht_jy);
							}

							// 增加家长头像
							sendId = CommonTools.getStringByMap(row, "communicate_sender");
							if (!mapImgFlag.containsKey(sendId)) {
								mapImgFlag.put(sendId, CommonTools.getStringByMap(row, "parent_img"));
							}

							// 加载topic详细内容
							topic = CommonTools.getStringByMap(row, "communicate_title");
							l_topicstemp.add(topic);

							sendName = CommonTools.getStringByMap(row, "familyname");
							l_senderNamestemp.add(sendName);
							l_senderIdstemp.add(sendId);
							sendTime = CommonTools.getStringByMap(row, "communicate_sendtime");
							l_sendTimestemp.add(sendTime.substring(0, 19));

							updatetime = CommonTools.getStringByMap(row, "communicate_updatetime");
							l_updateTimestemp.add(updatetime.substring(0, 19));

							content = CommonTools.getStringByMap(row, "topiccontent");
							l_contentstemp.add(content);

							l_topicIdstemp.add(communicateId);
							mapTopic.put(communicateId, true);
						}

						// The lists are cleared only after the loop, so an exception while reading
						// rows leaves the old contents in place.
						l_senderIds.clear();
						l_imgs.clear();
						l_topics.clear();
						l_topicIds.clear();
						l_senderNames.clear();
						l_sendTimes.clear();
						l_updateTimes.clear();
						l_contents.clear();

						l_imgs.addAll(l_imgstemp);
						l_topics.addAll(l_topicstemp);
						l_topicIds.addAll(l_topicIdstemp);
						l_senderIds.addAll(l_senderIdstemp);
						l_senderNames.addAll(l_senderNamestemp);
						l_sendTimes.addAll(l_sendTimestemp);
						l_updateTimes.addAll(l_updateTimestemp);
						l_contents.addAll(l_contentstemp);
						break;
					case 1:
						// Load-more stamps the pull label with the current wall-clock time before
						// merging.
						SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");
						String refreshTime = simpleDate.format(new Date(System.currentTimeMillis()));
						mPullRefreshListView.setRefreshTime(refreshTime);
						for (int j = 0; j < listCommCate.size(); j++) {
							row = listCommCate.get(j);
							communicateId = CommonTools.getStringByMap(row, "communicate_id");
							// Rows already shown are skipped, so an overlapping page adds only its
							// unseen rows at the end.
							if (mapTopic.containsKey(communicateId)) {
								continue;
							}
							communicateType = CommonTools.getStringByMap(row, "communicate_type");
							if (mapCateImg.containsKey(communicateType)) {// 加载topic对应图片
								img_src = mapCateImg.get(communicateType);
								img = getResources().getIdentifier(img_src, "drawable", getPackageName());
								l_imgs.add(img);
							} else {
								l_imgs.add(R.drawable.attendance_month_row);
							}

							// 增加家长头像
							sendId = CommonTools.getStringByMap(row, "communicate_sender");
							if (!mapImgFlag.containsKey(sendId)) {
								mapImgFlag.put(sendId, CommonTools.getStringByMap(row, "parent_img"));
							}

							topic = CommonTools.getStringByMap(row, "communicate_title");
							l_topics.add(topic);
							l_topicIds.add(communicateId);
							sendName = CommonTools.getStringByMap(row, "familyname");
							l_senderNames.add(sendName);
							sendTime = CommonTools.getStringByMap(row, "communicate_sendtime");
							l_sendTimes.add(sendTime.substring(0, 19));
							updatetime = CommonTools.getStringByMap(row, "communicate_updatetime");
							l_updateTimes.add(updatetime.substring(0, 19));
							l_senderIds.add(sendId);
							content = CommonTools.getStringByMap(row, "topiccontent");
							l_contents.add(content);

							// Rows whose id is already in mapTopic were skipped above. The rest
							// are added to it.
							mapTopic.put(communicateId, true);
						}
						// Only the load-more indicator is stopped; startPage keeps the raised
						// value even when every row was a duplicate.
						mPullRefreshListView.stopLoadMore();
						break;
					default:
						break;
					}
					// One notification after any case redraws the list from the updated lists.
					listAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String retcode, String responseString) {
				if (type != 1 && type != -1) {
					l_senderIds.clear();
					l_imgs.clear();
					l_topics.clear();
					l_topicIds.clear();
					l_senderNames.clear();
					l_sendTimes.clear();
					l_updateTimes.clear();
					l_contents.clear();
					listAdapter.notifyDataSetChanged();
				} else {
					if (type == 1) {
						startPage = startPage - 1;
					}
					mPullRefreshListView.stopRefresh();
					mPullRefreshListView.stopLoadMore();
				}
				CommonTools.showLongToast(CommunicationActivity.this, emptyTip);
			}
		};

		// The session id, nursery id and user id go with every page; only category, page and count
		// vary between calls.
		RequestParams requestParams = new RequestParams();
		requestParams.add("s_id", BaseApplication.getSessionId());
		requestParams.add("nursery_id", baseApplication.getOuId());
		requestParams.add("startpage", startpage);
		requestParams.add("count", count);
		requestParams.add("communication_type", params);
		requestParams.add("user_id", baseApplication.getUserId_2());

		GenericResponseHandler responseHandler = new GenericResponseHandler(this, handler, true);
		// The request is sent asynchronously and its result reaches the handler above through
		// GenericResponseHandler.
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_MAAS_COMMUNICATE, requestParams, responseHandler);
	}

	/**
	 * Queries the SimpleCharacterSet rows tagged "jxhtlx" for id, name and expand value off the
	 * main thread and forwards them to mHandler.
	 */
	private void getCate() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("tag", "jxhtlx");

		AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// Returning false leads onPostExecute to show the no-category toast.
					if (params == null || params.length == 0) {
						return false;
					}

					Map<String, Object> map = params[0];
					String tag = map.get("tag").toString();
					SqlConds sc = new SqlConds();
					sc.add("smp_tag", tag);
					BindList bcTCats = Webservice.RetrieveBindList("SimpleCharacterSet", "smp_id,smp_name,smp_expandvalue", sc);
					// An empty or null result sends no message yet still returns true, so the
					// spinner stays empty with no toast.
					if (bcTCats != null && bcTCats.size() > 0) {
						Message msg = new Message();
						msg.obj = bcTCats;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean bool) {
				super.onPostExecute(bool);
				if (!bool) {
					CommonTools.showShortToast(CommunicationActivity.this, R.string.noaccesstoclassification);
				}
			};
		};
		putAsyncTask(task, parameters);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			int visibleFirstPosi = mPullRefreshListView.getFirstVisiblePosition();
			View view = mPullRefreshListView.getChildAt(itemPosition - visibleFirstPosi);
			view = mPullRefreshListView.getAdapter().getView(itemPosition, view, mPullRefreshListView);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches row widgets on the row view's tag so recycled rows skip findViewById; receiverName
	 * shows the sender.
	 */
	public static class ViewHolder {
		ImageView img;
		TextView topic;
		TextView receiverName;
		TextView updateTime;
		TextView content;
	}

	/**
	 * Adapts the activity's parallel lists to rows, reading each list at the same index.
	 */
	public class ListRefreshAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private int resource = R.layout.activity_list_refresh;
		private Context context;
		private List<Integer> imgs;
		private List<String> topicIds;
		private List<String> topics;
		private List<String> sendnames;
		private List<String> sendtimes;
		private List<String> updatetimes;
		private List<String> sendIds;
		private List<String> contents;

		public ListRefreshAdapter(Context context, List<Integer> imgs, List<String> topicIds, List<String> topics, List<String> sendnames, List<String> sendIds,
				List<String> sendtimes, List<String> updatetimes, List<String> contents) {
			super();
			this.imgs = imgs;
			this.topicIds = topicIds;
			this.topics = topics;
			this.context = context;
			this.sendnames = sendnames;
			this.sendIds = sendIds;
			this.sendtimes = sendtimes;
			this.contents = contents;
			this.updatetimes = updatetimes;
		}

		@Override
		public int getCount() {
			// The count comes from imgs alone, so every other list must be at least as long or
			// getView and getItem throw.
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {// 通过position返回该行数据的Map
			Map<String, String> map = new HashMap<String, String>();
			map.put("topicId", topicIds.get(position));
			map.put("topic", topics.get(position));
			map.put("sendName", sendnames.get(position));
			map.put("sendTime", sendtimes.get(position));
			map.put("content", contents.get(position));
			map.put("sendId", sendIds.get(position));
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is allocated on every call but replaced by the tagged one when a view is
			// reused.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);
				holder.img = (ImageView) convertView.findViewById(R.id.list_img);
				holder.topic = (TextView) convertView.findViewById(R.id.item_subject);
				holder.receiverName = (TextView) convertView.findViewById(R.id.item_recerver);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.updateTime = (TextView) convertView.findViewById(R.id.item_update);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is sized from the screen width with integer division; at a width of 1080 it
			// is 98 by 108 pixels.
			LinearLayout.LayoutParams dynamicParam = new LinearLayout.LayoutParams(mScreenWidth / 11, mScreenWidth / 10);
			holder.img.setLayoutParams(dynamicParam);
			holder.img.setImageResource(imgs.get(position));
			holder.topic.setText(topics.get(position));
			holder.content.setText(contents.get(position));
			// The sender name is shown after a fixed label prefix; updateTime shows the update
			// time, not the send time.
			holder.receiverName.setText("发送人: " + sendnames.get(position));
			holder.updateTime.setText(updatetimes.get(position));
			return convertView;
		}
	}

	@SuppressWarnings("serial")
	public class Dict implements Serializable {
		private String id;
		private String text;

		public Dict() {
			super();
		}

		public Dict(String id, String text) {
			super();
			this.id = id;
			this.text = text;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onRefresh() {
		mPullRefreshListView.setRefreshTime("刚刚");
		if (cateID == null) {
			cateID = "";
		}
		getCommunication(cateID, "1", count + "", -1, TIP_ALREADY_NEWEST);
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request and is rolled back if the request fails
		// or returns nothing.
		startPage = startPage + 1;
		// Uses cateID as it stands, so a spinner change is ignored until the query button is
		// pressed.
		getCommunication(cateID, startPage + "", count + "", 1, TIP_ALREADY_LAST);
	}
}
