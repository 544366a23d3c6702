/*
 * Lists the children of the current class and routes a tapped child to the charge or refund flow.
 * initViews stores this instance in the static ActivityA so later confirmation screens can finish
 * it. initEvents builds the adapter, the click routing and the handler. onStart reloads the list
 * every time the screen becomes visible, fetching it on a worker thread and handing the result to
 * handler, which swaps it into the adapter.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerFamily;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费学生列表；
 *
 */
public class PayFeeStudentActivity extends BaseActivity {
    private TextView tvTitle;
    private CommonAdapter<StudentManagerInfo> adapter;// listView列表的适配器
    private List<StudentManagerInfo> datas;// listView列表
    private ListView listview;// listView列表
    private Handler handler;
    /**
     * Package-level static reference, set in initViews, used by the confirmation screens to finish
     * this screen after a successful save.
     */
    static Activity ActivityA;


    public static List<StudentManagerFamily> family;

    public PayFeeStudentActivity() {
        super(R.layout.activity_payfeestudent_layout);
    }

    //点击关闭页面；
    public void onBackBtn(View view) {
        this.finish();
    }


    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);
        ActivityA = this;

    }

    @Override
    protected void initEvents() {
        //设置标题
        tvTitle.setText(R.string.setudent);
        //设置listView的adapter
        datas = new ArrayList<StudentManagerInfo>();
        // Starts with an empty list; rows appear only after handler receives a successful load.
        adapter = new CommonAdapter<StudentManagerInfo>(this, datas,
                R.layout.item_studentmanagerment) {

            @Override
            public void convert(ViewHolder viewHolder, StudentManagerInfo item) {
                ImageView imageView = (ImageView) viewHolder.getView(R.id.image);
                // The photo URL is DOWNLOAD_IMG followed by the child's image name, cropped by
                // CircleTransform, with the default "name" drawable shown while loading and on
                // error.
                Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG + item.getChild().getChild_img())
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.name)
                        .error(R.drawable.name)
                        .into(imageView);
                viewHolder.setText(R.id.name, item.getChild().getChild_name());
            }
        };
        listview.setAdapter(adapter);
        //item 点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A "judge" extra equal to "1" opens the charge flow; any other value, including a
                // missing extra, opens the refund flow.
                if ("1".equals(getIntent().getStringExtra("judge"))) {
                    Intent intent = new Intent(PayFeeStudentActivity.this, PayFeeAmtActivity.class);
                    Bundle bundle = new Bundle();
                    // datas.get(i) must refer to the same list the adapter shows, which handler
                    // keeps true by assigning datas before initDatas.
                    bundle.putSerializable("StudentManagerChild", datas.get(i).getChild());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PayFeeStudentActivity.this, AddRefundActivity.class);//跳转到退费缴费页面；
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("StudentManagerChild", datas.get(i).getChild());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //设置handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what is 1 for a parsed list and 2 for an exception, with the message shown as a
                // short toast.
                if (msg.what == 1) {//成功
                    // datas is reassigned so the click listener indexes the list the adapter now
                    // shows.
                    datas = (List<StudentManagerInfo>) msg.obj;
                    adapter.initDatas(datas);

                } else if (msg.what == 2) {//失败
                    ToastUtil.showShortToast(PayFeeStudentActivity.this, String.valueOf(msg.obj));
                }
            }
        };

    }

    @Override
    protected void onStart() {
        // The check runs on every onStart, so returning from a finished charge or refund screen
        // reloads the list when the network is up, and otherwise only shows a toast.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            getStudentManagerMent();
        } else {
            CommonTools.showShortToast(this, R.string.networkconnectionnotopen);
        }
        super.onStart();
    }


    //访问网络，传输json，获取list列表
    public void getStudentManagerMent() {
        new Thread() {//启动线程；
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                // Only the class held by baseApplication is requested, so the list covers that one
                // class.
                map.put("gcid", baseApplication.getGradeClass().getGcId());//该班级
                try {
                    // The reply to request "1603" is parsed into StudentManagerInfo objects; an
                    // exception from the request or the parsing is reported as what = 2.
                    List<StudentManagerInfo> list = Webservice.request("1603", map)
                            .getConcreteArrayDataObject(StudentManagerInfo.class);//解析
                    // A null result posts nothing; an empty one clears the list.
                    if (list != null) {
                        Message msg = new Message();
                        msg.what = 1;//成功
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();//failed
                    Message msg = new Message();
                    msg.what = 2;//失败
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }
}
