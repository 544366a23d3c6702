/*
 * Lets the user pick fee items for one child as a refund and pass them on to the refund screen.
 * getFeeItems, started from initViews, fetches the fee item table in the background and hands it
 * through mHandler (code 3) into the list field and a PayFeeAntAdapter. Row clicks store each
 * row's checked state in the adapter's static map, keyed by position. The button reads that map,
 * indexes into list, totals the prices and starts PayFeeOnTuiFeiActivity. getMent and
 * getRefreshHttpResponse send refund data from worker threads and report through the same handler:
 * code 1 closes the screens, code 2 shows a failure toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerChild;
import com.valritia.productions.gardenworld.maas.ui.adapter.PayFeeAntAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AddRefundActivity extends BaseActivity {
    /**
     * Set to each new instance in the constructor, so it refers to the most recently created
     * screen for code that needs to reach it statically.
     */
    public static AddRefundActivity addRefundActivity;
    private TextView tvTitle;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private StudentManagerChild smc;
    private Button button, btnOk;
    private EditText editText;
    private ListView lv_pay;
    /**
     * Fee items shown in the list, replaced wholesale when data arrives. Its positions must match
     * the adapter positions used as keys in the selection map, since the button indexes it with
     * those keys.
     */
    private ArrayList<PayFeeAatEntity> list = new ArrayList<>();
    /**
     * Refund description built by getMent; cleared at the start of each call so lines from an
     * earlier call do not pile up.
     */
    private String note = "";
    /**
     * Created with no looper argument, so it binds to the thread constructing the activity and
     * runs handleMessage there. This lets worker threads touch views and finish screens by posting
     * code 1, 2 or 3.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CommonTools.showShortToast(AddRefundActivity.this,
                            R.string.addsuccess);
                    mLoadingDialog.dismiss();
                    // Returns RESULT_OK with an empty intent to whichever screen started this one
                    // for a result.
                    setResult(RESULT_OK, new Intent());
                    finish();
                    // Also finishes the PayFeeStudentActivity instance held in its static
                    // ActivityA field, so the user does not land back on it.
                    PayFeeStudentActivity.ActivityA.finish();
                    break;
                case 2:
                    CommonTools.showShortToast(AddRefundActivity.this,
                            R.string.failedtogetdata);
                    mLoadingDialog.dismiss();
                    break;
                case 3:
                    // The BindList is turned into JSON and parsed back as PayFeeAatEntity objects.
                    // This replaces list before the new adapter is set, so button clicks index the
                    // same data the rows show.
                    list = (ArrayList<PayFeeAatEntity>) JSONArray.parseArray(((BindList) msg.obj).
                            toJsonString(), PayFeeAatEntity.class);

                    lv_pay.setAdapter(new PayFeeAntAdapter(list,
                            AddRefundActivity.this));
                    break;
            }
        }
    };

    public AddRefundActivity() {
        super(R.layout.activity_addrefund);
        addRefundActivity = this;
    }

    @Override
    protected void initViews() {
        lv_pay = (ListView) this.findViewById(R.id.lv_pay);
        editText = (EditText) this.findViewById(R.id.et_mon);
        button = ((Button) this.findViewById(R.id.button));
        btnOk = (Button) findViewById(R.id.btnOk);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        getFeeItems();
    }

    @Override
    protected void initEvents() {
        // The child arrives under the key StudentManagerChild. Its trimmed name becomes the title,
        // and getMent and getRefreshHttpResponse later read its child id.
        smc = (StudentManagerChild) getIntent().getSerializableExtra("StudentManagerChild");
        tvTitle.setText(smc.getChild_name().trim());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HashMap<Integer, Boolean> isSelected =
                        PayFeeAntAdapter.getIsSelected();
                List<PayFeeAatEntity> list_pay = new ArrayList<>();
                List<String> list_id = new ArrayList<>();
                float moneyFee = 0;

                // Only entries set to true count, and each key is a list position. For example,
                // positions 0 and 2 checked with prices 100 and 50 give two entries, moneyFee
                // 150.0 and both fee item ids. Order follows HashMap iteration, not necessarily
                // row order.
                for (Map.Entry<Integer, Boolean> entry : isSelected.entrySet()) {
                    if (entry.getValue()) {
                        PayFeeAatEntity entity = new PayFeeAatEntity();
                        entity.setPrice(list.get(entry.getKey()).getPrice());
                        entity.setName(list.get(entry.getKey()).getName());
                        list_pay.add(entity);
                        moneyFee += (list.get(entry.getKey())).getPrice();
                        list_id.add((list.get(entry.getKey())).getFeeitem_id());
                    }
                }
                // With nothing checked, a toast asks the user to choose a refund item and no
                // screen is started.
                if (list_pay.size() == 0) {
                    ToastUtil.showShortToast(AddRefundActivity.this, "请选择退费项");
                    return;
                }
                Intent intent = new Intent(AddRefundActivity.this,
                        PayFeeOnTuiFeiActivity.class);
                Bundle bundle = new Bundle();
                // The copies carry only name and price; the ids travel separately in list_id in
                // the same order.
                bundle.putSerializable("listk", (Serializable) list_pay);
                bundle.putStringArrayList("list_id", (ArrayList) list_id);
                bundle.putSerializable("StudentManagerChild", smc);
                // The float total is sent as text with the yuan sign appended, so 150.0f becomes
                // "150.0元".
                bundle.putString("fee", moneyFee + "元");
                intent.putExtras(bundle);
                AddRefundActivity.this.startActivity(intent);// 跳转
            }
        });
        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Toggles the row's checkbox through the ViewHolder stored in the view tag, then
                // writes its new state into the shared map at this position, which is what the
                // button later reads.
                PayFeeAntAdapter.ViewHolderPay holder =
                        (PayFeeAntAdapter.ViewHolderPay) view.getTag();
                holder.cbq.toggle();
                PayFeeAntAdapter.getIsSelected().put(position,
                        holder.cbq.isChecked());
            }
        });

    }

    /**
     * 顶部后退按钮
     */
    public void onBackBtn(View view) {
        finish();
    }


    /**
     * Builds the note from the chosen items and sends the refund request for the current month on
     * a worker thread, together with the fee item ids, the child id and the typed amount.
     */
    public void getMent(final List<PayFeeAatEntity> list,
                        final List<String> list_id) {
        note = "";
        // The year is taken from the first four characters of DateFormatUtil.timeYm() and the
        // month from its last two. The range runs from day 01 of that month to the day
        // getLastDayOfMonth returns for it.
        int year = Integer.valueOf(DateFormatUtil.timeYm().substring(0, 4));
        int month = Integer.valueOf(DateFormatUtil.timeYm().substring(
                (DateFormatUtil.timeYm().length() - 2),
                (DateFormatUtil.timeYm().length())));
        final String bgdate = DateFormatUtil.timeYm() + "-01";
        final String eddate = DateFormatUtil.getLastDayOfMonth(year, month);
        // Items named 伙食费 or 保教费 get the month range in front. Every line ends with ";" and a
        // newline; for example, an item named A adds "A:" + price + ";\n".
        for (int i = 0; i < list.size(); i++) {
            if ("伙食费".equals(list.get(i).getName()) || "保教费".equals
                    (list.get(i).getName())) {
                note = note + bgdate + "~" + eddate
                        + " " + list.get(i).getName() + ":" + list.get(i).getPrice() + ";\n";
            } else {
                note = note + list.get(i).getName() + ":"
                        + list.get(i).getPrice() + ";\n";
            }
        }
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> request = new HashMap<>();
                request.put("bgdate", bgdate);
                request.put("enddate", eddate);
                request.put("feeitem", list_id);
                request.put("childs", smc.getChild_id());
                request.put("payamt", editText.getText().toString());
                request.put("tag", -1);
                request.put("note", note);
                try {
                    // Success is posted only when the call returns non-null, and a null result
                    // posts nothing. An exception posts code 2 with its message.
                    if (Webservice.request("2013", request) != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Shows the loading dialog, which code 1 or 2 later dismisses. Then it saves one new
     * FEE_REFUND row with a random bill id, the child, the current grade class, the user name, the
     * given time and the typed amount.
     */
    private void getRefreshHttpResponse(final String time) {
        mLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                BindList list = new BindList();
                BindItem item = new BindItem();
                try {
                    item.put("CHILD_ID", smc.getChild_id());
                    item.put("BILLID", UUID.randomUUID().toString());
                    item.put("GC_ID", baseApplication.getGradeClass().getGcId());
                    item.put("CREATOR", baseApplication.getUserName());
                    item.put("BILLDATE", time);
                    item.put("AMT", editText.getText().toString());
                    item.put("STATE", 1);
                    item.setStatus(StatusType.New);
                    list.add(item);
                    // Code 1 is posted once SaveData returns without throwing. Any exception in
                    // this block, including while filling the item, posts code 2.
                    Webservice.SaveData("FEE_REFUND", list);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = true;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * 加载收费项目列表
     */
    private void getFeeItems() {
        // The empty map is passed along to putAsyncTask, but doInBackground does not read it.
        Map<String, Object> request = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... maps) {
                try {
                    getlist = Webservice.RetrieveBindList("fee_feeitem");
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // A failed load shows the fetch-failure toast. A null or empty result posts
                // nothing, so the list stays empty without any message.
                if (!aBoolean) {
                    CommonTools.showShortToast(AddRefundActivity.this,
                            R.string.failedtogetdata);
                    return;
                }
                if (getlist != null && getlist.size() > 0) {
                    Message msg = new Message();
                    msg.obj = getlist;
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, request);
    }
}
