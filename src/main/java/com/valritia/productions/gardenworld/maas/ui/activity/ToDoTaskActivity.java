/*
 * Shows a paged, pull-to-refresh list of pending tasks fetched from the server, where each row's
 * icon, title and second line depend on the task's funcId. Tapping a row with funcId 1001, 1006 or
 * 1030 first fetches that task's details, then opens a detail screen with startActivityForResult.
 * Any of those screens returning RESULT_OK reloads the first page. The swipe menu's delete button
 * asks the server to delete the task and removes the row only after the server reports success.
 * Refresh and load-more share pageCount: refresh fetches page 0 and resets it to 1, and each
 * successful load-more fetches page pageCount and then increments it.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CpdpeEntivy;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskMessageInfo;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataListener;
import com.valritia.productions.gardenworld.maas.okhttp3.request.RequestCenter;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.SwipeMenuLayout;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Registered as the XListView listener in initViews, so the list's pull-down and pull-up gestures
 * call onRefresh and onLoadMore.
 */
public class ToDoTaskActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tvTitle;
	private XListView listview;
	private CommonAdapter<ToDoTaskInfo> adapter;
	private List<ToDoTaskInfo> datas;
	/**
	 * Index of the next page load-more will request. Page 0 always comes from refresh, so right
	 * after a refresh this is 1, and after two further successful loads it is 3.
	 */
	private int pageCount = 1;
	/**
	 * Date-only pattern whose trailing space appears in every formatted time; getTime is the only
	 * user.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
	/**
	 * Replaced by each successful class-circle detail response; the empty instance here only
	 * exists until then.
	 */
	private ToDoTaskFriendsInfo info;
	public ToDoTaskActivity() {
		// Hands the layout id to BaseActivity.
		super(R.layout.activity_todotask);
	}
	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (XListView) findViewById(R.id.listview);
		// With both gestures enabled, pulling down reloads page 0 and pulling up appends the next
		// page.
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// The two false flags keep image loading running during both scroll and fling.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
	}

	@Override
	protected void initEvents() {

		tvTitle.setText("待审批");
		info=new ToDoTaskFriendsInfo();
		// Starts empty, so the list shows no rows until the first refresh returns.
		datas=new ArrayList<ToDoTaskInfo>();
		adapter = new CommonAdapter<ToDoTaskInfo>(
		// 上下文
				this,
				// 数据集合
				datas,
				// 列表项的布局文件
				R.layout.item_todotask) {
			@Override
			public void convert(final ViewHolder holder, final ToDoTaskInfo t) {
				// Constant-first equals means a null funcId matches no branch, and funcIds other
				// than these four leave img, title and people unset by this call.
				if("1001".equals(t.getFuncId())){//校园通知组
					holder.setImagereSource(R.id.img, R.drawable.xiaoyuantongzhizhi);
					holder.setText(R.id.title, StringUtils.getText(ToDoTaskActivity.this, R.string.notice)+"："+t.getTitle());
					holder.setText(R.id.people, StringUtils.getText(ToDoTaskActivity.this, R.string.withdrawnperson)+":"+t.getSendername());
					
				}else if("1006".equals(t.getFuncId())){//班级圈
					holder.setText(R.id.title, StringUtils.getText(ToDoTaskActivity.this, R.string.classcircle)+"："+t.getContent());
					holder.setImagereSource(R.id.img, R.drawable.friendbase);
					holder.setText(R.id.people, StringUtils.getText(ToDoTaskActivity.this, R.string.withdrawnperson)+":"+t.getSendername());
				
				}else if("1028".equals(t.getFuncId())){//入园申请组
					holder.setImagereSource(R.id.img, R.drawable.recquery2);
					holder.setText(R.id.title, StringUtils.getText(ToDoTaskActivity.this, R.string.jobapplication)+"："+t.getTitle());
					holder.setText(R.id.people, StringUtils.getText(ToDoTaskActivity.this, R.string.withdrawnperson)+":"+t.getSendername());
				
				}else if("1030".equals(t.getFuncId())){//登记小组
					holder.setImagereSource(R.id.img, R.drawable.dbzc);
					holder.setText(R.id.title, StringUtils.getText(ToDoTaskActivity.this, R.string.steration)+"："+t.getTitle());
					// For funcId 1030 the second line shows getContent() under a different label
					// instead of the sender name.
					holder.setText(R.id.people, StringUtils.getText(ToDoTaskActivity.this, R.string.thepeop)+":"+t.getContent());
				
				}
				holder.setText(R.id.time, getTime(t.getSendtime()));
				final LinearLayout  ll_todo = (LinearLayout) holder.getView(R.id.ll_todo);
				// Only funcIds 1001, 1006 and 1030 react to a tap; 1028 and any other code do
				// nothing.
				ll_todo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//校园通知组
						if("1001".equals(t.getFuncId())){
							// The numeric id is turned into a string and travels to the detail
							// screen as the task id.
							getMessageDetail(t.getItemid(),t.getId() + "");
						}
						//班级圈
						else if("1006".equals(t.getFuncId())){
							getFriendsDetail(t.getItemid(),t.getId() + "");
						}
						else if("1030".equals(t.getFuncId())){
							getRegistered(t.getId() + "");
						}
					}
				});
				Button btnDelete = (Button) holder.getView(R.id.btnDelete);
				btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((SwipeMenuLayout)holder.getConvertView()).quickClose();	
						delete(t.getId()+"",holder.getposition());
					}
				});
			}
		};
		listview.setAdapter(adapter);
		// The adapter must be attached before the first refresh, since that refresh's success
		// handler fills it.
		getToDoTaskListRefresh();
	}
	/**
	 * Posts the task id to EGIS, parses the reply into a CpdpeEntivy and opens CpdpeActivity with
	 * request code 1030; on failure it only shows the server's message.
	 */
	public void getRegistered(final String id) {
		RequestParams params = new RequestParams();
		params.add("taskid", id);
		GenericResponseHandler handler = new GenericResponseHandler(ToDoTaskActivity.this,
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse pssResponse) {
						pssResponse.getDataContent();
						CpdpeEntivy entivy = JSON.parseObject(pssResponse.getDataContent(), CpdpeEntivy.class);
						Intent intent=new Intent(ToDoTaskActivity.this,CpdpeActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("CpdpeEntivy", entivy);
						intent.putExtra("taskid", id);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1030);
					}

					@Override
					public void onFailure(String errorString, String errorMsg) {
						ToastUtil.showShortToast(ToDoTaskActivity.this, errorMsg);
					}

				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.EGIS, params, handler);

	}
	//校园通知组
	private void getMessageDetail(final String itemid,final String id) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("itemid", itemid);
		GenericResponseHandler handler = new GenericResponseHandler(ToDoTaskActivity.this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse pssResponse) {
				ToDoTaskMessageInfo info=JSON.parseObject(pssResponse.getDataContent(), ToDoTaskMessageInfo.class);
				Intent intent=new Intent(ToDoTaskActivity.this,ToDoTaskMessageActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("ToDoTaskMessageInfo", info);
				intent.putExtra("itemid", itemid);
				intent.putExtra("taskid", id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1003);
			}
			@Override
			public void onFailure(String errorString, String errorMsg) {
			    ToastUtil.showShortToast(ToDoTaskActivity.this, errorMsg);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.SENDDETAIL, params, handler);
	}
	//班级圈
	private void getFriendsDetail(final String itemid,final String id) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("exchange_id", itemid);
		GenericResponseHandler handler = new GenericResponseHandler(ToDoTaskActivity.this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse pssResponse) {
				info=JSON.parseObject(pssResponse.getDataContent(), ToDoTaskFriendsInfo.class);
				if(info.getCircle_resource().size()==0 ){
					Intent intent=new Intent(ToDoTaskActivity.this,ToDoTaskFriendsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("ToDoTaskFriendsInfo", info);
					intent.putExtras(bundle);
					intent.putExtra("id", id);
					startActivityForResult(intent, 1000);
				}else{
					// "html".equals(...) keeps a null resource type on the non-html path.
					if("html".equals(info.getCircle_resource().get(0).getResouce_type())){
						Intent intent=new Intent(ToDoTaskActivity.this,TodoTaskPageActivity.class);
						intent.putExtra("content", info.getExchange_content());
						intent.putExtra("url", info.getCircle_resource().get(0).getResouce_url());
						intent.putExtra("exchangeId", itemid);
						intent.putExtra("taskid", id);
						startActivityForResult(intent,1040);
					}else{
						if(info.getCircle_resource().get(0).getResouce_img() == null){
							Intent intent=new Intent(ToDoTaskActivity.this,ToDoTaskFriendsActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("ToDoTaskFriendsInfo", info);
							intent.putExtras(bundle);
							intent.putExtra("id", id);
							startActivityForResult(intent, 1001);
						}else{
							Intent intent=new Intent(ToDoTaskActivity.this,ToDoTaskFriendsVideoActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("ToDoTaskFriendsInfo", info);
							intent.putExtras(bundle);
							intent.putExtra("id", id);
							intent.putExtra("location", 2);
							startActivityForResult(intent, 1002);
						}
					}
				}
			}
			@Override
			public void onFailure(String errorString, String errorMsg) {
			    ToastUtil.showShortToast(ToDoTaskActivity.this, errorMsg);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGELISTBYID, params, handler);
	}
	/**
	 * Each of the six request codes used by the detail launchers reloads page 0 when the result is
	 * RESULT_OK. Cancelled results and other codes leave the list as it is, and the returned
	 * Intent is never read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1000&&resultCode==RESULT_OK){
			getToDoTaskListRefresh();
		}else if(requestCode==1001&&resultCode==RESULT_OK){
			getToDoTaskListRefresh();
		}else if(requestCode==1002&&resultCode==RESULT_OK){
			getToDoTaskListRefresh();
		}else if(requestCode==1003&&resultCode==RESULT_OK){
			getToDoTaskListRefresh();
		}else if(requestCode==1030&&resultCode==RESULT_OK){
			getToDoTaskListRefresh();
		}else if(requestCode==1040&&resultCode==RESULT_OK){
			getToDoTaskListRefresh();
		}
	}
	@Override
	public void onRefresh() {
		getToDoTaskListRefresh();
	}

	@Override
	public void onLoadMore() {
		getToDoTaskListLoad();
	}
	// 待审批刷新请求
	public void getToDoTaskListRefresh() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("accid", baseApplication.getAccountId());
		params.add("startpage", "0");
		params.add("count", "10");
		GenericResponseHandler handler = new GenericResponseHandler(ToDoTaskActivity.this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse pssResponse) {
				System.out.println(pssResponse.getDataContent());
				// datas now points at the freshly parsed list, which is handed to the adapter.
				datas = JSONArray.parseArray(pssResponse.getDataContent(), ToDoTaskInfo.class);
				adapter.initDatas(datas);
				listview.stopRefresh();
				// Makes the next load-more request page 1, following the page 0 just shown.
				pageCount=1;
			}

			@Override
			public void onFailure(String errorString, String errorMsg) {
				ToastUtil.showShortToast(ToDoTaskActivity.this, errorMsg);
				// Stopping the refresh here as well keeps the header from staying in its loading
				// state after an error.
				listview.stopRefresh();
			}

		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.TASKMAAP, params, handler);

	}

	// 加载更多请求
	public void getToDoTaskListLoad() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("accid", baseApplication.getAccountId());
		params.add("startpage", pageCount+"");
		params.add("count", "10");
		GenericResponseHandler handler = new GenericResponseHandler(ToDoTaskActivity.this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse pssResponse) {
				System.out.println(pssResponse.getDataContent());
				// Copies the parsed rows into a new ArrayList before handing them to the adapter.
				List<ToDoTaskInfo> d= new ArrayList<ToDoTaskInfo>(JSONArray.parseArray(pssResponse.getDataContent(), ToDoTaskInfo.class));
				adapter.addDatas(d);
				listview.stopLoadMore();
				pageCount++;
			}

			@Override
			public void onFailure(String errorString, String errorMsg) {
				ToastUtil.showShortToast(ToDoTaskActivity.this, errorMsg);
				listview.stopLoadMore();
			}

		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.TASKMAAP, params, handler);
	}

	/**
	 * Treats data as epoch milliseconds and formats it through a default-time-zone calendar. For
	 * example, 0 gives "1970-01-01 " in a UTC zone.
	 */
	private String getTime(Long data) {
		Date date = new Date(data);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		return format.format(gc.getTime());

	}
	/**
	 * position is the holder's position at the moment of the click. The row with that id is
	 * removed after the server confirms, and a failure only shows a long toast.
	 */
	public void delete(final String id,final int position) {
		DisposeDataListener li=new DisposeDataListener() {
			
			@Override
			public void onSuccess(Object responseObj) {
				// Finds the row by comparing the id string rather than by position, so the row
				// removed is the one with that id even if a refresh or load-more changed the list
				// while the request was pending; only the first match is removed.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (id.equals(adapter.getItem(i).getId() + "")) {
						adapter.remove(i);
						break;
					}
				}
			}
			
			@Override
			public void onFailure(Object reasonObj) {
				CommonTools.showLongToast(ToDoTaskActivity.this, "删除失败");
			}
		}	;
		// The delete request carries the session id, the task id and the ou id, and its outcome
		// arrives in the listener above.
		RequestCenter.deleteToDoTask(li,BaseApplication.getSessionId(),id,BaseApplication.getOuId());
	}
}
