/*
 * Collects a feedback title and description and posts them as one text to
 * PssUrlConstants.CREATE_ADVISE. initEvents attaches the confirm button to onClick, which calls
 * confirm. confirm checks the network and both fields before it builds the request. The
 * LoadDatahandler callbacks report the result, and the screen closes only on success.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText q_title = null;
    private EditText q_dtl = null;
    private Button confirm = null;
    private TextView tvTitle;

    public FeedbackActivity() {
        super(R.layout.activity_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is routed to this listener.
        if (v.getId() == R.id.confirm_btn) {
            confirm(v);
        }
    }

    public void confirm(View btn) {
        // Checked first, so no request is built while offline and the user only sees a toast.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networklinknotopen);
            return;
        }

        String title = q_title.getText().toString().trim();
        String detail = q_dtl.getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only input counts as empty. For example, "
        // " trims to length 0.
        if (title.length() == 0 || detail.length() == 0) {
            CommonTools.showShortToast(FeedbackActivity.this, R.string.pleasefillinthetitleanddescription);
            return;
        }
        LoadDatahandler handler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                CommonTools.showShortToast(FeedbackActivity.this, R.string.submitsuccess);
                // The screen is closed only on success. On failure it stays open with the typed
                // text, so the user can submit again.
                AppManager.getInstance().killActivity(FeedbackActivity.this);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                CommonTools.showShortToast(FeedbackActivity.this, R.string.submitfailed);
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        // Title and detail are joined with "-->". For example, "Login" and "Fails" become
        // "Login-->Fails".
        params.add("content", title + "-->" + detail);
        params.add("nk_name", BaseApplication.getNkName());
        params.add("ismaa", "0");
        // GenericResponseHandler wraps handler for the asyncPost call below, and confirm returns
        // without waiting for the result.
        GenericResponseHandler mHandler = new GenericResponseHandler(FeedbackActivity.this, handler);
        HttpClientUtil.asyncPost(PssUrlConstants.CREATE_ADVISE, params, mHandler);
    }

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);

    }

    @Override
    protected void initViews() {
        q_title = (EditText) findViewById(R.id.q_title_et);
        q_dtl = (EditText) findViewById(R.id.q_dtl_et);
        confirm = (Button) findViewById(R.id.confirm_btn);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.problemfeedback));
    }

    @Override
    protected void initEvents() {
        // The activity itself is the listener, and onClick dispatches by view id.
        confirm.setOnClickListener(this);
    }
}
