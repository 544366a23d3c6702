/*
 * Shows the course categories in a grid for the course named by the "id" extra, and opens
 * CourseListActivity for the category the user taps. initViews creates the adapter using the
 * screen width, wires the click listener and starts getData. getData builds a query on the
 * lesson_cate table, sends it with request code "607" on a background thread and posts the result
 * to handler. The handler parses the JSON into entities and pushes them to the adapter, or shows
 * an aborted-request toast on code 2. The onScreen methods forward to lifecycle overrides that
 * only call super.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.FindTranslationEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.FindTranlationAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class FindTranslationaActivity extends BaseActivity {

    private GridView gridview;

    private TextView tvTitle;
    private List<FindTranslationEntity> datas = new ArrayList<>();
    private FindTranlationAdapter adapter;
    public FindTranslationaActivity() {
        super(R.layout.fragment_findtranslation_layout);
    }

    /**
     * Each public onScreen method calls the matching protected lifecycle method directly, so other
     * code can drive these callbacks.
     */
    public void onScreenRsume() {
        onResume();
    }

    public void onScreenOnPause() {
        onPause();
    }

    public void onScreenonDestroy() {
        onDestroy();
    }

    public void onScreenonStart() {
        onStart();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void initViews() {
        gridview = (GridView) findViewById(R.id.gridview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("课程分类");

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The adapter receives the full width of the default display in pixels.
        adapter = new FindTranlationAdapter(this,datas,outMetrics.widthPixels);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(FindTranslationaActivity.this,CourseListActivity.class);
                // CourseListActivity reads the tapped category's id as "cate_id".
                intent.putExtra("cate_id",datas.get(i).getId());
                startActivity(intent);
            }
        });

        // The "id" extra is the course id used to filter the categories.
        getData(getIntent().getStringExtra("id"));
    }

    @Override
    protected void initEvents() {

    }

    private void getData(final String course_id){
        new Thread(){
            public void run() {
                super.run();
                try {


                    SqlQuery sqlQuery = new SqlQuery();

                    sqlQuery.setTable("lesson_cate");

                    sqlQuery.setPager(1, 0);

                    SqlConds cond = new SqlConds();
                    // Limits rows to the given course_id. A missing extra still adds the condition
                    // with a null value.
                    cond.add("course_id",course_id);

                    sqlQuery.addCond(cond);
                    sqlQuery.addOrder(null);
                    // Only id, name and img are requested, and FindTranslationEntity is parsed
                    // from these.
                    sqlQuery.addColumn("id,name,img");



                    // The query is serialised to JSON and sent with request code "607". The
                    // response's other-data payload becomes the message object.
                    WebserviceResponse ws = Webservice.request("607", sqlQuery.toJsonString());

                    Message msg = new Message();

                    msg.what = 1;
                    msg.obj = ws.getConcreteOtherDataObject();
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            };
        }.start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null or empty payload leaves the current grid unchanged.
                if (!StringUtils.isEmpty((String)msg.obj)) {
                    // Reassigning datas keeps click positions aligned with the list just given to
                    // the adapter.
                    datas = JSONArray.parseArray((String)msg.obj,FindTranslationEntity.class);
                    adapter.setDatas(datas);
                }
            } else if (msg.what == 2) {
                CommonTools.showLongToast(FindTranslationaActivity.this,
                        StringUtils.getText(FindTranslationaActivity.this, R.string.requestwasaborted));
            }
        };
    };

}
