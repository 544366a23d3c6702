/*
 * Shows the lessons of the category named by the cate_id intent extra, filters them by name as the
 * user types, and opens a video player for a tapped lesson. initEvents sets up the filter and the
 * adapter, then calls getData, which queries the server on a plain thread. That thread passes the
 * result, or the error text, to handler as a Message. Running on the main thread, handler parses
 * the JSON into datas and hands it to the adapter.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CourseListEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends BaseActivity {

    private TextView tvTitle;
    private String cateId;
    private CommonAdapter<CourseListEntity> adapter;
    /**
     * The full, unfiltered list that the search filter reads from. handler replaces it with each
     * newly parsed list, so filtering always works on the latest load.
     */
    private List<CourseListEntity> datas = new ArrayList<>();
    private EditText sourch;
    private ListView listview;
    public CourseListActivity() {
        super(R.layout.activity_courselist_layout);
    }

    @Override
    protected void initViews() {
        sourch = (EditText) findViewById(R.id.sourch);
        listview = (ListView) findViewById(R.id.listview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("课程列表");

        // getStringExtra returns null when the extra is absent; the value goes unchanged into the
        // query condition in getData.
        cateId = getIntent().getStringExtra("cate_id");

        sourch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is a case-sensitive substring match on the name and builds a new list,
                // so datas stays whole. For example, typing art keeps a lesson named Smart start
                // but not one named Art. Clearing the box hands the full datas back.
                if (!StringUtils.isEmpty(s.toString())) {

                    List<CourseListEntity> new_ = new ArrayList<CourseListEntity>();
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getName().contains(s.toString())) {
                            new_.add(datas.get(i));
                        }
                    }
                    adapter.initDatas(new_);
                } else {
                    adapter.initDatas(datas);
                }

            }
        });
        adapter = new CommonAdapter<CourseListEntity>(this, datas, R.layout.item_courselist_layout) {
            @Override
            public void convert(ViewHolder holder, CourseListEntity entity) {
                LinearLayout row = holder.getView(R.id.ll);
                ImageView iv_img = holder.getView(R.id.iv_img);
                // Picasso loads DOWNLOAD_IMG plus the lesson's img into the row, showing plain
                // white while loading and on error.
                Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG + entity.getImg())
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .into(iv_img);
                holder.setText(R.id.tv_name, entity.getName());
                // The second text line shows the category name, not a note.
                holder.setText(R.id.tv_note, entity.getCate_name());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player receives the url of the lesson bound to this row as its data
                        // URI, plus an mp4 extension extra and the view action.
                        Intent video = PlayerActivity.newIntent(CourseListActivity.this)
                                .setData(Uri.parse(entity.getUrl()))
                                .putExtra("extension", "mp4")
                                .setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(video);
                    }
                });
            }
        };
        listview.setAdapter(adapter);

        getData();
    }

    /**
     * Runs the query off the main thread and reports back only through handler. It sends what 1
     * with the server's data string on success, and what 2 with the exception message on any
     * failure, including one thrown while reading ret.
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    SqlQuery query = new SqlQuery();
                    query.setTable("lesson_main");
                    query.setPager(1, 0);
                    SqlConds cond1 = new SqlConds();
                    cond1.add("cate_id", "=", cateId, null);
                    query.addCond(cond1);
                    query.addOrder(null);
                    query.addColumn("id,name,url,teacherguide,img,cate_name");
                    WebserviceResponse ret = Webservice.request("607", query.toJsonString());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ret.getConcreteOtherDataObject();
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

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper, and handleMessage may touch the adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The cast requires msg.obj to be a String; an empty result keeps the current
                // list.
                String cont = (String) msg.obj;
                Log.d("tag", cont);
                if (!StringUtils.isEmpty(cont)) {
                    datas = JSONArray.parseArray(cont, CourseListEntity.class);
                    adapter.initDatas(datas);
                }
            } else if (msg.what == 2)
                CommonTools.showShortToast(CourseListActivity.this, R.string.requestwasaborted);
        }
    };

    /**
     * Public View method in the form android:onClick needs; it closes the screen.
     */
    public void onBackBtn(View view) {
        finish();
    }
}
