/*
 * Screen for submitting a work application from a title and content. The button calls request,
 * which shows a loading dialog and sends both fields with request code "2008" and type "2" from an
 * AsyncTask. There is no empty-field check and no Handler. onPostExecute turns the boolean result
 * into either a success toast and finish, or a request-aborted toast that leaves the form open.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作申请
 */
public class WorkEntryActivity extends BaseActivity {
    private EditText tv_work_content;
    private EditText tv_work_title;
    private Button btn_work_ok;
    private String uuid;

    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public WorkEntryActivity() {
        super(R.layout.activity_workentry);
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
        // The title is set from a literal string, not a resource.
        tvTitle.setText("工作申请");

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
     * 工作申请
     */
    public void request() {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();

        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Map<String, Object>... maps) {
                // The fields are read on the background thread at send time, so empty text is sent
                // as is.
                HashMap<String, Object> pMap = new HashMap<>();
                pMap.put("name", tv_work_title.getText().toString());
                pMap.put("workcontent", tv_work_content.getText().toString());
                // Type "2" separates an application from the work log's type "1" on the same
                // request code.
                pMap.put("type", "2");
                pMap.put("empid", baseApplication.getUserId_2());
                pMap.put("state", 0);

                try {
                    // An EXCEPTION-typed response and a thrown exception both return false, so the
                    // user sees the same aborted toast for either.
                    if (Webservice.request("2008", pMap).getDataType() == GenericIoDataType.EXCEPTION) {

                        return false;
                    }
                } catch (Exception e) {

                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // The dialog is dismissed for both outcomes before the toast is chosen.
                dismissLoadingDialog();
                if (success) {
                    CommonTools.showShortToast(WorkEntryActivity.this, R.string.requestsuccess);
                    WorkEntryActivity.this.finish();
                } else {
                    CommonTools.showShortToast(WorkEntryActivity.this, R.string.requestwasaborted);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, params);
    }


}
