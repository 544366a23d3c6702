/*
 * Confirms a refund for one child, sharing the screen flow of the charge confirmation. initViews
 * reads the child, the "fee" total, the fee-item ids ("list_id") and the item objects ("listk")
 * from the intent. initEvents wires item taps to a price-editing dialog and the save button to
 * getMent. getMent builds a note and sends request "2013" from a worker thread with tag fixed at
 * -1. On success, handler closes this screen along with the refund-entry and student-list screens
 * through their static references.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerChild;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退费确认收费
 *
 */
public class PayFeeOnTuiFeiActivity extends BaseActivity {

    private TextView tvTitle, btnOk;
    private TextView pay_name, pay_class, pay_data, pay_feepayable;
    private EditText pay_feecost;
    private ListView lv_pay;//listView列表
    private CommonAdapter<PayFeeAatEntity> adapter;// listView列表的适配器
    /**
     * Filled with the child's id in initViews, but the request sends hz_id instead.
     */
    private List<String> child_id = new ArrayList<String>();
    /**
     * The same objects the adapter displays, so changing a price here and calling
     * notifyDataSetChanged is enough to redraw the row.
     */
    private ArrayList<PayFeeAatEntity> listk;
    private Bundle bundle;
    /**
     * Replaced in initViews by the intent's "list_id" extra and sent unchanged as "feeitem".
     */
    List<String> list_id = new ArrayList<String>();
    //提交成功的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what is 1 after a non-null reply and 2 after an exception; any other value gives the
            // failure toast.
            if (msg.what == 1) {
                CommonTools.showLongToast(PayFeeOnTuiFeiActivity.this, "保存成功");
                finish();
                // Both static references are set by the earlier screens, and finishing them
                // returns the user past the refund entry and student list in one step.
                AddRefundActivity.addRefundActivity.finish();
                PayFeeStudentActivity.ActivityA.finish();

            } else {
                CommonTools.showLongToast(PayFeeOnTuiFeiActivity.this, "保存失败");
            }
        }
    };
    /**
     * The child id as a single String; unlike PayFeeOnActivity, "childs" carries this String
     * rather than a list.
     */
    private String hz_id;

    public PayFeeOnTuiFeiActivity() {
        super(R.layout.activity_payfeeontuifei);
    }

    @Override
    protected void initViews() {
        bundle = getIntent().getExtras();//获取前面页面传过来的值
        StudentManagerChild childdata = (StudentManagerChild) getIntent().getSerializableExtra("StudentManagerChild");//获取前面页面传过来的值
        pay_name = (TextView) findViewById(R.id.pay_name);
        pay_class = (TextView) findViewById(R.id.pay_class);
        pay_data = (TextView) findViewById(R.id.pay_data);
        pay_feepayable = (TextView) findViewById(R.id.pay_feepayable);
        pay_feecost = (EditText) findViewById(R.id.pay_feecost);
        lv_pay = (ListView) findViewById(R.id.lv_pay);
        btnOk = (TextView) findViewById(R.id.btnOk);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        btnOk.setText("保存");
        tvTitle.setText("确认退费");
        //设置控件值
        pay_feepayable.setText(bundle.getString("fee"));//请求服务器列表时，传过来的应付费用值(字符串)
        pay_name.setText(childdata.getChild_name());
        // The date shown is the current time from DateFormatUtil, not a date passed in.
        pay_data.setText(DateFormatUtil.time());
        pay_class.setText(childdata.getGc_name());
        child_id.add(childdata.getChild_id());
        hz_id = childdata.getChild_id();
        list_id = (ArrayList<String>) getIntent().getSerializableExtra("list_id");
        //在listView里显示选中的费用项目
        listk = (ArrayList<PayFeeAatEntity>) getIntent().getSerializableExtra("listk");
        // Rows follow listk order, so a list position is also an index into listk.
        adapter = new CommonAdapter<PayFeeAatEntity>(this, listk,
                R.layout.item_payfeeamt) {
            @Override
            public void convert(ViewHolder viewHolder, PayFeeAatEntity item) {
                viewHolder.setText(R.id.item_pay_name, item.getName());
                viewHolder.setText(R.id.item_pay_price, item.getPrice() + "元");

                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.item_pay_cb);
                // The row layout's checkbox is made invisible but keeps its space, as items here
                // are not selectable.
                checkBox.setVisibility(View.INVISIBLE);

            }
        };
        lv_pay.setAdapter(adapter);
    }

    //点击关闭页面
    public void onBackBtn(View view) {
        this.finish();
    }

    @Override
    protected void initEvents() {
        //listView列表的点击事件 item修改金额
        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The tapped position is passed straight through and used by the dialog as the
                // listk index.
                showCustomizeDialog(position);
            }
        });
        //保存按钮的点击事件
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMent();
            }
        });
    }


    /**
     * @param position 当前选中的条目
     */
    private void showCustomizeDialog(final int position) {
        final AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(PayFeeOnTuiFeiActivity.this);
        // A fresh dialog view is inflated on each tap, so the entry field starts empty.
        final View dialogView = LayoutInflater.from(PayFeeOnTuiFeiActivity.this)
                .inflate(R.layout.dialog_customize, null);
        customizeDialog.setTitle("请输入金额");
        customizeDialog.setView(dialogView);
        customizeDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edit_text = (EditText) dialogView.findViewById(R.id.edit_text);
                        // Hiding the field does not clear the text, which is still read below.
                        edit_text.setVisibility(View.GONE);
                        // An empty entry, or one that Float.valueOf cannot read, is rejected.
                        if (edit_text.getText().toString().length() > 0) {
                            float newPrice;
                            try {
                                // For example, "80" gives 80.0, while text that is not a number
                                // throws and only shows the toast, leaving the item unchanged.
                                newPrice = Float.valueOf(edit_text.getText().toString());
                            } catch (NumberFormatException e) {
                                CommonTools.showLongToast(PayFeeOnTuiFeiActivity.this, "请输入金额");
                                return;
                            }
                            listk.get(position).setPrice(newPrice);
                            listk.get(position).setPrice(newPrice);
                            adapter.notifyDataSetChanged();//修改某一项后更新listView，而适配器数据不用更新，因为传过来的是对象

                            /**
                             * 将修改价格后的应收总价 输出到TextView里
                             */
                            float price = 0;
                            // The total is summed again over all items after each edit. For
                            // example, prices 200 and 45.5 show "245.5元" in place of the "fee"
                            // text.
                            for (int i = 0; i < listk.size(); i++) {

                                price += listk.get(i).getPrice();
                            }

                            pay_feepayable.setText(price + "元");
                        } else {
                            CommonTools.showLongToast(PayFeeOnTuiFeiActivity.this, "请输入金额");
                        }

                    }
                });
        customizeDialog.show();
    }//dialog修改listView一条信息


    /**
     * Set by getMent on the UI thread and then read by the worker thread it starts.
     */
    String note = "";

    public void getMent() {
        // 时间
        final int year = Integer.valueOf(DateFormatUtil.timeYm().substring(0, 4));
        final int month = Integer.valueOf(DateFormatUtil.timeYm()
                .substring(DateFormatUtil.timeYm().length() - 2, DateFormatUtil.timeYm().length()));
        final String bgdate = DateFormatUtil.timeYm() + "-01";
        final String eddate = DateFormatUtil.getLastDayOfMonth(year, month);

        // Reset on each save so repeated taps do not append the items again.
        note = "";
        for (int i = 0; i < listk.size(); i++) {
            // Only "伙食费" and "保教费" entries are prefixed with the month range. For example, "保教费"
            // at 500 adds "bgdate~eddate 保教费:500.0;" and a newline, while other items add
            // "name:price;" and a newline.
            if ("伙食费".equals(listk.get(i).getName()) || "保教费".equals(listk.get(i).getName())) {
                note = note + bgdate + "~" + eddate + " " + listk.get(i).getName() + ":" + listk.get(i).getPrice() + ";" + "\n";
            } else {
                note = note + listk.get(i).getName() + ":" + listk.get(i).getPrice() + ";" + "\n";
            }
        }

        // The request runs off the main thread, since Android does not allow network calls there;
        // results return through handler.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("bgdate", bgdate);//	开始日期：yyyy-MM-dd	多条
                map.put("enddate", eddate);//	结束日期：yyyy-MM-dd	多条
                map.put("feeitem", list_id);//	费用项	多条
                map.put("childs", hz_id);//	小孩ID	多条
                // An empty amount field is sent as the string "0" rather than an empty string;
                // otherwise the typed text is sent unchanged.
                if (pay_feecost.getText().toString().isEmpty()) {
                    map.put("payamt", "0");//	实收金额	多条
                } else {
                    map.put("payamt", pay_feecost.getText().toString());//	实收金额	多条
                }

                // Always -1 here, so this screen only ever sends the refund form of request
                // "2013".
                map.put("tag", -1);//	1  缴费  -1  退费	单条
                map.put("note", note);
                try {
                    // Any non-null reply counts as success and sends what = 1.
                    if (Webservice.request("2013", map) != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message is put in obj, but handler only checks what and shows
                    // the failure toast.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

}
