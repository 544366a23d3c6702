/*
 * Shows one prepay record with its fee details and records the amount actually paid, or refunded
 * when the record's tag is -1. initViews reads the PayFeeActivityEntity from the intent and fills
 * in the child, class, today's date from DateFormatUtil.time() and the total of the detail
 * amounts. It also picks the wording by tag. initEvents lists the details and wires the save
 * button. Saving copies the prepay fields plus the entered amount and shown date into a BindItem
 * marked Modify and sends it to fee_prepay on a background thread. The result reaches handler as
 * message code 4.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.PayFeeActivityEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

public class PayFeeCompActivity extends BaseActivity {

    private TextView pay_name, pay_class, pay_data, pay_feepayable, btnOk;
    private EditText pay_feecost;
    private ListView lv_pay;
    private TextView one, two, tvTitle;
    private Bundle bundle;
    private PayFeeActivityEntity datas;
    private int position;
    private CommonAdapter<PayFeeActivityEntity.PaydtlsBean> adapter;
    /**
     * Running total that getFeePay adds into, starting from 0.
     */
    private int shouldAmts=0;
    
    public PayFeeCompActivity() {
        super(R.layout.activity_payfeeon);
    }

    @Override
    protected void initViews() {
        // Extras must be present, and "datas" must hold a PayFeeActivityEntity with a non-null
        // prepay and paydtls.
        bundle = this.getIntent().getExtras();
        position = bundle.getInt("position");
        datas = (PayFeeActivityEntity) this.getIntent().getSerializableExtra("datas");
        pay_name = (TextView) findViewById(R.id.pay_name);
        pay_class = (TextView) findViewById(R.id.pay_class);
        pay_data = (TextView) findViewById(R.id.pay_data);
        one = (TextView) findViewById(R.id.one);
        two = (TextView) findViewById(R.id.two);
        pay_feepayable = (TextView) findViewById(R.id.pay_feepayable);
        pay_feecost = (EditText) findViewById(R.id.pay_feecost);
        lv_pay = (ListView) findViewById(R.id.lv_pay);
        btnOk = (TextView) findViewById(R.id.btnOk);
        btnOk.setText("保存");
        pay_name.setText(datas.getPrepay().getChildName());
        pay_class.setText(datas.getPrepay().getGcName());
        // This text is also the paydate sent on save, because sendActivityResourse reads it back
        // from this view.
        pay_data.setText(DateFormatUtil.time());
        pay_feepayable.setText(getFeePay() + "元");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A tag of -1 switches the title, both labels and the hint to refund wording; any other
        // tag uses payment wording.
        if(datas.getPrepay().getTag() == -1){
        	tvTitle.setText("确认退费");
        	one.setText("应退费:");
        	two.setText("实退费:");
        	pay_feecost.setHint("请输入实退费金额（单位：元）");
        }else{
        	one.setText("应缴费:");
        	two.setText("实缴费:");
        	tvTitle.setText("确认缴费");
        	pay_feecost.setHint("请输入实缴费金额（单位：元）");
        }
    }

    @Override
    protected void initEvents() {
        // Each row shows a detail's item name and amount. The row layout's checkbox is set
        // INVISIBLE, which hides it but keeps its space in the row.
        adapter = new CommonAdapter<PayFeeActivityEntity.PaydtlsBean>(this, datas.getPaydtls(),
                R.layout.item_payfeeamt) {
            @Override
            public void convert(ViewHolder holder, PayFeeActivityEntity.PaydtlsBean o) {
                holder.setText(R.id.item_pay_name, o.getFeeitem_name());
                holder.setText(R.id.item_pay_price, o.getShouldAmt() + "元");
                CheckBox cb = (CheckBox) holder.getView(R.id.item_pay_cb);
                cb.setVisibility(View.INVISIBLE);
            }
        };
        lv_pay.setAdapter(adapter);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty amount is rejected, and the message wording follows the same tag
                // rule as initViews.
                if (StringUtils.isEmpty(pay_feecost.getText().toString())) {
                	if(datas.getPrepay().getTag() == -1){
                		CommonTools.showLongToast(PayFeeCompActivity.this, "请输入实退费");
                	}else{
                		CommonTools.showLongToast(PayFeeCompActivity.this, "请输入实缴费");
                	}
                    return;
                }
                sendActivityResourse();
            }
        });
    }

    public void sendActivityResourse() {

        mLoadingDialog = new FlippingLoadingDialog(this, getResources().getString(
                R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        Thread thread = new Thread() {
            public void run() {
                final BindItem item = new BindItem();
                // Only payAmt and paydate come from the screen. Every other field, including id,
                // is copied from the prepay record received in the intent, so the whole record is
                // sent back.
                item.put("payAmt", pay_feecost.getText().toString());
                item.put("paydate", pay_data.getText().toString());
                item.put("id", datas.getPrepay().getId());
                item.put("childId", datas.getPrepay().getChildId());
                item.put("childName", datas.getPrepay().getChildName());
                item.put("crdate", datas.getPrepay().getCrdate());
                item.put("edufee", datas.getPrepay().getEdufee());
                item.put("endDate", datas.getPrepay().getEndDate());
                item.put("gcName", datas.getPrepay().getGcName());
                item.put("meals", datas.getPrepay().getMeals());
                item.put("note", datas.getPrepay().getNote());
                item.put("otherfee", datas.getPrepay().getOtherfee());
                item.put("shouldAmt", datas.getPrepay().getShouldAmt());
                item.put("startDate", datas.getPrepay().getStartDate());
                item.put("tag", datas.getPrepay().getTag());
                // Modify, unlike the New status used when creating fee items, goes with the
                // existing id copied above.
                item.setStatus(StatusType.Modify);

                try {
                    // Exceptions become a false result, so one code-4 message is posted whether or
                    // not the save succeeds.
                    Webservice.SaveData("fee_prepay", item);
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = true;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = false;
                    handler.sendMessage(msg);
                }

            }

        };
        thread.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    // The dialog closes before the outcome toast. On success the activity
                    // finishes; on failure the entered amount stays so the user can retry.
                    mLoadingDialog.dismiss();
                    boolean isSucess = (Boolean) msg.obj;
                    if (isSucess) {
                        CommonTools.showLongToast(PayFeeCompActivity.this, "添加成功");
                        PayFeeCompActivity.this.finish();
                    } else {
                        CommonTools.showLongToast(PayFeeCompActivity.this, "添加失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void onBackBtn(View view) {
        this.finish();
    }

    /**
     * Adds each detail's shouldAmt into shouldAmts and returns the field. For example, details of
     * 300 and 120 make the header show "420元". With no details it returns the field's current
     * value, which is 0 on the first call.
     */
    public int getFeePay() {
        for (int i = 0; i < datas.getPaydtls().size(); i++) {
            shouldAmts += datas.getPaydtls().get(i).getShouldAmt();
        }
        return shouldAmts;
    }
}
