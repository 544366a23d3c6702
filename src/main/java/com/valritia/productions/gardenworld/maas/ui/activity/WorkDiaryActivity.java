/*
 * Screen for writing a work log entry from a title and content. The button calls request, which
 * shows a loading dialog and then, in an AsyncTask, checks both fields and sends them with request
 * code "2008" and type "1". onPostExecute closes the dialog and, on success, shows a toast and
 * finishes. Failures are reported from the background through handler as message 2, carrying the
 * text to show. saveDiary builds similar data as a BindItem for the "personnel_work" table and
 * reports through the same handler.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 工作日志
 */
public class WorkDiaryActivity extends BaseActivity {
    private EditText tv_work_content;
    private EditText tv_work_title;
    private Button btn_work_ok;
    /**
     * Filled with a new random id on each saveDiary call.
     */
    private String uuid;

    /**
     * Formats crdate as year-month-day plus 24-hour time to the second.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public WorkDiaryActivity() {
        super(R.layout.activity_workdiary);
    }

    // onBackBtn
    public void onBackBtn(View v) {
        finish();
    }
    @Override
    protected void initViews() {
         tv_work_title = findViewById(R.id.tv_work_title);
         tv_work_content = findViewById(R.id.tv_work_content);
         btn_work_ok = findViewById(R.id.btn_work_ok);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.worklog);

    }

    @Override
    protected void initEvents() {

        btn_work_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               request();

            }
        });
    }

    /**
     * Sends one record with SaveData on a plain thread, then posts message 1 on success or message
     * 2 with the exception text.
     */
    private void saveDiary() {

        uuid = UUID.randomUUID().toString();
        new Thread() {
            @Override
            public void run() {
                super.run();
                //创建数据
                BindItem bi = new BindItem();
                bi.put("id", uuid);
                bi.put("name", tv_work_title.getText().toString());
                bi.put("content", tv_work_content.getText().toString());
                bi.put("type", "1");
                // The user id comes from baseApplication; this screen has no field for it.
                bi.put("emp_id", baseApplication.getUserId_2());
                bi.put("crdate", df.format(new Date()));
                bi.put("state", 0);
                // Marked Modify even though the id was just generated.
                bi.setStatus(StatusType.Modify);
                try {
                    //向服务器发送
                    Webservice.SaveData("personnel_work", "", bi);
                    Message t = new Message();
                    t.what = 1;
                    handler.sendMessage(t);
                    //处理异常
                } catch (Exception e) {
                    e.printStackTrace();
                    Message t = new Message();
                    t.what = 2;
                    t.obj = e.getMessage();
                    // The exception message becomes the toast text in handleMessage.
                    handler.sendMessage(t);
                }
            }
        }.start();

    }

    /**
     * what 1 shows a success toast and closes the screen. what 2 shows the error text or the
     * empty-field message from msg.obj in a long toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CommonTools.showShortToast(WorkDiaryActivity.this, R.string.addsuccess);
                finish();

            } else if (msg.what == 2) {

                CommonTools.showLongToast(WorkDiaryActivity.this, (String) msg.obj);
            }

        }
    };


    /**
     * 工作日志
     */
    public void request() {
        // The dialog is shown before the task starts and only onPostExecute dismisses it, so every
        // path in doInBackground returns normally, including errors.
        showLoadingDialog();
        // The map is passed to the task but left empty; doInBackground reads the EditTexts
        // instead.
        Map<String, Object> params = new HashMap<>();

        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            @SuppressLint("WrongThread")
            protected Boolean doInBackground(Map<String, Object>... maps) {

                // Title is checked before content; each empty field sends message 2 with its own
                // text and returns false, so onPostExecute only closes the dialog.
                if (tv_work_title.getText().toString().isEmpty()){
                    handler.obtainMessage(2, "标题不能为空").sendToTarget();
                    return  false;
                }
                if (tv_work_content.getText().toString().isEmpty()){
                    handler.obtainMessage(2, "内容不能为空").sendToTarget();
                    return  false;
                }
                // The keys differ from saveDiary's: "workcontent" and "empid", with no id or
                // crdate.
                HashMap<String, Object> pMap = new HashMap<>();
                pMap.put("name", tv_work_title.getText().toString());
                pMap.put("workcontent", tv_work_content.getText().toString());
                // Type "1" marks a work log; WorkEntryActivity sends type "2" with the same
                // request code.
                pMap.put("type", "1");
                pMap.put("empid", baseApplication.getUserId_2());
                pMap.put("state", 0);

                try {
                    // A response whose data type is EXCEPTION counts as a failure; any other type
                    // counts as success.
                    if (Webservice.request("2008", pMap).getDataType() == GenericIoDataType.EXCEPTION) {
                        handler.obtainMessage(2, "保存失败").sendToTarget();
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to the fixed failure text when the exception has no message, so
                    // the toast always has text.
                    handler.obtainMessage(2, e.getMessage() != null ? e.getMessage() : "保存失败").sendToTarget();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                dismissLoadingDialog();
                // On failure the dialog closes, the error toast comes through handler, and the
                // screen stays open for another try.
                if (success) {
                    CommonTools.showShortToast(WorkDiaryActivity.this, R.string.requestsuccess);
                    WorkDiaryActivity.this.finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, params);
    }





}
