/*
 * Shows a single diary entry as read-only. The title text comes from the "t" extra, and the two
 * edit fields are filled from the "title" and "content" extras, then disabled. initEvents hides
 * the confirm button, so the screen has no submit path. The handler maps message code 1 to a
 * success toast plus finish, and code 2 to a long toast of the string in msg.obj.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DiaryActivity extends BaseActivity {
    private EditText tv_work_title, tv_work_content;
    private Button btn_work_ok;
    private String uuid;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void onBackBtn(View v) {
        finish();
    }
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CommonTools.showShortToast(DiaryActivity.this, R.string.addsuccess);
                finish();
            } else if (msg.what == 2) {
                CommonTools.showLongToast(DiaryActivity.this, (String) msg.obj);
            }
        }
    };

    public DiaryActivity() {
        super(R.layout.activity_workdiary);
    }

    @Override
    protected void initViews() {
        tv_work_title = (EditText) findViewById(R.id.tv_work_title);
        tv_work_content = (EditText) findViewById(R.id.tv_work_content);
        btn_work_ok = (Button) findViewById(R.id.btn_work_ok);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getIntent().getStringExtra("t"));
        // Disabling both fields leaves them for display only; the texts set below cannot be edited
        // by the user.
        tv_work_title.setEnabled(false);
        tv_work_content.setEnabled(false);
        tv_work_title.setText(getIntent().getStringExtra("title"));
        tv_work_content.setText(getIntent().getStringExtra("content"));
    }

    @Override
    protected void initEvents() {
        // Hiding the button removes the only control in this layout that could submit the entry.
        btn_work_ok.setVisibility(View.GONE);
    }
}
