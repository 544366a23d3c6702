/*
 * Loads the course grid from a webservice query on a worker thread and shows it through
 * SearchClassificationAdapter. getData builds a SqlQuery on lesson_course for id, name and img,
 * sends it with "607", and posts either the reply (what 1) or the error message (what 2) to
 * handler. handler parses the reply into datas and gives it to the adapter. Item clicks read the
 * id from datas at the tapped position. The onScreen* methods let a host drive the lifecycle.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.FindTranslationEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.SearchClassificationAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类查找课程：课程（lesson_course）的宫格，点一门打开它的分类（FindTranslationaActivity）。
 * 嵌在 MobileWatchActivity 的第二页，由它通过 onScreen* 调用生命周期。
 */
public class SearchClassificationActivity extends BaseActivity {

    private GridView gridview;
    private SearchClassificationAdapter adapter;
    /**
     * Item clicks read this field. handler therefore assigns the new list here before passing it
     * to the adapter, so positions match what the grid shows.
     */
    private List<FindTranslationEntity> datas = new ArrayList<FindTranslationEntity>();

    public SearchClassificationActivity() {
        super(R.layout.activity_searchclassification);
    }

    /**
     * Each onScreen* method only calls the matching lifecycle method, so the host has to call them
     * in lifecycle order.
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

    @Override
    protected void initViews() {
        gridview = (GridView) findViewById(R.id.gridview);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The adapter receives the full screen width in pixels.
        adapter = new SearchClassificationAdapter(this, datas, metrics.widthPixels);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchClassificationActivity.this, FindTranslationaActivity.class);
                intent.putExtra("id", datas.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initEvents() {
        getData();
    }

    /**
     * Built on the main thread, so the grid update and the toast run there, not on the worker
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null or empty reply keeps the current list. On what 2 the message text is
                // ignored and a fixed toast is shown.
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    datas = JSONArray.parseArray((String) msg.obj, FindTranslationEntity.class);
                    adapter.setDatas(datas);
                }
            } else if (msg.what == 2) {
                CommonTools.showLongToast(SearchClassificationActivity.this, StringUtils.getText(SearchClassificationActivity.this, R.string.requestwasaborted));
            }
        }
    };

    private void getData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    SqlQuery query = new SqlQuery();
                    query.setTable("lesson_course");
                    query.setPager(1, 0);
                    query.addCond(null);
                    query.addOrder(null);
                    query.addColumn("id,name,img");
                    WebserviceResponse res = Webservice.request("607", query.toJsonString());
                    // The handler casts this object to String.
                    handler.obtainMessage(1, res.getConcreteOtherDataObject()).sendToTarget();
                } catch (Exception e) {
                    // Any exception, whether from building the query or from the request, becomes
                    // what 2.
                    handler.obtainMessage(2, e.getMessage()).sendToTarget();
                }
            }
        }.start();
    }
}
