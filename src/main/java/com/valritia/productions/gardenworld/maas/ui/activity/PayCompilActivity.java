/*
 * Collects a new fee item's name and default amount and saves it as a new fee_feeitem row through
 * Webservice. The confirm button checks that both fields are non-empty. sendActivityResourse then
 * shows a loading dialog and runs the save on a background thread. The thread reports success or
 * failure to handler with message code 4. handler, on the main thread, dismisses the dialog, shows
 * a toast and closes the activity only on success, so a failed save keeps the entered text for
 * another try.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.UUID;

public class PayCompilActivity extends BaseActivity {

    private EditText paycompil_edt, paycompil_amt;
    private Button bt_ok;
    private TextView tvTitle;

    public PayCompilActivity() {
        super(R.layout.activity_paycompil);
    }

    @Override
    protected void initViews() {
        paycompil_edt = (EditText) findViewById(R.id.paycompil_edt);
        paycompil_amt = (EditText) findViewById(R.id.paycompil_amt);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("添加缴费项目");
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initEvents() {

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked before any network work; whatever text the amount
                // field holds is sent as is.
                if (StringUtils.isEmpty(paycompil_edt.getText().toString())) {
                    CommonTools.showLongToast(PayCompilActivity.this, "请输入缴费项目");
                    return;
                }
                if (StringUtils.isEmpty(paycompil_amt.getText().toString())) {
                    CommonTools.showLongToast(PayCompilActivity.this, "请输入缴费默认金额");
                    return;
                }
                sendActivityResourse();
            }
        });
    }

    public void sendActivityResourse() {

        // The dialog goes into the inherited mLoadingDialog field so that handler can dismiss it
        // when the save thread reports back.
        mLoadingDialog = new FlippingLoadingDialog(this, getResources().getString(
                R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        Thread thread = new Thread() {
            public void run() {
                // The id is a fresh random UUID made here, so each confirm creates a distinct row
                // even when the name repeats; unit, formula type 0 and the empty note are fixed
                // defaults.
                final BindItem item = new BindItem();
                item.put("feeitem_id", UUID.randomUUID().toString());
                item.put("name", paycompil_edt.getText().toString());
                item.put("price", paycompil_amt.getText().toString());
                item.put("unit", "元/个");
                item.put("feeitem_formulatype", 0);
                item.put("feeitem_note", "");
                // New marks this as a row to create, in contrast to the Modify status used when
                // PayFeeCompActivity sends back an existing prepay row.
                item.setStatus(StatusType.New);

                try {
                    // Any exception from the save becomes a false result instead of escaping the
                    // thread, so each run posts one code-4 message either way.
                    Webservice.SaveData("fee_feeitem", item);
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
                // Code 4 is the only code this activity sends, and the Boolean in obj decides
                // between finishing and staying open.
                case 4:
                    mLoadingDialog.dismiss();
                    boolean isSucess = (Boolean) msg.obj;
                    if (isSucess) {
                        CommonTools.showLongToast(PayCompilActivity.this, "添加成功");
                        PayCompilActivity.this.finish();
                    } else {
                        CommonTools.showLongToast(PayCompilActivity.this, "添加失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
