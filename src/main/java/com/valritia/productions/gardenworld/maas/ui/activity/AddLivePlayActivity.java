/*
 * Adds a live broadcast to an existing room on a single screen. The room id arrives as the
 * "roomid" intent extra, and the user types a title, description and device account and picks one
 * of three visibility options from a spinner. The account field can also be filled by scanning a
 * code through CaptureActivity, whose "result" extra is written back in onActivityResult. Pressing
 * add validates the fields and calls getHttpRespose, which posts the form with the screen size to
 * STREAMING_ADDDIRECTSEEDING. The response callbacks post messages to handler, which shows the
 * server text and dismisses the loading dialog on failure, or shows a toast and closes the screen
 * on success.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.zxing.activity.CaptureActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AddLivePlayActivity extends BaseActivity {

    private TextView tvTitle;
    private EditText et_name;
    private EditText et_sn;
    private EditText et_note;
    private TextView add;
    private String roomid;
    private List<String> datas;
    /**
     * Index of the selected spinner item, 0 to 2, which is sent as opentype; it stays 0 until the
     * user picks something.
     */
    private int positon = 0;
    private ImageView saoma;
    private Spinner spinner;

    public AddLivePlayActivity() {
        super(R.layout.activity_addliveplayer);
    }

    @Override
    protected void initViews() {
        et_name = (EditText)findViewById(R.id.et_name);
        et_sn = (EditText)findViewById(R.id.et_sn);
        et_note = (EditText)findViewById(R.id.et_note);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        add = (TextView)findViewById(R.id.add);
        saoma = (ImageView) findViewById(R.id.saoma);
        spinner = (Spinner) findViewById(R.id.spinner);
        datas = new ArrayList<>();
        // The order of this list defines the opentype codes: item 0 is class-level, item 1 is
        // school-level and item 2 is public.
        datas.add("班级开放");
        datas.add("学校开放");
        datas.add("公开");
        spinner.setAdapter(new CommonAdapter<String>(this,datas,R.layout.item_spinner_addlive) {
            @Override
            public void convert(ViewHolder holder,String object) {
                holder.setText(R.id.name,object);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0, 1 and 2 are copied into positon; any other position leaves it
                // unchanged.
                switch (position) {
                    case 0:
                        positon = 0;
                        break;
                    case 1:
                        positon = 1;
                        break;
                    case 2:
                        positon = 2;
                        break;
                    default:
                        break;
                }
            }

            // When the selection is cleared, the last chosen index is kept.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void initEvents() {
        // Read here rather than in initViews; getHttpRespose sends this value as roomid.
        roomid = getIntent().getStringExtra("roomid");
        tvTitle.setText("添加直播");
        saoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddLivePlayActivity.this, CaptureActivity.class);
                // Uses request code 0, which onActivityResult does not check; it reacts to any
                // result that comes back with RESULT_OK.
                startActivityForResult(intent, 0);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_name.getText().toString().trim().isEmpty()){
                    CommonTools.showLongToast(AddLivePlayActivity.this, "直播间标题不能为空");
                }else {
                    if (et_note.getText().toString().trim().isEmpty()){
                        CommonTools.showLongToast(AddLivePlayActivity.this, "活动描述不能为空");
                    }else {
                        // The checks run in the order title, description, account, and only the
                        // first empty field is reported before any request is made.
                        if (et_sn.getText().toString().trim().isEmpty()){
                            CommonTools.showLongToast(AddLivePlayActivity.this, "直播室账号不能为空");
                        }else {
                            getHttpRespose();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // Expects the scanner to return the decoded text under the extra key "result".
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            et_sn.setText(scanResult);
        }
    }

    /**
     * 返回事件
     */
    public void onBackBtn(View view) {
        finish();
    }


    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity and
     * runs handleMessage there. arg1 selects the branch: 0 means failure with the server text in
     * obj, and 1 means success.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    CommonTools.showLongToast(AddLivePlayActivity.this, msg.obj + "");
                    // mLoadingDialog comes from BaseActivity; dismissing it here ends the wait
                    // shown while the request runs.
                    mLoadingDialog.dismiss();
                    break;
                case 1:
                    CommonTools.showLongToast(AddLivePlayActivity.this, "添加成功");
                    finish();
                    break;
            }
        }

    };

    //添加直播
    public void getHttpRespose() {
        // Width and height are the default display's size in pixels and are sent to the server as
        // strings.
        WindowManager wmf = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wmf.getDefaultDisplay().getWidth();
        int height = wmf.getDefaultDisplay().getHeight();
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("userid", baseApplication.getUserId_2());
        params.add("roomid", roomid);
        params.add("name", et_name.getText().toString().trim() + "");
        // All three branches send the same text, which is the index itself; for example, picking
        // the third spinner item, 公开, sends opentype "2".
        if (positon == 0) {
            params.add("opentype", positon + "");
        } else if (positon == 1) {
            params.add("opentype", positon + "");
        } else {
            params.add("opentype", positon + "");
        }
        // The title is trimmed, but note and sn are sent exactly as typed.
        params.add("note", et_note.getText().toString() + "");
        params.add("sn", et_sn.getText().toString() + "");
        // playurl is sent empty and status as "0" for the newly added live.
        params.add("playurl", "");
        params.add("status", "0");
        params.add("width", "" + width);
        params.add("height", "" + height);
        GenericResponseHandler loadDataHandler = new GenericResponseHandler(AddLivePlayActivity.this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        // On success, the handler message with arg1 1 and the direct calls below
                        // both show the success toast and call finish.
                        Message message = new Message();
                        message.arg1 = 1;
                        message.obj = response.getDataContent();
                        handler.sendMessage(message);
                        CommonTools.showLongToast(AddLivePlayActivity.this, "添加成功");
                        finish();
                    }

                    @Override
                    public void onFailure(String statusCode, String info) {
                        Message message = new Message();
                        message.obj = info;
                        message.arg1 = 0;
                        handler.sendMessage(message);
                    }
                }, true);
        // The post is asynchronous: getHttpRespose returns at once, and the result arrives later
        // through the callbacks above.
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_ADDDIRECTSEEDING,
                params, loadDataHandler);
    }
}
