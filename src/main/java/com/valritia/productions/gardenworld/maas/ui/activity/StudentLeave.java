/*
 * Lists the children of the current grade class with their leave status and opens the leave screen
 * for a child who is not already on leave. onStart checks connectivity and calls studentList,
 * which asks the web service on a worker thread and posts the Base64-decoded JSON to handle.
 * handle then rebuilds list and the adapter on the main thread. list stays null until the first
 * successful reply arrives.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentLeave extends BaseActivity {
    private List<ChildInfo> list;
    private ListView listview;
    private Handler handle;
    private String strInfo = "";
    private TextView tvTitle;

    public StudentLeave() {
        super(R.layout.acivity_studentleave);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.babyleave);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A leave value of "1" blocks the leave screen with a toast. Any other value
                // passes the child as a Serializable extra under "child".
                if (list.get(position).getLeave().equals("1")) {
                    CommonTools.showShortToast(StudentLeave.this, R.string.thechildaskedforleave);
                } else {
                    Intent intent = new Intent(StudentLeave.this, ChildLeavelManagerMentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("child", (Serializable) list.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Created in initViews and used by the worker thread in studentList, so studentList relies
        // on initViews having already run.
        handle = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // 关闭进度
                dismissLoadingDialog();
                // what 2 marks a failed request. A success message keeps the default what of 0 and
                // continues to parsing.
                if (msg.what == 2) {
                    CommonTools.showShortToast(StudentLeave.this, R.string.failedtogetdata);
                    return;
                }
                // Each success replaces list and sets a new adapter, so the rows always mirror the
                // latest reply.
                list = new ArrayList<ChildInfo>(JSONArray.parseArray((String) msg.obj, ChildInfo.class));
                listview.setAdapter(new CommonAdapter<ChildInfo>(StudentLeave.this, list, R.layout.item_studentleave) {
                    @Override
                    public void convert(ViewHolder holder, ChildInfo child) {

                        holder.setText(R.id.name, child.getChild_name());
                        holder.setImagereurl(R.id.studentimage, child.getChild_img() + "");
                        // Leave "0" and "1" each pick their own icon; any other value sets no
                        // icon.
                        if (child.getLeave().equals("0")) {
                            holder.setImagereSource(R.id.image_leave, R.drawable.studentleave);
                        } else if (child.getLeave().equals("1")) {
                            holder.setImagereSource(R.id.image_leave, R.drawable._leave);
                        }
                    }

                });

            }
        };

    }

    @Override
    protected void onStart() {
        // Runs on every onStart, so the list is fetched again each time the screen comes back to
        // the foreground.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            studentList();
        } else {
            CommonTools.showShortToast(this, R.string.networkconnectionnotopen);

        }
        super.onStart();
    }

    /**
     * 请求Soap 学生列表数据（数据层）
     */
    public void studentList() {
        // 显示进度条
        showLoadingDialog();

        // The request runs off the main thread. A failure posts message 2.
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> hashmap = new HashMap<String, Object>();
                // The class is identified by the gc_id of the grade class held by the application
                // object.
                hashmap.put("gc_id", baseApplication.getGradeClass().getGcId());

                try {
                    // Any exception in the call or in decoding posts message 2 instead of data, so
                    // the loading dialog is still dismissed.
                    WebserviceResponse response = Webservice.request("421", hashmap);
                    strInfo = Base64Util.decode(response.getDataContent());
                    System.out.println(strInfo);
                    Message msg = new Message();
                    msg.obj = strInfo;
                    handle.sendMessage(msg);
                } catch (Exception e) {
                    handle.sendEmptyMessage(2);
                }
            }
        }.start();

    }


    @Override
    protected void initEvents() {

    }

    /**
     * 返回按钮
     */
    public void onBackBtn(View v) {
        // Opens AttendanceFindleaveActivity instead of finishing this screen.
        startActivity(new Intent(this, AttendanceFindleaveActivity.class));
    }

}
