/*
 * Confirms a fee charge for one child. initViews fills the header from the intent's
 * StudentManagerChild and "fee" extras and lists the chosen fee items from the "listk" extra.
 * initEvents wires item taps to a price-editing dialog and the save button to getMent. The dialog
 * edits the PayFeeAatEntity objects in listk in place and rewrites the payable total. getMent
 * builds a note from the items and posts the request from a worker thread. The outcome reaches the
 * UI through handler, which on success closes this screen and the earlier student and
 * fee-selection screens.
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
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认收费
 *
 */
public class PayFeeOnActivity extends BaseActivity {

    private TextView tvTitle, btnOk;
    private TextView pay_name, pay_class, pay_data, pay_feepayable;
    private EditText pay_feecost;
    private ListView lv_pay;//listView列表
    private CommonAdapter<PayFeeAatEntity> adapter;// listView列表的适配器
    /**
     * Holds exactly one id, the child's, added in initViews; the whole list is sent as "childs".
     */
    private List<String> child_id = new ArrayList<String>();
    /**
     * The same objects the adapter displays, so changing a price here and calling
     * notifyDataSetChanged is enough to redraw the row.
     */
    private ArrayList<PayFeeAatEntity> listk;
    private Bundle bundle;
    //提交成功的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what is 1 after a non-null server reply and 2 after an exception; any value other
            // than 1 gives the failure toast, and msg.obj is not read.
            if (msg.what == 1) {
                CommonTools.showLongToast(PayFeeOnActivity.this, "保存成功");
                finish();
                // ActivityA is the static reference that PayFeeStudentActivity stores in its
                // initViews; finishing it and ActivityB returns the user past the list and
                // selection screens. ActivityB is checked for null first.
                PayFeeStudentActivity.ActivityA.finish();
                if (PayFeeAmtActivity.ActivityB != null) {
                    PayFeeAmtActivity.ActivityB.finish();
                }
            } else {
                CommonTools.showLongToast(PayFeeOnActivity.this, "保存失败");
            }
        }
    };

    public PayFeeOnActivity() {
        super(R.layout.activity_payfeeon);
    }

    @Override
    protected void initViews() {
        // bundle is kept as a field because getMent's worker thread later reads "list_id" from it.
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
        tvTitle.setText("确认缴费");

        //设置控件值
        pay_feepayable.setText(bundle.getString("fee"));//请求服务器列表时，传过来的应付费用值(字符串)
        pay_name.setText(childdata.getChild_name());
        // The date shown is the current time from DateFormatUtil, not a date passed in.
        pay_data.setText(DateFormatUtil.time());
        pay_class.setText(childdata.getGc_name());
        child_id.add(childdata.getChild_id());
        //在listView里显示选中的费用项目
        listk = (ArrayList<PayFeeAatEntity>) getIntent().getSerializableExtra("listk");
        // Rows are drawn from listk in order, so a list position is also an index into listk.
        adapter = new CommonAdapter<PayFeeAatEntity>(this, listk,
                R.layout.item_payfeeamt) {
            @Override
            public void convert(ViewHolder viewHolder, PayFeeAatEntity item) {
                viewHolder.setText(R.id.item_pay_name, item.getName());
                viewHolder.setText(R.id.item_pay_price, item.getPrice() + "元");
                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.item_pay_cb);
                // The row layout item_payfeeamt carries a checkbox; INVISIBLE hides it but keeps
                // its space, so rows here show only name and price.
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
                // The tapped position is handed on unchanged and used directly as the listk index
                // by the dialog.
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
        // Each tap inflates a new dialog_customize view, so the entry field starts empty every
        // time.
        final AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(PayFeeOnActivity.this);
        final View dialogView = LayoutInflater.from(PayFeeOnActivity.this)
                .inflate(R.layout.dialog_customize, null);
        customizeDialog.setTitle("请输入金额");
        customizeDialog.setView(dialogView);
        customizeDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edit_text = (EditText) dialogView.findViewById(R.id.edit_text);
                        // An empty entry, or one that Float.valueOf cannot read, is rejected.
                        if (edit_text.getText().toString().length() > 0) {
                            Float newPrice;
                            try {
                                // For example, "12.5" gives 12.5, while text such as "abc" throws
                                // and only shows the toast, leaving the item unchanged.
                                newPrice = Float.valueOf(edit_text.getText().toString());
                            } catch (NumberFormatException e) {
                                CommonTools.showLongToast(PayFeeOnActivity.this, "请输入金额");
                                return;
                            }
                            listk.get(position).setPrice(newPrice);
                            listk.get(position).setPrice(newPrice);
                            adapter.notifyDataSetChanged();//修改某一项后更新listView，而适配器数据不用更新，因为传过来的是对象

                            /**
                             * 将修改价格后的应收总价 输出到TextView里
                             */
                            float price = 0;
                            // The total is recomputed over every item instead of being adjusted by
                            // the difference. For example, prices 300 and 150.5 give "450.5元",
                            // which replaces the "fee" text set in initViews.
                            for (int i = 0; i < listk.size(); i++) {
                                price += listk.get(i).getPrice();
                            }
                            pay_feepayable.setText(price + "元");
                        } else {
                            CommonTools.showLongToast(PayFeeOnActivity.this, "请输入金额");
                        }

                    }
                });
        customizeDialog.show();
    }//dialog修改listView一条信息


    /**
     * Written by getMent on the UI thread and then read by the worker thread it starts.
     */
    String note = "";

    public void getMent() {
        // 时间
        final int year = Integer.valueOf(DateFormatUtil.timeYm().substring(0, 4));
        final int month = Integer.valueOf(DateFormatUtil.timeYm()
                .substring(DateFormatUtil.timeYm().length() - 2, DateFormatUtil.timeYm().length()));
        final String bgdate = DateFormatUtil.timeYm() + "-01";
        final String eddate = DateFormatUtil.getLastDayOfMonth(year, month);

        // Cleared on every save so a second tap does not append the items twice.
        note = "";
        for (int i = 0; i < listk.size(); i++) {
            // Only items named "伙食费" or "保教费" get the month range in front. For example, "伙食费" at
            // 300 adds "bgdate~eddate 伙食费:300.0;" and a newline, while any other item adds just
            // "name:price;" and a newline.
            if ("伙食费".equals(listk.get(i).getName()) || "保教费".equals(listk.get(i).getName())) {
                note = note + bgdate + "~" + eddate + " " + listk.get(i).getName() + ":" + listk.get(i).getPrice() + ";" + "\n";
            } else {
                note = note + listk.get(i).getName() + ":" + listk.get(i).getPrice() + ";" + "\n";
            }
        }

        // The request runs on a new thread because Android does not allow network calls on the
        // main thread; results return through handler.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("bgdate", bgdate);//	开始日期：yyyy-MM-dd	多条
                map.put("enddate", eddate);//	结束日期：yyyy-MM-dd	多条
                // Fee ids come from the caller's "list_id" extra, not from listk, so editing a
                // price here does not change which items are sent.
                map.put("feeitem", bundle.getStringArrayList("list_id"));//	费用项	多条
                map.put("childs", child_id);//	小孩ID	多条
                map.put("payamt", pay_feecost.getText().toString());//	实收金额	多条
                // tag records whether the entered amount is used: an empty field sends 0, any text
                // sends 1 together with that text as payamt.
                if (StringUtils.isEmpty(pay_feecost.getText().toString()))
                    map.put("tag", 0);//	0  不修改金额  1  修改金额	单条
                else
                    map.put("tag", 1);//	0  不修改金额  1  修改金额	单条
                map.put("note", note);
                try {
                    // Any non-null reply from request "2013" counts as success and sends what = 1.
                    if (Webservice.request("2013", map) != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message goes into obj, but handler only checks what and shows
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
