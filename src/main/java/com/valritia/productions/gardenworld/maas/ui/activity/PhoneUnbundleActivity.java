/*
 * Lists the family members bound to the current class's students and lets each one be unbound.
 * getStudentManagerMent and getUnbund each run a Webservice request on a plain Thread and report
 * through Messages to handler. In handler, what 1 carries the loaded JSON, 2 a load error, 3 a
 * finished unbind and 4 an unbind error. For what 1, handler turns each student's family list into
 * one row per member and sets a new CommonAdapter on the list.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerFamily;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解绑电话
 */
public class PhoneUnbundleActivity extends BaseActivity {

	private ListView list_unbundle;
	private CommonAdapter<StudentManagerFamily> adapter;
	/**
	 * Rows are only ever appended to this list, each time a what-1 message is handled.
	 */
	private List<StudentManagerFamily> datas = new ArrayList<StudentManagerFamily>();
	private TextView tvTitle;

	public PhoneUnbundleActivity() {
		super(R.layout.activity_phoneunbundle);
	}

	@Override
	protected void initViews() {
		list_unbundle = (ListView) findViewById(R.id.list_unbundle);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.unbundle));

	}

	@Override
	protected void initEvents() {

		//访问服务器获取电话绑定值
		getStudentManagerMent();

	}


	/**
	 * 返回键处理
	 *
	 * @param v
	 */
	public void onBackBtn(View v) {
		this.finish();
	}


	/**
	 * A Handler built with no Looper uses the thread that creates it, here the activity's main
	 * thread, so handleMessage can touch views.
	 */
	private Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				// msg.obj is the JSON string from getStudentManagerMent, parsed as an array of
				// StudentManagerInfo.
				List<StudentManagerInfo> list = JSONArray.parseArray(
						(String) msg.obj, StudentManagerInfo.class);
				for (int i = 0; i < list.size(); i++) {
					List<StudentManagerFamily> list1 = list.get(i).getFamily();
					for (int j = 0; j < list1.size(); j++) {
						//加入到一个集合当中请求适配器加上数据
						datas.add(new StudentManagerFamily(list1.get(j).getCf_telephone(), list1.get(j).getChild_name(), list1.get(j).getFm_id(), list1.get(j).getFm_name()));
					}

				}
				adapter = new CommonAdapter<StudentManagerFamily>(PhoneUnbundleActivity.this, datas, R.layout.item_phoneunbundle) {

					@Override
					public void convert(ViewHolder holder, StudentManagerFamily studentManagerFamily) {
						holder.setText(R.id.phone, studentManagerFamily
								.getCf_telephone());
						holder.setText(R.id.un_name,
								studentManagerFamily.getChild_name()+"("+studentManagerFamily.getFm_name()+")");
						TextView unbundle=(TextView) holder.getView(R.id.unbundle);

						//电话解绑事件
						final ArrayList<String> fmIds = new ArrayList<String>();
						fmIds.add(studentManagerFamily.getFm_id());
						unbundle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getUnbund(fmIds);
							}
						});
					}

				};
				list_unbundle.setAdapter(adapter);

			} else if (msg.what == 2) {
				ToastUtil.showShortToast(PhoneUnbundleActivity.this, String.valueOf(msg.obj));
			} else if (msg.what == 3) {
				// Only a toast is shown after an unbind; the list is not loaded again.
				ToastUtil.showShortToast(PhoneUnbundleActivity.this, getResources().getString(R.string.unbundlego));
			} else if (msg.what == 4) {
				ToastUtil.showShortToast(PhoneUnbundleActivity.this, String.valueOf(msg.obj));
			}

		}
	};

	/**
	 * 获得某班级某家长的绑定情况
	 * <p/>
	 * 提供 <br>
	 * {@code String gcid = 班级id }<br>
	 */
	public void getStudentManagerMent() {
		new Thread() {

			public void run() {

				Map<String, Object> map = new HashMap<String, Object>();
				// The class id comes from the grade class kept on baseApplication.
				map.put("gcid", baseApplication.getGradeClass().getGcId());

				try {
					final WebserviceResponse result = Webservice.request("1603", map);
					String json = result.getConcreteOtherDataObject();

					// A null or empty JSON result sends no message, so no rows are added and no
					// toast appears.
					if (json != null && json.length() > 0) {

						Message msg = new Message();
						msg.what = 1;
						msg.obj = json;
						handler.sendMessage(msg);
					}


				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 电话解绑操作
	 * <p/>
	 * 提供 <br>
	 * {@code List< String> familymember_ids = 家长ids }<br>
	 */
	public void getUnbund(final ArrayList<String> fm_id) {
		new Thread() {
			public void run() {

				Map< String, Object> map = new HashMap< String, Object>();
				// The ids go in as a list under familymember_ids, even when it holds only one.
				map.put("familymember_ids", fm_id);
				try {
					final PssGenericResponse re = Webservice.request("1403", map);
					// Any non-null response counts as success; nothing inside the response is
					// checked.
					if (re != null) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		}.start();
	}


}
