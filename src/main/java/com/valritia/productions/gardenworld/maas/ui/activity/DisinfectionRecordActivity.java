/*
 * Records today's disinfection for the current class. initEvents starts getTodayRecord on a worker
 * thread, and its reply arrives at the handler as code 1. That branch launches
 * getDisinfectionItems (reply code 2) and takes the record whose address equals the class name,
 * keeping its id and comma-separated item names. Branch 2 rebuilds map from item id to a checked
 * flag and refills the adapter. Row taps toggle map, and the submit button joins the checked names
 * and saves them through requestData, which posts 4 on success or 3 with the error text. Coming
 * back from the item editor reruns the whole chain.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.DisinfectionRecordEntity;
import com.valritia.productions.gardenworld.maas.entity.DisinfectionRecordLocalEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 消毒记录
 */
public class DisinfectionRecordActivity extends BaseActivity {
    private Button btnOk;
    private TextView tvTitle;
    private TextView tv_data;
    private TextView tv_name;
    private ListView listview;
    private Button button;
    /**
     * Id of today's matching record; while it is still "" the submit button generates a new UUID
     * instead.
     */
    private String id_2 = "";
    /**
     * Comma-separated item names from today's record; branch 2 splits this string to decide which
     * items start checked.
     */
    private String itemNames = "";
    /**
     * Current item list, replaced as a whole in branch 2; it is also what the item editor receives
     * and what submit searches for names.
     */
    private List<DisinfectionRecordLocalEntity> data = new ArrayList<>();
    private CommonAdapter<DisinfectionRecordLocalEntity> adapter;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Item id to checked flag, shared by the list rows and the submit button; convert reads each
     * entry as a boolean, so every item in data needs an entry before its row is drawn.
     */
    private Map<String, Boolean> map = new HashMap<>();


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The item list is requested before the record is parsed. This handler runs on one
                // thread, so message 2 is handled only after this block returns, when itemNames is
                // already set or still "".
                getDisinfectionItems();
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    List<DisinfectionRecordEntity> list = JSONArray.parseArray((String) msg.obj, DisinfectionRecordEntity.class);
                    if (list != null && list.size() > 0) {
                        for (DisinfectionRecordEntity entity : list) {
                            // Only the first record whose address equals the current class name is
                            // used; if none matches, id_2 and itemNames keep their previous
                            // values.
                            if (entity.getAddress().equals(baseApplication.getGradeClass().getGcName())) {
                                tv_name.setText(entity.getAddress());
                                itemNames = entity.getItem_name();
                                id_2 = entity.getId();
                                break;
                            }
                        }
                    }
                }
            } else if (msg.what == 2) {
                // For example, "Floor,Desk" gives ["Floor","Desk"], and the items named Floor and
                // Desk start checked; an empty itemNames splits to one empty string.
                String[] items = itemNames.split(",");
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    data = JSONArray.parseArray((String) msg.obj, DisinfectionRecordLocalEntity.class);
                    for (DisinfectionRecordLocalEntity entity : data) {
                        // Each item first gets false, so it has an entry even when its name is not
                        // in today's record.
                        map.put(entity.getId(), false);
                        if (items.length > 0) {
                            for (String str : items) {
                                if (str.equals(entity.getName())) {
                                    map.put(entity.getId(), true);
                                    break;
                                }
                            }

                        }
                    }
                    // Hands the freshly parsed list to the adapter so the rows show the flags just
                    // set.
                    adapter.initDatas(data);
                }
            } else if (msg.what == 3) {
                // Code 3 is shared by all three worker threads and shows the exception message.
                CommonTools.showLongToast(DisinfectionRecordActivity.this, (String) msg.obj);
            } else if (msg.what == 4) {
                // Code 4 is posted only after SaveData returns without throwing.
                finish();
                CommonTools.showLongToast(DisinfectionRecordActivity.this, "提交成功");
            }
        }
    };

    public DisinfectionRecordActivity() {
        super(R.layout.activity_disinfectionrecord_layout);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_data = (TextView) findViewById(R.id.tv_data);
        btnOk = (Button) findViewById(R.id.btnOk);
        tv_name = (TextView) findViewById(R.id.tv_name);
        listview = (ListView) findViewById(R.id.listview);
        button = (Button) findViewById(R.id.button);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("消毒记录");
        btnOk.setText("消毒项");
        // The reply is handled by the handler as a message after this method returns, so adapter
        // is already assigned by the time branch 2 uses it.
        getTodayRecord();
        // Uses the same yyyy-MM-dd pattern as the checkdate filter and the saved checkdate.
        tv_data.setText("当前日期:" + sf.format(new Date()));
        tv_name.setText(baseApplication.getGradeClass().getGcName());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DisinfectionRecordActivity.this, ModifyDisinfectionItemsActivity.class);
                Bundle bundle = new Bundle();
                // The current item list goes to the editor as a Serializable extra under "datas".
                bundle.putSerializable("datas", (Serializable) data);
                intent.putExtras(bundle);
                // onActivityResult ignores this request code and the result, and reloads after any
                // return.
                startActivityForResult(intent, 100);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder sb = new StringBuilder();

                // Entries come in HashMap order, so the joined names follow hash order rather than
                // list order; the inner loop finds each name by id.
                for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                    if (entry.getValue()) {
                        for (DisinfectionRecordLocalEntity entity : data) {
                            if (entity.getId().equals(entry.getKey())) {
                                sb.append(entity.getName() + ",");
                                break;
                            }
                        }
                    }
                }
                // Reuses today's record id when one was found, otherwise a random UUID. The
                // trailing comma is cut, so "Floor,Desk," becomes "Floor,Desk". An empty builder
                // gives "", which requestData rejects.
                requestData(id_2 != "" ? id_2 : UUID.randomUUID().toString(),
                        !sb.toString().equals("") ? sb.toString().substring(0, (sb.toString().length() - 1)) : "",
                        sf.format(new Date()),
                        tv_name.getText().toString());
            }
        });
        adapter = new CommonAdapter<DisinfectionRecordLocalEntity>(DisinfectionRecordActivity.this, data, R.layout.item_disinfectionrecord_layout) {
            @Override
            public void convert(ViewHolder holder, final DisinfectionRecordLocalEntity t) {
                holder.setText(R.id.tv_select_name, t.getName());
                final CheckBox checkbox = (CheckBox) holder.getView(R.id.ch_select);
                checkbox.setChecked(map.get(t.getId()));
                ((RelativeLayout) holder.getView(R.id.rl_chose_check)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both the map and the checkbox are flipped; the map is what submit reads,
                        // while the checkbox only mirrors it.
                        if (checkbox.isChecked()) {
                            map.put(t.getId(), false);
                            checkbox.setChecked(false);
                        } else {
                            map.put(t.getId(), true);
                            checkbox.setChecked(true);
                        }
                    }
                });
            }
        };
        listview.setAdapter(adapter);
    }

    public void onBackBtn(View view) {
        finish();
    }

    //获取服务器消毒记录数据
    private void getTodayRecord() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SqlConds sqlConds = new SqlConds();
                sqlConds.add("emp_id", baseApplication.getUserId_2());
                // Limits the query to the current user's records dated today, in the same format
                // the save uses.
                sqlConds.add("checkdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                try {
                    BindList list = Webservice.RetrieveBindList("PhysicalDisinfection", sqlConds);
                    Message msg = new Message();
                    msg.what = 1;
                    // Rows are serialized to a JSON string so the handler can parse them on its
                    // own thread.
                    msg.obj = list.toJsonString();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    //获取服务器消毒数据
    private void getDisinfectionItems() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // No conditions are given, so the full item list is requested.
                    BindList list = Webservice.RetrieveBindList("PhysicalDisinfectionItem");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = list.toJsonString();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }


    private void requestData(final String id, final String item_name, final String checkdate, final String address) {
        // The check runs before any thread is started, so nothing is sent when no item is checked.
        if (item_name.isEmpty()) {
            CommonTools.showShortToastString(DisinfectionRecordActivity.this, "请选择消毒项");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                BindItem bind = new BindItem();
                bind.put("id", id);
                // Every save is marked done and sent with status Modify, whether id is an existing
                // record id or a new UUID.
                bind.put("isdone", "1");
                bind.put("emp_id", baseApplication.getUserId_2());
                bind.put("item_name", item_name);
                bind.put("checkdate", checkdate);
                bind.put("address", address);
                bind.setStatus(StatusType.Modify);
                try {
                    Webservice.SaveData("PhysicalDisinfection", bind);
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading the record also reloads the item list through branch 1, so edits made in the
        // editor show up here.
        getTodayRecord();
    }
}
