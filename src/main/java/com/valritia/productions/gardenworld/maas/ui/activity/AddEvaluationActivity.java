/*
 * Saves one evaluation item typed by the user. A tap creates a UUID, and a worker thread sends the
 * text under that id as a BindItem through the DOC_EVALUATE save call. The outcome goes back as a
 * Message to a handler, which toasts and closes the page on success or shows the error text on
 * failure.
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
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.UUID;

/**
 * 页面: 新增保教评价数据
 */
public class AddEvaluationActivity extends BaseActivity {
    private Button btn_add;
    private EditText ed_add;
    /**
     * Holds the id from the latest save attempt; each tap makes a new one, so repeated taps send
     * different ids.
     */
    String uuid;

    public AddEvaluationActivity() {
        super(R.layout.activity_addevaluation);
    }


    /**
     * 记录页返回按钮
     *
     * @param view 控件
     */
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this,R.string.commenteditor));
        btn_add = (Button) findViewById(R.id.btn_add);
        ed_add = (EditText) findViewById(R.id.ed_add);

    }

    @Override
    protected void initEvents() {
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEvaluation();
            }
        });
    }

    private void saveEvaluation() {
        // The id is also kept in a final local so the anonymous thread can read it.
        final String id = uuid = UUID.randomUUID().toString();
        new Thread() {
            @Override
            public void run() {
                super.run();
                //保存数据
                BindItem evaluate = new BindItem();
                evaluate.put("id", id);
                evaluate.put("name", ed_add.getText().toString());
                evaluate.setStatus(StatusType.Modify);
                try {
                    Webservice.SaveData("DOC_EVALUATE", "", evaluate);
                    // what 1 marks success and what 2 marks failure, with the exception message in
                    // obj; handleMessage ignores any other code.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created without a looper argument, so it is bound to the thread that builds the activity,
     * the main thread, where its toasts and finish run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CommonTools.showShortToast(AddEvaluationActivity.this, R.string.addsuccess);
                finish();
            } else if (msg.what == 2) {
                CommonTools.showLongToast(AddEvaluationActivity.this, (String) msg.obj);
            }
        }
    };
}
