/*
 * Shows a grid of lesson categories for one course and opens that category's lesson list when a
 * cell is tapped. initViews builds the grid around the shared datas list and then calls getData,
 * which queries the lesson_cate table on a worker thread for rows whose course_id equals the "id"
 * extra. The worker reports back through handler: what 1 carries JSON array text that replaces
 * datas and refreshes the adapter, and what 2 signals a failure and shows a toast. The click
 * listener reads datas at tap time, so it indexes the list the adapter was last given.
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

/**
 * 功能：教案备課--课程分类
 */
public class LessonPreManagerCateActivity extends BaseActivity {
    private TextView tvTitle;
    private GridView gridview;
    /**
     * Starts empty so the adapter has a list before any reply arrives; handler later swaps in a
     * new list object instead of filling this one.
     */
    private List<FindTranslationEntity> datas = new ArrayList<>();
    private FindTranlationAdapter adapter;

    public LessonPreManagerCateActivity() {
        super(R.layout.activity_lessonpremanagercate_layout);
    }

    /**
     * Created along with the activity, so it binds to that thread's Looper and handleMessage runs
     * there, which lets it update views that the worker thread must not touch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null or empty payload leaves the current grid unchanged; otherwise the text
                // must be a JSON array of category objects.
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    datas = JSONArray.parseArray((String) msg.obj, FindTranslationEntity.class);
                    adapter.setDatas(datas);
                }
            } else if (msg.what == 2) {
                // The exception text carried in msg.obj is not shown; the user always sees the
                // same aborted-request message.
                CommonTools.showLongToast(LessonPreManagerCateActivity.this, StringUtils.getText(LessonPreManagerCateActivity.this, R.string.requestwasaborted));
            }
        }
    };

    @Override
    protected void initViews() {
        gridview = (GridView) findViewById(R.id.gridview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("课程分类");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The adapter receives the screen width in pixels read just above, e.g. 1080 on a display
        // 1080 pixels wide.
        adapter = new FindTranlationAdapter(this, datas, dm.widthPixels);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LessonPreManagerCateActivity.this, LessonPreManagerCateListActivity.class);
                // Passes the tapped category's id as "cate_id", the extra that the list screen
                // reads in its initEvents.
                intent.putExtra("cate_id", datas.get(position).getId());
                startActivity(intent);
            }
        });
        // getData must run after the adapter exists, because the reply handler calls
        // adapter.setDatas.
        String courseId = getIntent().getStringExtra("id");
        getData(courseId);
    }

    /**
     * 返回键
     */
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 起线程加载方法
     */
    private void getData(final String courseId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    SqlQuery query = new SqlQuery();
                    query.setTable("lesson_cate");
                    query.setPager(1, 0);
                    SqlConds conds = new SqlConds();
                    conds.add("course_id", courseId);
                    query.addCond(conds);
                    query.addOrder(null);
                    // Only id, name and img are requested, and the click listener relies on id
                    // being among them.
                    query.addColumn("id,name,img");
                    WebserviceResponse response = Webservice.request("607", query.toJsonString());
                    Message message = new Message();
                    message.what = 1;
                    message.obj = response.getConcreteOtherDataObject();
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Any failure while building or sending the query becomes a what 2 message and
                    // does not escape the thread.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
}
