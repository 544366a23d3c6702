/*
 * Lists the cards recorded for an owner id passed in the intent and offers a button to add
 * another. initEvents sets the title from the "name" extra, then starts getCardRecords on a
 * background thread. That thread queries "pub_card" rows whose owner matches the id and posts
 * either the JSON text or the error message to `handler`. The handler fills the adapter on code 1
 * and shows a toast on code 2. The add button opens AddCardActivity with the same id as its
 * "owner" extra.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.RecordActivityEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity {
    private ListView listview;
    private CommonAdapter<RecordActivityEntity> adapter;
    private List<RecordActivityEntity> datas = new ArrayList<>();

    private TextView textview;
    private TextView tvTitle;

    public RecordActivity() {
        super(R.layout.activity_record_layout);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);
        textview = (TextView) findViewById(R.id.textview);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(getIntent().getStringExtra("name") + "开卡记录");
        // The query starts before `adapter` is assigned on the next line; the result reaches the
        // adapter only through `handler`.
        getCardRecords(getIntent().getStringExtra("id"));
        adapter = new CommonAdapter<RecordActivityEntity>(this, datas, R.layout.item_record_layout) {
            @Override
            public void convert(ViewHolder helper, RecordActivityEntity item) {
                helper.setText(R.id.textview, item.getCardid());
            }
        };
        listview.setAdapter(adapter);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordActivity.this, AddCardActivity.class);
                // The "owner" extra is the same id used as the query condition in getCardRecords.
                intent.putExtra("owner", getIntent().getStringExtra("id"));
                startActivity(intent);

            }
        });
    }

    public void onBackBtn(View view) {
        finish();
    }


    /**
     * The remote query runs on a new thread, and its outcome returns to the UI only as a Message,
     * never by touching views directly.
     */
    private void getCardRecords(final String id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SqlConds sqlConds = new SqlConds();
                sqlConds.add("owner", id);
                try {
                    BindList bindList = Webservice.RetrieveBindList("pub_card", sqlConds);
                    Message message = new Message();
                    // Code 1 carries the result as a JSON string; code 2 below carries the
                    // exception message.
                    message.what = 1;
                    message.obj = bindList.toJsonString();
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created during field initialisation with no looper argument, so it handles messages on the
     * looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String bjson = (String) msg.obj;
                    // An empty or null result is skipped, so the list keeps whatever it showed
                    // before.
                    if (!StringUtils.isEmpty(bjson)) {
                        // The parsed list replaces `datas` and the adapter's contents.
                        datas = JSONArray.parseArray(bjson, RecordActivityEntity.class);
                        adapter.initDatas(datas);
                    }
                    break;
                case 2:
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than failing the cast.
                    Toast.makeText(RecordActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
}
