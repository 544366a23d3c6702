/*
 * Posts a titled web link to the class circle feed. initEvents sets up two buttons. One copies the
 * clipboard text, passed through StringUtils.getCompleteUrl, into the address field. The publish
 * button checks the title and address, rewrites the address into the form the server receives, and
 * calls sendCircleinfoToHttp. On success the activity returns RESULT_OK to its caller and closes;
 * on failure it stays open with a toast so the user can retry.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

public class HairPageActivity extends BaseActivity {
    /**
     * tvtitle holds the post title the user types and tvcontent the web address; tvTitle is the
     * screen header.
     */
    private EditText tvtitle,tvcontent;
    private Button button,btnOk;
    private TextView tvTitle;
    private ClipboardManager cm;
    public HairPageActivity() {
        super(R.layout.activity_hairpage_layout);
    }

    @Override
    protected void initViews() {
        tvtitle=(EditText)findViewById(R.id.tvtitle);
        tvcontent=(EditText)findViewById(R.id.tvcontent);
        button=(Button)findViewById(R.id.button);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        btnOk=(Button)findViewById(R.id.btnOk);
    }

    @Override
    protected void initEvents() {
        // Fetched once here, but the paste button reads the clipboard at click time, so it picks
        // up whatever was copied most recently.
        cm= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        tvTitle.setText("发网页");
        btnOk.setText("发布");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cm == null) {
                    CommonTools.showLongToast(HairPageActivity.this, "粘贴板没有内容");
                } else if (cm != null) {
                    // A null clip and an empty one give the same toast; otherwise the completed
                    // address replaces whatever was in the address field.
                    if (cm.getText() != null) {
                        if (!StringUtils.isEmpty(cm.getText().toString())) {
                            tvcontent.setText(StringUtils.getCompleteUrl(cm.getText().toString()));
                        } else {
                            CommonTools.showLongToast(HairPageActivity.this, "没有粘贴到网址");
                        }
                    } else {
                        CommonTools.showLongToast(HairPageActivity.this, "没有粘贴到网址");
                    }
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the address, so only the first missing field is
                // reported.
                if(tvtitle.getText().toString().length()==0){
                    CommonTools.showLongToast(HairPageActivity.this, "请输入标题");
                }else if(tvcontent.getText().toString().length()==0){
                    CommonTools.showLongToast(HairPageActivity.this, "请输入网址");
                }else {
                    // The address is completed again on publish because it may have been typed
                    // rather than pasted; an empty result is rejected with a toast instead of
                    // being posted.
                    String wang = StringUtils.getCompleteUrl(tvcontent.getText().toString());
                    if (!StringUtils.isEmpty(wang)) {
                        wang = wang.replace(":", "`");
                        // The typed title travels in the content parameter and the marked address
                        // in urls; the session id and class id come from the application.
                        sendCircleinfoToHttp(BaseApplication.getSessionId(), baseApplication.getGradeClass().getGcId(), tvtitle.getText().toString(), "html:" + wang);
                    } else {
                        CommonTools.showLongToast(HairPageActivity.this, "请输入包含http|ftp|https开头的网址");
                    }
                }
           }
        });
    }
    public void onBackBtn(View view) {
        finish();
    }
    /**
     * Posts to PssUrlConstants.ADD_CIRCLEFRIEDN1, and song is always sent empty.
     */
    public void sendCircleinfoToHttp(String sid,String gcid,String content,String urls){
        RequestParams params = new RequestParams();
        params.add("s_id",sid);
        params.add("gc_id",gcid);
        params.add("content",content);
        params.add("urls",urls);
        params.add("song","");
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Intent mIntent=new Intent();
                // Setting the result before finish lets a caller that started this screen for a
                // result see RESULT_OK; the intent carries no extras.
                HairPageActivity.this.setResult(RESULT_OK, mIntent);
                HairPageActivity.this.finish();
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showLongToast(HairPageActivity.this, "网址发布失败");
            }
        };
        GenericResponseHandler handler = new GenericResponseHandler(this, dataHandler,true);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN1, params, handler);
    }
}
