/*
 * Second step of adding a live: it takes the title, description, time and visibility passed from
 * AddLiveFirstActivity and asks for a device account, typed or scanned through CaptureActivity. It
 * then runs three requests in a fixed chain. createRoom posts a new room, and its success message
 * makes handler call getPhoneOnlineRoomList. That call fills datas on success and sends the
 * message that takes the first room's id and calls addLiveToRoom. addLiveToRoom posts the live to
 * STREAMING_ADDDIRECTSEEDING and, on success, closes both this screen and the first step. Each
 * step starts only after the previous step's success arrives through handler, and a failure of
 * createRoom or addLiveToRoom ends the chain with a toast of the server text.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.entity.PhoneOnlineRoom;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.zxing.activity.CaptureActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AddLiveSecondActivity extends BaseActivity {
    private TextView tvTitle;
    private EditText et_sn;
    private ImageView saoma;
    private Spinner spinner;
    /**
     * name, note, time and type are copied from the intent extras once, in initViews, and do not
     * change for the life of this screen.
     */
    private String name;
    private String note;
    private String time;
    private String type;
    private TextView add;
    /**
     * Set only in handler case 3, from the first room in datas, just before addLiveToRoom reads
     * it.
     */
    private String roomid;
    /**
     * Replaced with a new list on each successful room-list load, and null until the first one.
     */
    private List<PhoneOnlineRoom> datas;

    public AddLiveSecondActivity() {
        super(R.layout.activity_addlivesecond);
    }

    @Override
    protected void initViews() {
        et_sn = (EditText)findViewById(R.id.et_sn);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        add = (TextView)findViewById(R.id.add);
        saoma = (ImageView)findViewById(R.id.saoma);
        spinner = (Spinner)findViewById(R.id.spinner);
        name=getIntent().getStringExtra("name");
        note=getIntent().getStringExtra("note");
        time=getIntent().getStringExtra("time");
        type=getIntent().getStringExtra("type");
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("添加直播");
        saoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddLiveSecondActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is the only field checked here, because the title and description
                // were checked in the first step.
                if (et_sn.getText().toString().trim().isEmpty()){
                    CommonTools.showLongToast(AddLiveSecondActivity.this, "直播室账号不能为空");
                }else {
                    // Starts the chain, so each press of add creates a new room.
                    createRoom();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // Expects the scanner to return the decoded text under the extra key "result"; the
            // request code is not checked.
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
     * arg1 codes: 0 is a failure with the server info in obj, 1 is success of the room create
     * request, 2 is success of adding the live (nothing more to do), 3 means the room list has been
     * loaded into datas.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    // Reports a failure from createRoom or addLiveToRoom; the room-list request
                    // shows its own failures directly and never sends code 0.
                    Log.e("qqqqqqqqqqqq", "gggggggggg" + msg.obj);
                    CommonTools.showLongToast(AddLiveSecondActivity.this, msg.obj + "");
                    mLoadingDialog.dismiss();
                    break;
                case 1:
                    Log.e("ggggggggggg", "gggggggggg" + msg.obj);
                    // The room list is requested only after the room has been created, so the list
                    // is fetched after the new room exists. The toast here refers to the room
                    // alone, since the live has not been added yet.
                    getPhoneOnlineRoomList();
                    CommonTools.showLongToast(AddLiveSecondActivity.this, "添加成功");
                    break;
                case 3:
                    Log.e("ddddddddddddd", "ddddddddd"+datas.get(0).getId());
                    // Uses the first room the server returns as the target for the live.
                    roomid = datas.get(0).getId();
                    addLiveToRoom();
                    break;
            }
        }

    };
    /**
     * Posts the room with the user id, the title from the first step, the ids and names from
     * BaseApplication, and the user's head image. The path is built from BASEURL rather than taken
     * from a PssUrlConstants entry.
     */
    public void createRoom() {
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("id", baseApplication.getUserId_2());
        params.add("name", name);
        params.add("nkId", BaseApplication.getOuId());
        params.add("nkName", BaseApplication.getNkName());
        // gcId and gcName come from the current grade class; appending "" turns a null value into
        // the text "null".
        params.add("gcId", BaseApplication.getInstance().getGradeClass().getGcId() + "");
        params.add("gcName", baseApplication.getGradeClass().getGcName() + "");
        params.add("img", baseApplication.getUserHeadImg());
        GenericResponseHandler loadDataHandler = new GenericResponseHandler(AddLiveSecondActivity.this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        Message message = new Message();
                        message.arg1 = 1;
                        message.obj = response.getDataContent();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String statusCode, String info) {
                        Message message = new Message();
                        message.obj = info;
                        message.arg1 = 0;
                        handler.sendMessage(message);
                    }
                }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.BASEURL + "/rest/phoneonline/add/room",
                params, loadDataHandler);
    }

    //直播馆信息
    public void getPhoneOnlineRoomList() {
        List<GradeClassItem> listGradeClass = baseApplication.getGradeClassList();
        // With no grade classes, the method returns before any request, so the chain stops and
        // addLiveToRoom is never called.
        if (listGradeClass == null || listGradeClass.size() == 0) {
            return;
        }
        String classId = "";
        // Joins the class ids with commas, so ids A then B give "A,B".
        for (GradeClassItem item : listGradeClass) {
            if (classId == "") {
                classId = item.getGcId();
            } else {
                classId += "," + item.getGcId();
            }
        }
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("nkid", BaseApplication.getOuId());
        // gcids is set to the current grade class's id alone.
        params.add("gcids", BaseApplication.getInstance().getGradeClass().getGcId());
        GenericResponseHandler loadDataHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        // The response body is parsed as a JSON array of PhoneOnlineRoom. datas is
                        // replaced rather than appended to, so rooms from earlier loads do not
                        // remain.
                        List<PhoneOnlineRoom> arr = JSON.parseArray(response.getDataContent(), PhoneOnlineRoom.class);
                        datas = new ArrayList<PhoneOnlineRoom>();
                        datas.addAll(arr);
                        Message message = new Message();
                        message.arg1 = 3;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String errorNo, String jsonData) {
                        // A failure whose text equals the informationnotfound string shows the
                        // mostloaded message, and any other text shows pleasetryagain. Neither
                        // branch sends a handler message, so the chain ends here.
                        if (jsonData.equals(StringUtils.getText(AddLiveSecondActivity.this, R.string.informationnotfound))) {
                            CommonTools.showShortToast(AddLiveSecondActivity.this, R.string.mostloaded);
                        } else {
                            CommonTools.showShortToast(AddLiveSecondActivity.this, R.string.pleasetryagain);
                        }
                    }
                }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.PHONEONLINE_PHONEONLINEROOMLIST,
                params, loadDataHandler);
    }
    //添加直播
    public void addLiveToRoom() {
        WindowManager wmf = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels from the default display, sent as strings.
        int width = wmf.getDefaultDisplay().getWidth();
        int height = wmf.getDefaultDisplay().getHeight();
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("userid", baseApplication.getUserId_2());
        params.add("roomid",roomid);
        params.add("name", name);
        // Only the label 班级开放 maps to opentype "0"; every other value sends "1".
        if (type.equals("班级开放")) {
            params.add("opentype", "0");
        }else {
            params.add("opentype", "1");
        }
        // Appending "" means a missing note extra is sent as the text "null".
        params.add("note", note+"");
        params.add("sn", et_sn.getText().toString()+"");
        // playurl is sent empty and status as "0", the same values AddLivePlayActivity sends for a
        // new live.
        params.add("playurl", "");
        params.add("status", "0");
        params.add("width", "" + width);
        params.add("height", "" + height);
        GenericResponseHandler loadDataHandler = new GenericResponseHandler(AddLiveSecondActivity.this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        Message message = new Message();
                        // Code 2 has no branch in handler, so all follow-up work for this success
                        // is done right here.
                        message.arg1 = 2;
                        message.obj = response.getDataContent();
                        handler.sendMessage(message);
                        CommonTools.showLongToast(AddLiveSecondActivity.this, "添加成功");
                        // Uses the static reference AddLiveFirstActivity sets in initViews, so
                        // both steps close together once the live is added. It is null once that
                        // screen has been destroyed.
                        if (AddLiveFirstActivity.addLiveFirstActivity != null) {
                            AddLiveFirstActivity.addLiveFirstActivity.finish();
                        }
                        // Closes this screen after the first step, so the user returns to whatever
                        // was open before both of them.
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
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_ADDDIRECTSEEDING,
                params, loadDataHandler);
    }
}
