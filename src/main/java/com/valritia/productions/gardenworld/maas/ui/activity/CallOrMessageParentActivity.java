/*
 * Looks up a child's family telephone number on a background task and lets the user call or text
 * that number. initViews reads the child id and name from the starting intent. The task stores the
 * number in familyPhone and posts a message so that the handler writes it into both phone labels.
 * callParent and messageParent read the same field and refuse to act while it is empty, so both do
 * nothing until the lookup succeeds.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系家长: 拨打电话或发送短信
 *
 */
public class CallOrMessageParentActivity extends BaseActivity {

    private TextView tvTitle;// 标题控件
    private TextView tvPhone, tvPhone02;// 家人电话
    private EditText edMessage;// 发送信息的内容
    private ImageView imghead;
    // 孩子ID
    private String childId = null;
    // 孩子的姓名
    private String childName = null;
    // 孩子家人的电话
    private String familyPhone = null;
    /**
     * The Handler is created on the thread that builds the activity, so label updates posted from
     * doInBackground run there and not on the worker. arg1 1 is the only case handled, and an
     * empty number leaves the labels unchanged.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                if (StringUtils.isEmpty(familyPhone)) {
                    return;
                }
                tvPhone.setText(familyPhone + "(" + childName + "家长)");
                tvPhone02.setText(familyPhone + "(" + childName + "家长)");

            }
        }
    };

    public CallOrMessageParentActivity() {
        super(R.layout.activity_attendance_callormessage);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.contactparents));
        tvTitle.getPaint().setFakeBoldText(true);
        tvPhone = (TextView) findViewById(R.id.tvphone);
        tvPhone02 = (TextView) findViewById(R.id.tvphone02);
        edMessage = (EditText) findViewById(R.id.edMessage);
        
        imghead = (ImageView)findViewById(R.id.imghead);

        // 获取所有参数:
        Intent intent = getIntent();
        childId = intent.getStringExtra("child_id");
        // 孩子姓名
        childName = intent.getStringExtra("child_name");
        // Without a child id no lookup starts and familyPhone stays null, so both action buttons
        // only show the no-contact toast.
        if (StringUtils.isEmpty(childId)) {
            // 孩子ID为空
            CommonTools.showShortToast(this, R.string.thechildsinformationisincorrectinthesystem);
            return;
        }

        // 获取孩子信息
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("child_id", childId);

        AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                CallOrMessageParentActivity.this.showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    if (params == null || params.length == 0) {
                        return false;
                    }
                    SqlConds cond = new SqlConds();
                    cond.add("child_id", params[0].get("child_id"));
                    // This reads only family_telephone from Child for this id. Any exception,
                    // including a missing row, returns false and an error toast is shown.
                    BindItem item = Webservice.RetrieveBindItem("Child", "family_telephone", cond);
                    // The field is written on the worker thread before the message is posted, so
                    // the handler already sees the number when it runs.
                    familyPhone = (String) item.get("family_telephone");

                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // 返回服务器异常
                    return false;
                }
                // 返回服务执行成功
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                CallOrMessageParentActivity.this.dismissLoadingDialog();
                // Boolean.TRUE.equals treats a null result as a failure too.
                if (!Boolean.TRUE.equals(result)) {
                    // 获取家人电话失败
                    Toast.makeText(CallOrMessageParentActivity.this, "获取家人电话失败", Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }

        };
        putAsyncTask(asyncTask, params);
    }

    /**
     * 拨打电话 点击事件
     *
     * @param v
     */
    public void callParent(View v) {
        if (StringUtils.isEmpty(familyPhone)) {
            CommonTools.showShortToast(this, R.string.sorrynofamilycontact);
            return;
        }
        // ACTION_CALL places the call directly instead of opening the dialer with the number
        // filled in.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + familyPhone)));
    }

    /**
     * 发送信息 点击事件
     *
     * @param v
     */
    public void messageParent(View v) {
        if (StringUtils.isEmpty(familyPhone)) {
            CommonTools.showShortToast(this, R.string.sorrynofamilycontact);
            return;
        }
        if (StringUtils.isEmpty(edMessage.getText().toString())) {
            // 不能发送空信息
            CommonTools.showShortToast(this, R.string.cannotsendemptymessage);
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts, and each part is sent as its
        // own message to the same number.
        List<String> divideContents = smsManager.divideMessage(edMessage.getText().toString());
        for (String text : divideContents) {
            // No sent or delivery intents are passed, so the success toast below only means the
            // parts were handed to SmsManager.
            smsManager.sendTextMessage(familyPhone, null, text, null, null);
        }
        // 发送成功
        CommonTools.showShortToast(this, R.string.sendsuccess);
        // The input is cleared after sending, so a second tap runs into the empty-message check.
        edMessage.setText("");
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void initEvents() {

    }

}
