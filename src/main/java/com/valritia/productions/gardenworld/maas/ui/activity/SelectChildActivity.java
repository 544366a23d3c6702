/*
 * Lets the user pick a child, either from a class roster or by name search, and then send a borrow
 * request for the book passed in the launching intent. initViews builds the class popup, wires the
 * listeners, creates the Handler and then loads the current class's children. getChildList,
 * getchild and requestbook each run their web call on a new Thread and post a Message to handler.
 * The codes are 1 for a roster, 2 for a borrow status, 3 for search JSON and 4 for an error
 * message. The handler updates the list or finishes on the UI thread and dismisses the shared
 * mLoadingDialog.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ChildDetailInfo;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择孩子页面（一）
 */
public class SelectChildActivity extends BaseActivity implements View.OnClickListener {
	private ListView listview;
	private EditText atvSearch;
	private ImageView imgbSearch;
	/**
	 * Each roster or search result replaces this list rather than changing it, and the row-click
	 * listener indexes into whichever list is current.
	 */
	private List<ChildDetailInfo> childs = new ArrayList<ChildDetailInfo>();
	private CommonAdapter<ChildDetailInfo> childadapter;
	private Handler handler;
	/**
	 * Stays null until a row is tapped; onClick refuses to send a borrow request while it is null.
	 */
	private ChildDetailInfo child;
	private Button request_button;//借阅按钮
	private PopupWindow pop;//pop窗口
	private TextView gralde;//年级
	private ListView poplistview;//pop窗口的listview
	private View view;
	private GradeClassItem classitem;//班级实体类
	private Button ok,no;
	/**
	 * Read from the "titleid" intent extra in initpopwindows and sent with every borrow request.
	 */
	private String titleid;//书的id
	private String booklist ="";
	/**
	 * Index of the class last tapped in the popup, which the OK button uses to pick the class.
	 */
	private int poplistviewposition;

	public void onBackBtn(View v){
		finish();
	}
	public SelectChildActivity() {
		super(R.layout.activity_selectchild);
	}

	@Override
	protected void initViews() {

		// Must run before the grade listener is attached, because that listener uses pop; it also
		// loads titleid.
		initpopwindows();
		gralde = (TextView) findViewById(R.id.gralde);
		gralde.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// The popup is shown at the center of the window that holds the image view,
					// shifted by 20 pixels on each axis.
					pop.showAtLocation((View) findViewById(R.id.image),
							Gravity.CENTER, 20, 20);
				}
			}
		});
		request_button = (Button) findViewById(R.id.request_button);
		atvSearch = (EditText) findViewById(R.id.et_atvSearch);
		imgbSearch = (ImageView) findViewById(R.id.imgbSearch);
		imgbSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty search field shows a toast and sends no request.
				if (atvSearch.getText().toString().length() == 0) {
					CommonTools.showShortToast(SelectChildActivity.this, R.string.pleaseenterthenameofthechild);
				} else {
					getchild(atvSearch.getText().toString());
				}
			}
		});
		request_button.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				child = childs.get(position);

			}
		});

		// Created before getChildList at the end of this method, since worker threads post to it;
		// a no-argument Handler binds to the looper of the creating thread, here the main thread.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:// 返回班级孩子列表
					BindList list = (BindList) msg.obj;
					// The BindList is turned back into JSON and parsed into ChildDetailInfo
					// objects, and a fresh adapter is built around the new list.
					childs = JSONArray.parseArray(list.toJsonString(),
							ChildDetailInfo.class);
					childadapter = new CommonAdapter<ChildDetailInfo>(
							SelectChildActivity.this, childs,
							R.layout.item_drawlibrary_select) {

						@Override
						public void convert(ViewHolder helper, ChildDetailInfo item) {
							helper.setImagereurl(R.id.img, item.getChild_img());
							helper.setText(R.id.name, item.getChild_name());
							helper.setText(R.id.grad, item.getGc_name());
						}
					};
					listview.setAdapter(childadapter);
					mLoadingDialog.dismiss();
					break;
				case 2:
					// 接收服务器请求到的借阅的结果(是否借阅成功)
					Integer in = (Integer) msg.obj;
					// Status 0 shows "not a member" and keeps the screen open. Statuses 1 and 2
					// both show their toast, set RESULT_OK and finish. Any other value only
					// dismisses the dialog.
					if (in == 0) {
						CommonTools.showShortToast(
								SelectChildActivity.this,
								R.string.thechildisnotamember);
					} else if (in == 1) {
						CommonTools.showShortToast(
								SelectChildActivity.this,
								R.string.borrowingsuccess);
						setResult(RESULT_OK, new Intent());
						finish();
					}else if(in ==2){
						CommonTools.showShortToast(SelectChildActivity.this,R.string.nomorethanthree);
						setResult(RESULT_OK, new Intent());
						finish();
					}
					mLoadingDialog.dismiss();
					break;
				case 3:
					String string1 = (String) msg.obj;
					// The literal "[]" counts as no match: a toast is shown and the previously
					// shown list stays in place.
					if ("[]".equals(string1)) {
						CommonTools.showShortToast(SelectChildActivity.this, R.string.nosearchforchildren);
						mLoadingDialog.dismiss();
					} else {
						childs = new ArrayList<ChildDetailInfo>(	//通过JSON把此数据包装到childs中
								JSONArray.parseArray(string1 + "",ChildDetailInfo.class));
						childadapter = new CommonAdapter<ChildDetailInfo>(SelectChildActivity.this,
								childs,R.layout.item_drawlibrary_select) 
						{

							@Override
							public void convert(ViewHolder helper,
									ChildDetailInfo item) {
								helper.setImagereurl(R.id.img, item.getChild_img());
								helper.setText(R.id.name, item.getChild_name());
								helper.setText(R.id.grad, item.getGc_name());
							}

						};
						listview.setAdapter(childadapter);
						mLoadingDialog.dismiss();
					}
					break;
				case 4:
					// The exception message is shown as a toast and also printed to standard
					// output.
					ToastUtil.showShortToast(SelectChildActivity.this, (String) msg.obj);
					System.out.println((String) msg.obj);
					mLoadingDialog.dismiss();
					break;
				}
			}
		};
		getChildList();

	}

	/***
	 * 利用Thread类来获取班级的孩子 handle回传
	 */
	public void getChildList() {
		// Each request stores a new dialog in the shared mLoadingDialog field, which the handler
		// later dismisses.
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
		mLoadingDialog.show();
		Thread thread = new Thread() {
			public void run() {
				HashMap<String, Object> data = new HashMap<String, Object>();
				SqlConds condition = new SqlConds();
				// The roster is filtered by the gc_id of the application's current class; the four
				// requested columns supply the image, name and class shown in each row.
				condition.add("gc_id", baseApplication.getGradeClass().getGcId());
				try {
					BindList list = Webservice
							.RetrieveBindList("Child",
									"child_id,child_name,child_img,gc_name",
									condition);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	@Override
	protected void initEvents() {
		
	}
	@Override
	public void onClick(View v) {
//		借阅按钮 借阅已选的书籍
		if(v.getId() == R.id.request_button){
			if(child == null){
				CommonTools.showShortToast(this,R.string.pleaseselectchild);
			}else{
//				拼接已选书籍的条形码
				booklist = "";
				// Joins the scanned barcodes with commas and then drops the trailing comma, so
				// codes A1 and B2 give "A1,B2," and then "A1,B2".
				for(int i = 0; i <= ScanActivity.scaninfo.size()-1;i++){
					booklist += ScanActivity.scaninfo.get(i).getCode()+","; //借书的条形码集合
				}
				booklist=booklist.substring(0,booklist.length()-1);
				requestbook(child.getChild_id(),booklist);
			}
		}
	}
	/***
	 * 利用Thread类来获取借阅的结果状态 handle回传
	 */
	public void requestbook(final String childid,final String codes) {
		mLoadingDialog = new FlippingLoadingDialog(this, StringUtils.getText(this,R.string.dataprocessing)+ ".\t.\t.");
		mLoadingDialog.show();
		Thread thread = new Thread() {
			public void run() {
				HashMap<String, Object> data = new HashMap<String, Object>();
				// Only childid and titleid carry values; the other keys are sent as empty strings,
				// with state fixed at "2".
				data.put("childid", childid);// 孩子id
				data.put("memberid", "");
				data.put("state", "2");
				data.put("level", "");
				// Concatenating with "" turns a missing extra into the text "null".
				data.put("titleid", titleid+"");// 书籍id
				data.put("code", "");
				data.put("borrowid", "");
				try {
					// The response payload is converted to an Integer status and handed to handler
					// case 2.
					Integer b = Webservice.request("1802", data).getConcreteDataObject(Integer.class);//b接受从服务器返回的状态
					Message msg = new Message();
					msg.what = 2;
					msg.obj = b;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					// The dialog is also dismissed here, and handler case 4 dismisses it again.
					mLoadingDialog.dismiss();
				}
			}
		};
		thread.start();
	}
	/***
	 * 利用Thread类按姓名搜索孩子 handle回传
	 */
	public void getchild(final String childname) {
		mLoadingDialog = new FlippingLoadingDialog(this, StringUtils
				.getText(this,R.string.dataprocessing)
				+ ".\t.\t.");
		mLoadingDialog.show();
		Thread thread = new Thread() {
			public void run() {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("childname", childname);
				try {
					// The response content is Base64-decoded into the JSON string that handler
					// case 3 parses.
					String list = Base64Util.decode(Webservice.request("1804",data).getDataContent());
					Message msg = new Message();
					msg.what = 3;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	public void initpopwindows(){
		titleid = this.getIntent().getStringExtra("titleid");	//获取intent传过来的书的ID
		 view = getLayoutInflater().inflate(
				R.layout.activity_schoolbusposition, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(R.string.classlist);
		poplistview = (ListView) view.findViewById(R.id.listview);
		// Rows come from the application's grade class list; every row gets the same default
		// drawable through Picasso, plus the class name.
		poplistview.setAdapter(new CommonAdapter<GradeClassItem>(SelectChildActivity.this,baseApplication.getGradeClassList(),R.layout.item_drawlibrary_) {

			@Override
			public void convert(ViewHolder helper,
					GradeClassItem item) {
				ImageView img = (ImageView) helper.getView(R.id.img);
				Picasso.with(SelectChildActivity.this).load(R.drawable.defaulting).into(img);
				helper.setText(R.id.name, item.getGcName());
			}
		});
		 ok = (Button) view.findViewById(R.id.ok);
		 no = (Button) view.findViewById(R.id.no);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(false);
		// A focusable popup takes key and touch focus, and with outside touch off it closes only
		// through the OK or cancel buttons.
		pop.setFocusable(true);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK needs a class tapped first. It makes that class the application's current
				// class and reloads the roster, and the popup closes in both cases.
				if (classitem == null) {
					CommonTools.showShortToast(SelectChildActivity.this, R.string.pleaseselectclass);
				} else {
					baseApplication.setGradeClass(baseApplication.getGradeClassList().get(poplistviewposition));
					getChildList();
				}
				pop.dismiss();
			}
		});
		poplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// The item and its position are recorded together, and OK reads the position.
				classitem = baseApplication.getGradeClassList().get(position);
				poplistviewposition = position;
			}
		});
	}
}
