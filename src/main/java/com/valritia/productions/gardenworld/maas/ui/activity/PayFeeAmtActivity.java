/*
 * Lists every fee item, lets the user tick several, and forwards the chosen names, prices, ids, a
 * total and the child passed in the intent to PayFeeOnActivity. Each time the screen becomes
 * visible, getFeeItems fetches fee_feeitem on a background task and hands the result to mHandler.
 * mHandler parses it into list and installs a fresh PayFeeAntAdapter. Tick state lives in the map
 * from PayFeeAntAdapter.getIsSelected(), keyed by list position. Both the row click listener and
 * the confirm button use that map, so it must stay aligned with list.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerChild;
import com.valritia.productions.gardenworld.maas.ui.adapter.PayFeeAntAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayFeeAmtActivity extends BaseActivity {
    private Button bt_ok, btnOk;
    private ListView lv_pay;
    private TextView tvTitle;
    /**
     * Replaced whole by mHandler after each load; its indexes must match the positions used as
     * keys in the adapter's selection map.
     */
    private ArrayList<PayFeeAatEntity> list = new ArrayList<PayFeeAatEntity>();
    /**
     * Static reference to the current instance, set in initViews, so it can be reached without an
     * instance handle.
     */
    static Activity ActivityB;
    private StudentManagerChild smc;

    public PayFeeAmtActivity() {
        super(R.layout.activity_payfeeamt);
    }

    @Override
    protected void initViews() {
        lv_pay = (ListView) findViewById(R.id.lv_pay);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setText("编辑");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("请选择支付项目");
        ActivityB = PayFeeAmtActivity.this;
        // Passed through unchanged to PayFeeOnActivity; it is null if the caller sent no such
        // extra.
        smc = (StudentManagerChild) this.getIntent().getSerializableExtra("StudentManagerChild");
        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's tag is expected to be the adapter's ViewHolderPay. Toggling the
                // box and then storing its new state keeps the visible tick and the selection map
                // in step.
                PayFeeAntAdapter.ViewHolderPay holder = (PayFeeAntAdapter.ViewHolderPay) view.getTag();
                holder.cbq.toggle();//反选  
                PayFeeAntAdapter.getIsSelected().put(position, holder.cbq.isChecked());
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps only map entries set to true. For example, ticks at positions 0 and 2 with
                // prices 12.5 and 30 give two entries in info, pri 42.5 and the fee text "42.5元".
                // Only price and name go into info; the ids travel separately in list_id.
                float pri = 0;
                HashMap<Integer, Boolean> isSelectedstr = PayFeeAntAdapter.getIsSelected();
                List<PayFeeAatEntity> info = new ArrayList<PayFeeAatEntity>();
                List<String> list_id = new ArrayList<String>();
                for (Map.Entry<Integer, Boolean> entry : isSelectedstr.entrySet()) {
                    if (entry.getValue() == true) {
                        PayFeeAatEntity ee = new PayFeeAatEntity();
                        ee.setPrice(list.get(entry.getKey()).getPrice());
                        ee.setName(list.get(entry.getKey()).getName());
                        info.add(ee);
                        pri += list.get(entry.getKey()).getPrice();
                        list_id.add(list.get(entry.getKey()).getFeeitem_id());
                    }
                }
                // Nothing ticked: show a hint and stay on this screen.
                if (info.size() == 0) {
                    ToastUtil.showShortToast(PayFeeAmtActivity.this, "请选择缴费项");
                    return;
                }
                Intent intent = new Intent(PayFeeAmtActivity.this, PayFeeOnActivity.class);
                Bundle bun = new Bundle();
                bun.putSerializable("listk", (Serializable) info);
                // The cast holds because list_id was created as an ArrayList above.
                bun.putStringArrayList("list_id", (ArrayList<String>) list_id);
                bun.putSerializable("StudentManagerChild", smc);
                bun.putString("fee", pri + "元");
                intent.putExtras(bun);
                startActivity(intent);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the user comes back from adding an item, onStart runs again and reloads the
                // list, so the new item shows up.
                PayFeeAmtActivity.this.startActivity(PayCompilActivity.class);
            }
        });
    }

    public void onBackBtn(View view) {
        this.finish();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here, rather than once in initViews, refreshes the list whenever the screen
        // returns to view, for example after PayCompilActivity closes.
        getFeeItems();
    }

    @Override
    protected void onDestroy() {
        // Clear the static reference only while it still points here, so a newer instance that
        // already replaced it is not wiped.
        if (ActivityB == this) {
            ActivityB = null;
        }
        super.onDestroy();
    }

    private void getFeeItems() {
        final Map<String, Object> getDatas = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            private BindList getlist;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // Any failure returns false and leaves getlist null.
                    getlist = Webservice.RetrieveBindList("fee_feeitem");
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The result flag is not consulted. A null or empty list leaves the current
                // adapter and selection as they were.
                if (getlist != null && getlist.size() > 0) {
                    Message msg = new Message();
                    msg.obj = getlist;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }, getDatas);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                // The BindList is turned into JSON and fastjson builds PayFeeAatEntity objects by
                // matching property names; a new adapter is set on every load.
                list = (ArrayList<PayFeeAatEntity>) JSONArray.parseArray(((BindList) msg.obj).toJsonString(), PayFeeAatEntity.class);
                lv_pay.setAdapter(new PayFeeAntAdapter(list, PayFeeAmtActivity.this));
            }
        }
    };
}
