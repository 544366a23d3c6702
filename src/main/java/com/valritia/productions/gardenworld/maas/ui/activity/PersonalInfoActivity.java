/*
 * Shows the signed-in user's profile as a read-only form, filled from a server query sent with the
 * session id, and lets the user unlock nickname and mail, check them and post the whole profile
 * back. Both network callbacks hand their outcome to mHandler as a Message whose arg1 is 0 for
 * failure or 1 for success, so toasts and field changes happen on the main thread. The field
 * newNickname carries the submitted nickname from onConfirm to mHandler, which saves it in the
 * application object on success. Head-image and phone changes come back through onActivityResult
 * with request codes 2 and 3.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

/**
 * Every input starts disabled, and only onEdit unlocks nickname and mail, so the other values are
 * sent back as loaded.
 */
public class PersonalInfoActivity extends BaseActivity {

    private RadioButton man;
    private RadioButton women;
    private TextView tvTitle;
    private Button btnChangeNick;
    private Button btnSure;
    private EditText no;
    private EditText nickname;
    private EditText mail;
    private EditText phone;
    private EditText qq;
    private EditText name;

    private ImageView imghead;
    private DisplayImageOptions headOptions;

    private TextView tvchangephone;
    private LinearLayout layphone;

    public PersonalInfoActivity() {
        super(R.layout.activity_personalinfo);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.personaldata);
        tvTitle.getPaint().setFakeBoldText(true);

        btnChangeNick = (Button) findViewById(R.id.btnChangeNick);
        btnSure = (Button) findViewById(R.id.btnSure);
        // Each action button is sized to a third of the screen width, for example 1080 px wide
        // gives 360 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                mScreenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
        btnChangeNick.setLayoutParams(params);
        params.leftMargin = 10;
        btnSure.setLayoutParams(params);
        no = (EditText) findViewById(R.id.no);
        nickname = (EditText) findViewById(R.id.nickname);
        mail = (EditText) findViewById(R.id.mail);
        phone = (EditText) findViewById(R.id.phone);
        qq = (EditText) findViewById(R.id.qq);
        name = (EditText) findViewById(R.id.truename);
        man = (RadioButton) findViewById(R.id.sex_m);
        women = (RadioButton) findViewById(R.id.sex_w);
        imghead = (ImageView)findViewById(R.id.imgHead);
        // Disabling all inputs makes the screen read-only until the user taps edit.
        no.setEnabled(false);
        nickname.setEnabled(false);
        mail.setEnabled(false);
        phone.setEnabled(false);

        qq.setEnabled(false);

        man.setEnabled(false);
        women.setEnabled(false);
        name.setEnabled(false);
        // The user number comes from stored preferences, not from the server reply, and shows
        // empty when nothing is stored.
        SharedPreferencesUtil sUtil = new SharedPreferencesUtil(
                getApplicationContext());
        no.setText(sUtil.getValue("user_no", ""));

        // Failed loads fall back to the default head. RGB_565 uses 2 bytes per pixel instead of
        // the 4 of ARGB_8888, and power-of-two sampling shrinks large images while decoding.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.defult_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        tvchangephone = (TextView) findViewById(R.id.tvchangephone);
        layphone = (LinearLayout) findViewById(R.id.layphone);
        // Request code 3 ties this screen's result to the phone branch of onActivityResult.
        layphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, SetPhoneActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        // On success the reply's data object is read as a map keyed by upper-case field names, and
        // each value goes into its view.
        LoadDatahandler handler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Map map = (Map) response.getConcreteDataObject();
                name.setText(CommonTools.getStringByMap(map, "NAME"));
                nickname.setText(CommonTools.getStringByMap(map, "NICKNAME"));
                mail.setText(CommonTools.getStringByMap(map, "MAIL"));
                phone.setText(CommonTools.getStringByMap(map, "PHONE"));
                // An empty phone means none is bound yet, so the label offers binding instead of
                // changing.
                if (StringUtils.isEmpty(CommonTools.getStringByMap(map, "PHONE"))){
                    tvchangephone.setText(R.string.bindphone);
                }else {
                    tvchangephone.setText(R.string.changephone);
                }
                qq.setText(CommonTools.getStringByMap(map, "QQ"));


                // 0代表女 1代表男
                if ("0".equals(CommonTools.getStringByMap(map, "SEX"))) {
                    women.setChecked(true);
                } else {
                    man.setChecked(true);
                }
                // The image URL is the download prefix joined with the head-image name kept in the
                // application object. The default head shows while loading and on failure, and a
                // loaded bitmap is cropped to a circle.
                imageLoader.displayImage( PssUrlConstants.DOWNLOAD_IMG+ baseApplication.getUserHeadImg(), imghead, headOptions,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imghead.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        imghead.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        try {
                            imghead.setImageBitmap(ImageTool.transformCircle(loadedImage));
                        }catch (NullPointerException e){
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                Log.d("sun","onSuccess:map "+map);
            }

            @Override
            public void onFailure(String reason, String detail) {
                // Failures are sent through mHandler so the toast is shown from its handleMessage,
                // with arg1 0 choosing the failure branch.
                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = "获取个人信息失败！";
                mHandler.sendMessage(msg);
            }
        };
        // The profile query carries only the session id.
        RequestParams params_2 = new RequestParams();
        params_2.add("sid", BaseApplication.getSessionId());
        GenericResponseHandler reso = new GenericResponseHandler(this, handler);
        HttpClientUtil.asyncPost(PssUrlConstants.SEEION_QUERY, params_2, reso);

        //查看全景人脸
        findViewById(R.id.uface).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "id" extra holds the literal "empId", and the user id and name go in
                // separate extras.
                Intent ufaceIntent = new Intent(BaseApplication.getContext(), UFaceActivity.class);
                ufaceIntent.putExtra("id", "empId");
                ufaceIntent.putExtra("empId", baseApplication.getUserId_2());
                ufaceIntent.putExtra("childName", baseApplication.getUserName());
                startActivity(ufaceIntent);
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    /**
     * The handler is created while the activity is constructed, so it runs on the main thread.
     * Both branches lock nickname and mail again and toast msg.obj, or "错误" when it is null. Only
     * a success stores the new nickname.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == 0) {
                nickname.setEnabled(false);
                mail.setEnabled(false);
                String result = (msg.obj == null) ? "错误" : (String) msg.obj;
                CommonTools.showLongToast(PersonalInfoActivity.this, result);
            }
            // 1表示修改成功
            if (msg.arg1 == 1) {
                nickname.setEnabled(false);
                mail.setEnabled(false);
                baseApplication.setUserNickName(newNickname);
                String result = (msg.obj == null) ? "错误" : (String) msg.obj;
                CommonTools.showLongToast(PersonalInfoActivity.this, result);
            }

        }
    };

    /**
     * Only nickname and mail become editable, and a reply to onConfirm locks them again.
     */
    public void onEdit(View v) {
        nickname.setEnabled(true);
        mail.setEnabled(true);
    }

    /**
     * Set in onConfirm before the request starts and read by mHandler when the save succeeds.
     */
    private String newNickname;

    // 修改资料
    public void onConfirm(View v) {
        // A non-empty result from checkData means the nickname is invalid. It is required, and the
        // message is shown as the field error.
        if (!checkData(1, nickname.getText().toString().trim()).equals("")) {
            nickname.setError(dialogError(checkData(1, nickname.getText()
                    .toString().trim())));
            CommonTools.showShortToast(this, R.string.nicknameinformationerrorpleasefillinagain);
            return;
        }
        String mailText = mail.getText().toString();
        // Mail is optional: an empty value skips the check, but a non-empty one must match the
        // mail pattern.
        if (!StringUtils.isEmpty(mailText) && !checkData(2, mailText).equals("")) {
            mail.setError(dialogError(checkData(2, mailText)));
            return;
        }
        newNickname = nickname.getText().toString().trim();
        LoadDatahandler handler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = "修改成功";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String reason, String detail) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = "错误，修改个人信息失败";
                mHandler.sendMessage(msg);
            }
        };
        // The whole profile is sent, not only the edited fields, and the image parameter is always
        // empty.
        RequestParams params_2 = new RequestParams();
        params_2.add("sid", BaseApplication.getSessionId());
        params_2.add("name", name.getText().toString().trim());
        params_2.add("nickname", newNickname);
        // Sex is encoded the same way the query reply uses it, 1 for male and 0 for female.
        if (man.isChecked()) {
            params_2.add("sex", "1");
        } else if (women.isChecked()) {
            params_2.add("sex", "0");
        } else {
            CommonTools.showShortToast(this, R.string.erroringenderselectionpleasecheckthedata);
        }
        params_2.add("qq", qq.getText().toString().trim());
        params_2.add("mail", (StringUtils.isEmpty(mail.getText().toString()) ? "" : mail.getText().toString()));
        params_2.add("img", "");
        GenericResponseHandler reso = new GenericResponseHandler(this,
                handler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.SEEION_SET, params_2, reso);
    }

    /**
     * 检查合法性 1:昵称 2:邮件 3:电话
     */
    public String checkData(int type, String content) {
        // An empty tip means the content is valid, and an unknown type also gives an empty string.
        String tip = "";
        switch (type) {
            case 1:
                if (!StringUtils.isEmpty(content)) {
                    // The whole nickname must be one or more characters outside the listed ASCII
                    // and full-width punctuation. For example, "Tom1" passes, while "Tom_1" fails
                    // because the underscore is listed.
                    String regEx_nickname = "[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+";
                    if (!content.matches(regEx_nickname)) {
                        tip = "非法字符！";
                    }
                } else {
                    tip = "不能为空";
                }
                break;
            case 2:
                if (!StringUtils.isEmpty(content)) {
                    String regEx_mail = "^([a-z0-9A-Z_]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    if (!content.matches(regEx_mail)) {
                        tip = "邮箱格式不正确user@mail.example";
                    }
                } else {
                    tip = "不能为空！";
                }
                break;
            case 3:
                // Eleven digits, starting with 13, with 15 not followed by 4, or with 18 followed
                // by 0 or 5 to 9. For example, "13812345678" passes and "15412345678" fails.
                String regEx_phone = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
                if (!content.matches(regEx_phone)) {
                    tip = "请输入正确的手机号";
                }
                break;
        }
        return tip;
    }

    /**
     * Wraps the whole tip in a span colored with R.color.black, for use as an EditText error
     * message.
     */
    public SpannableStringBuilder dialogError(String tip) {
        // 设置样式
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(getResources().getColor(R.color.black));
        // 设置内容
        SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
        // 填入样式
        ssb.setSpan(fcsRed, 0, tip.length(), 0);

        return ssb;
    }

    /**
     * The activity is closed through AppManager rather than by finishing it here.
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    /**
     * 设置头像
     *
     * @param v
     */
    public void setMyselfHead(View v) {

        // Request code 2 routes the chosen image to the matching branch of onActivityResult.
        Intent intent = new Intent(this, AddHeadImgActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The picked file is decoded with 500 by 500 as the requested size and shown
                    // as a circle. It only changes what this screen shows, since onConfirm sends
                    // an empty image.
                    String picPath = data.getStringExtra("selectImgPath");
                    Bitmap bitmap = ImageTool.decodeSampledBitmapFromResource(picPath, 500, 500);
                    imghead.setImageBitmap(ImageTool.transformCircle(bitmap));
                    break;

            }
            if (requestCode == 3) {
                if (resultCode == Activity.RESULT_OK) {
                    // Once a phone comes back, the label switches to the change wording, as it
                    // does when the query returns a phone.
                    phone.setText(data.getStringExtra("phone"));
                    tvchangephone.setText(R.string.changephone);
                }
            }
        }
    }
}
