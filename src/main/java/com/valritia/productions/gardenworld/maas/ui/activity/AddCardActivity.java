/*
 * Lets the user add a card number for an owner passed in the intent extra `owner`. Pressing the
 * button builds a record with the creation time, state and type "0", card type "card" and status
 * New. The record is saved through `Webservice.SaveData` on a new background thread. The result
 * comes back through `handler`: `what` 1 shows success and closes, and anything else asks the user
 * to retry.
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
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddCardActivity extends BaseActivity {
    /**
     * `SimpleDateFormat` is not thread-safe, so its use on background threads is wrapped in
     * `synchronized`.
     */
    private SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView tvTitle;
    private Button button;
    private EditText et;
    public AddCardActivity() {
        super(R.layout.activity_addcard_layout);
    }
    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        button=(Button) findViewById(R.id.button);
        et=(EditText) findViewById(R.id.et);
    }
    @Override
    protected void initEvents() {
        tvTitle.setText("添加卡号");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is passed as-is with no empty check, and `owner` is null if the
                // extra is absent.
                saveCard(getIntent().getStringExtra("owner"),et.getText().toString());
            }
        });
    }
    public void onBackBtn(View v) {
        finish();
    }


    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // On failure, `what` is 2 and `obj` holds the exception message, which is not
            // displayed.
            if(msg.what==1){
                CommonTools.showLongToast(AddCardActivity.this, "添加成功");
                finish();
            }else{
                CommonTools.showLongToast(AddCardActivity.this, "请重试");
            }
        }
    };
    private void saveCard(final String owner,final String cardid){
        // Each click starts its own thread, keeping the network save off the main thread.
        Thread t=new Thread(){
            @Override
            public void run() {
                super.run();
                BindItem item=new BindItem();
                synchronized (sf) {
                    item.put("createtime", sf.format(new Date()));
                }
                item.put("state", "0");
                item.put("type", "0");
                item.put("cardtype", "card");
                item.put("owner", owner);
                item.put("cardid", cardid);
                item.setStatus(StatusType.New);
                try {
                        // Any exception from the save, or before the message is sent, is turned
                        // into a `what` 2 message.
                        Webservice.SaveData("pub_card_his", item);
                        Message msg=new Message();
                        msg.what=1;
                        // `handler` was created on the main thread, so the toast and `finish()`
                        // run there.
                        handler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg=new Message();
                    msg.what=2;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        };
        t.start();
    }

}
