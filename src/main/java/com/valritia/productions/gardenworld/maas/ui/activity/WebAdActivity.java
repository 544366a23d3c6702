/*
 * Form for publishing a website promotion: the user enters a title and a web address, and the
 * button saves one record to the "pub_show" table through Webservice. The click handler checks
 * both fields and computes a start date of today and an end date three days later. updAtt then
 * saves on a new thread and posts the outcome to a main-thread Handler, which shows a toast and,
 * on success, closes the screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * [网站宣传]<br/>
 */
public class WebAdActivity extends BaseActivity {

    private Button btnOk;
    private EditText etContent;
    private EditText ettitle;
    /**
     * Message 1 means saved, so the screen closes; message 2 means failure, so only a toast is
     * shown and the form stays open. msg.obj is not read.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CommonTools.showShortToast(WebAdActivity.this, R.string.releasesuccess);
                finish();

            } else if (msg.what == 2) {
                CommonTools.showShortToast(WebAdActivity.this, R.string.publishfailure);
            }
        }
    };

    public WebAdActivity() {
        super(R.layout.activity_webad);
    }

    // onBackBtn
    public void onBackBtn(View v) {
        finish();
    }


    @Override
    protected void initViews() {
        ettitle = (EditText) findViewById(R.id.ettitle);
        etContent = (EditText) findViewById(R.id.etContent);
        btnOk = (Button) findViewById(R.id.btnOk);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The header title comes from a string resource shared through the common layout's
        // tvTitle.
        tvTitle.setText(R.string.publishwebads);
    }

    @Override
    protected void initEvents() {
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The address is checked before the title, so an empty address is reported first
                // even when both fields are empty.
                String data = etContent.getText().toString();
                if (StringUtils.isEmpty(data)) {
                    CommonTools.showShortToast(WebAdActivity.this, R.string.pleaseentertheaddress);
                    return;
                }

                String dw = ettitle.getText().toString();
                if (StringUtils.isEmpty(dw)) {

                    CommonTools.showShortToast(WebAdActivity.this, R.string.pleaseenterthetitle);
                    return;
                }

                // Both dates use year-month-day with no time, in the device time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String startDate = sdf.format(new Date());

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // 设置天数为3天后
                calendar.add(Calendar.DAY_OF_MONTH, 3);
                String endDate = sdf.format(calendar.getTime());

                updAtt(startDate, endDate);

            }
        });
    }

    /**
     * 保存网站宣传记录
     */
    public void updAtt(final String bgdate, final String enddate) {
        // Runs off the main thread because network calls there throw NetworkOnMainThreadException;
        // the result returns through handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // content is always empty; the address itself goes into "file".
                String content = "";
                BindList bundleList = new BindList();

                BindItem item = new BindItem();
                item.put("bgdate", bgdate);
                item.put("content", content);
                item.put("client", "att");
                // A new random id for each press, so pressing twice after a failure creates
                // separate records.
                item.put("id", UUID.randomUUID().toString());
                item.put("filetype", "weburl");
                item.put("title", ettitle.getText().toString());
                String webad = etContent.getText().toString();
                if (webad.indexOf("http://") != -1 || webad.indexOf("https://") != -1) {
                    item.put("file", webad);
                } else {
                    item.put("file", "http://" + webad);
                }
                item.put("isused", 1);
                item.put("enddate", enddate);

                item.put("type", 1);
                item.put("no", 1);
                item.setStatus(StatusType.New);
                bundleList.add(item);
                try {
                    // Any exception from SaveData, or thrown before the message is sent, is
                    // reported as message 2.
                    Webservice.SaveData("pub_show", "", bundleList);
                    // 发送信息给主线程
                    Message msg = new Message();
                    msg.what = 1;

                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
