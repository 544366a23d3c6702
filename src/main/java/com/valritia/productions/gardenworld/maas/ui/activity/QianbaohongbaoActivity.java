/*
 * Lets the user send a red packet to the contact whose appnum arrives in the launching intent. The
 * amount field is mirrored live into a preview label. The confirm button validates the amount and
 * then reveals the payment password panel. Finishing the password posts the session id, appnum,
 * amount, password and note to the server. The network callbacks only build Messages, and the
 * activity's handler resets the panel, closes the loading dialog and shows the outcome.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.valritia.productions.gardenworld.maas.ui.paypwd.OnPasswordInputFinish;
import com.valritia.productions.gardenworld.maas.ui.paypwd.PasswordView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

/*
联系人红包界面的发放
 */
public class QianbaohongbaoActivity extends BaseActivity {
    private EditText money;
    private TextView tvmoney,tvTitle;
    private Button yes;
    private EditText note;
    /**
     * Read from the "appnum" intent extra in initView and sent unchanged as the "appnum"
     * parameter; stays null if the extra is missing.
     */
    private String appnum;
    /**
     * Shown by the confirm button only after the amount passes validation. Hidden when either text
     * field is tapped, when cancel is pressed, or when any server reply arrives.
     */
    private PasswordView pwdView;
    public QianbaohongbaoActivity() {
        // The layout id is handed to BaseActivity, which presumably inflates it before initViews
        // runs.
        super(R.layout.activity_qianbaohongbao);
    }

    @Override
    protected void initViews() {
        // Order matters: initView dereferences every field that findViewById assigns, so swapping
        // these calls would throw NullPointerException.
        findViewById();
        initView();
    }
    /**
     * No-argument overload that sits beside Activity's findViewById(int) and fills the view fields
     * from the layout.
     */
    protected void findViewById(){
        tvmoney= (TextView) findViewById(R.id.tvmoney);
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        money= (EditText) findViewById(R.id.money);
        note= (EditText) findViewById(R.id.note);
        yes= (Button) findViewById(R.id.yes);
        pwdView= (PasswordView) findViewById(R.id.pwd_view);
    }
    protected void initView(){
        tvTitle.setText("发红包");
        appnum=getIntent().getStringExtra("appnum");
        // Tapping either input hides the password panel, so the amount or note can be edited
        // without the panel open.
        money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdView.setVisibility(View.GONE);
            }
        });
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdView.setVisibility(View.GONE);
            }
        });

        // Input completion is what sends the request: the loading dialog opens first and is only
        // closed by the handler once a reply comes back.
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                showLoadingDialog();
                getHr();
            }
        });
         // Clearing the entered digits on cancel makes the next reveal start from an empty
         // password.
         pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 pwdView.setVisibility(View.GONE);
                 pwdView.clean();
             }
         });

        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                  // Copies the raw text with a yuan prefix and no formatting, so typing "12.5"
                  // shows "￥12.5", while clearing the field shows "￥0.00".
                  if(s.toString()==null||s.toString().isEmpty()){
                      tvmoney.setText("￥0.00");
                  }else {
                      tvmoney.setText("￥"+s);
                  }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: empty text, then unparsable text, then a non-positive
                // value, and each gives a toast and stops. For example "abc" fails parsing, "0"
                // and "-3" fail the sign check, and "0.01" reaches the password panel.
                if(money.getText().toString().isEmpty()||money.getText().toString()==null){
                    CommonTools.showLongToast(QianbaohongbaoActivity.this,"请输入金额！");
                }else {
                    Float fl;
                    try {
                        fl= Float.valueOf(money.getText().toString()) ;
                    } catch (NumberFormatException e) {
                        CommonTools.showLongToast(QianbaohongbaoActivity.this,"请输入金额！");
                        return;
                    }
                    if (fl<=0) {
                        CommonTools.showLongToast(QianbaohongbaoActivity.this, "不得小于0元！");
                    }else{
                        // The soft keyboard tied to the amount field is closed before the password
                        // panel is made visible.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(money.getWindowToken(), 0);
                        pwdView.getCancelImageView();
                        pwdView.setVisibility(View.VISIBLE);
                            }

                }
            }
        });

    }

    @Override
    protected void initEvents() {

    }
    public  void onBackBtn(View v){
        finish();
    }
    /**
     * Created during construction on the main thread, so messages from the network callbacks run
     * there. arg1 is 1 for success with the response data in obj, and 2 for failure with the error
     * message in obj.
     */
    public Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every reply, success or failure: it hides the panel, wipes the password and
            // closes the dialog before choosing a toast.
            pwdView.setVisibility(View.GONE);
            pwdView.clean();
            dismissLoadingDialog();
           if(msg.arg1==1){
               // Only the exact data string "0" counts as failure. "1", any other text and a null
               // obj all show the success toast.
               if("0".equals(msg.obj)){
                   CommonTools.showLongToast(QianbaohongbaoActivity.this,"发送失败");
               }else{
                   CommonTools.showLongToast(QianbaohongbaoActivity.this,"发送成功");
               }
           }
            if(msg.arg1==2){
                CommonTools.showLongToast(QianbaohongbaoActivity.this,""+msg.obj.toString());
            }
        }
    };
    public  void getHr(){
        getHttpResponse();
    }
    /**
     * Amount and password are read when this runs, which is right after password entry finishes,
     * so they reflect the final input.
     */
    public  void getHttpResponse(){
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("appnum", appnum);
        params.add("amt", money.getText().toString());
        params.add("password", pwdView.getStrPassword());
        // A blank note is replaced with a fixed default greeting before sending.
        if(note.getText().toString().isEmpty()||note.getText().toString()==null) {
            params.add("note", "恭喜发财，万事如意！");
        }else {
            params.add("note", note.getText().toString());
        }
        // The callbacks touch no views and only forward the result to handler, using arg1 to tell
        // success from failure.
        GenericResponseHandler responseHandler = new GenericResponseHandler(QianbaohongbaoActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse rs) {
                Message msg = new Message();
                msg.obj=rs.getDataContent();
                msg.arg1=1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message msg = new Message();
                msg.obj=errorMsg;
                msg.arg1 = 2;
                handler.sendMessage(msg);
               errorMsg.toString();
            }
        });
        // Asynchronous: it returns at once, and the reply arrives later through responseHandler.
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOFAHONGBAO, params, responseHandler);
        }
}
