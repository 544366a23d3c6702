/*
 * Lists the lessons of one category, filters them by name as the user types, and sends a tapped
 * lesson either straight to the video player or to the detail screen. initEvents reads "cate_id",
 * installs the filter, builds the adapter and calls getData, which queries lesson_main on a worker
 * thread. A tap stores the lesson's url, image URL, name and category name in fields, then
 * getReasource queries lesson_resource for that lesson. The handler receives both replies: what 1
 * loads lessons, what 3 chooses player or detail screen, what 2 reports failure.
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
import com.valritia.productions.gardenworld.maas.entity.LessonPreManagerCateListEntity;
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

/**
 * 功能：教案备課--课程分类列表
 */
public class LessonPreManagerCateListActivity extends BaseActivity {
    private TextView tvTitle;
    private EditText sourch;
    private ListView listview;
    /**
     * Full result of the last lesson query; the search filter reads from this list and gives the
     * adapter a separate filtered list, so clearing the search can restore it.
     */
    private List<CourseListEntity> datas = new ArrayList<>();
    private CommonAdapter<CourseListEntity> adapter;
    private String cateId;
    /**
     * url, strImg, strName and strNote are written on the main thread when a row is tapped and
     * read later by the what 3 branch, so the reply is handled with the values of whichever row
     * was tapped last.
     */
    private String url = "";
    private String strImg;
    private String strName;
    private String strNote;


    /**
     * Bound to the thread that creates the activity, so all three reply kinds are handled there
     * and may update the list and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Logs the raw payload under the tag "tag" before it is parsed.
                Log.d("tag", String.valueOf(msg.obj));
                // An empty payload keeps the previous list; otherwise datas is replaced, and the
                // filter works on the new rows from then on.
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    datas = JSONArray.parseArray((String) msg.obj, CourseListEntity.class);
                    adapter.initDatas(datas);
                }
            } else if (msg.what == 2) {
                // Shared by both queries; the exception text in msg.obj is not shown.
                CommonTools.showShortToast(LessonPreManagerCateListActivity.this, R.string.requestwasaborted);
            } else if (msg.what == 3) {
                // An empty what 3 payload does nothing: neither the player nor the detail screen
                // opens.
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    List<LessonPreManagerCateListEntity> list = JSONArray.parseArray((String) msg.obj, LessonPreManagerCateListEntity.class);
                    // The lesson has no resources, so the lesson's own url, saved in the field at
                    // tap time, is played directly.
                    if (list.size() == 0) {
                        Intent intent = PlayerActivity.newIntent(LessonPreManagerCateListActivity.this)
                                .setData(Uri.parse(url))
                                .putExtra("extension", "mp4")
                                .setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(intent);
                    } else {
                        // One or more resources: the raw JSON text is passed on for the detail
                        // screen to parse itself, together with the tapped lesson's name, category
                        // name as note, and full image URL.
                        Intent intent = new Intent(LessonPreManagerCateListActivity.this, LessonPreManagerCateDetailsActivity.class);
                        intent.putExtra("stringDatas", (String) msg.obj);
                        intent.putExtra("name", strName);
                        intent.putExtra("note", strNote);
                        intent.putExtra("img", strImg);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    public LessonPreManagerCateListActivity() {
        super(R.layout.activity_lessonpremanagercatelist_layout);
    }

    @Override
    protected void initViews() {
        sourch = (EditText) findViewById(R.id.sourch);
        listview = (ListView) findViewById(R.id.listview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * 返回键
     */
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("课程列表");
        // Read before getData starts so the worker thread has it when building its condition.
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
                // Case-sensitive substring match on the name; e.g. typing 春 keeps every lesson
                // whose name contains 春. Typing before the first reply arrives filters an empty
                // list.
                if (!StringUtils.isEmpty(s.toString())) {
                    List<CourseListEntity> listSourch = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getName().contains(s.toString())) {
                            listSourch.add(datas.get(i));
                        }
                    }
                    adapter.initDatas(listSourch);
                } else {
                    // Clearing the box restores the full list from the last query.
                    adapter.initDatas(datas);
                }
            }
        });
        adapter = new CommonAdapter<CourseListEntity>(this, datas, R.layout.item_courselist_layout) {
            @Override
            public void convert(ViewHolder holder, final CourseListEntity t) {
                LinearLayout ll = (LinearLayout) holder.getView(R.id.ll);
                ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);
                // t.getImg() is appended to DOWNLOAD_IMG to form the load URL; the same full URL
                // is saved in strImg for the detail screen.
                Picasso.with(context)
                        .load(PssUrlConstants.DOWNLOAD_IMG + t.getImg())
                        .placeholder(R.color.white)//图片加载出来前，显示的图片
                        .error(R.color.white)//图片加载失败时，显示的图片
                        .into(iv_img);
                holder.setText(R.id.tv_name, t.getName());
                holder.setText(R.id.tv_note, t.getCate_name());
                // The click is bound to the row's ll container and captures this row's entity t;
                // convert runs again whenever a view is reused, so the listener always matches the
                // shown row.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These fields must be set before getReasource starts so the what 3 branch
                        // has the tapped lesson's data.
                        url = t.getUrl();
                        strImg = PssUrlConstants.DOWNLOAD_IMG + t.getImg();
                        strName = t.getName();
                        strNote = t.getCate_name();
                        getReasource(t.getId());

                    }
                });
            }
        };
        listview.setAdapter(adapter);
        // Called after the adapter is created because the reply handler calls adapter.initDatas.
        getData();
    }

    /**
     * 备课详情资源
     */
    private void getReasource(final String mainId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    SqlQuery query = new SqlQuery();
                    query.setTable("lesson_resource");
                    query.setPager(1, 0);
                    SqlConds conds = new SqlConds();
                    // Resources are matched by usertype lsbk and by main_id equal to the tapped
                    // lesson's id.
                    conds.add("usertype", "=", "lsbk");
                    conds.add("main_id", "=", mainId);
                    query.addCond(conds);
                    query.addOrder(null);
                    // Only id, name and url are requested: the detail screen shows name and plays
                    // url.
                    query.addColumn("id,name,url");
                    WebserviceResponse response = Webservice.request("607", query.toJsonString());
                    // Message.obtain takes a pooled message with handler as target; the payload
                    // goes out as obj, which handleMessage casts to String.
                    Message message = Message.obtain(handler, 3, response.getConcreteOtherDataObject());
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = Message.obtain(handler, 2, e.getMessage());
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    SqlQuery query = new SqlQuery();
                    query.setTable("lesson_main");
                    query.setPager(1, 0);
                    SqlConds conds = new SqlConds();
                    // Lessons are selected by the cate_id received from the category screen.
                    conds.add("cate_id", "=", cateId, null);
                    query.addCond(conds);
                    query.addOrder(null);
                    // These columns include everything the row views and tap handler read: id,
                    // name, url, img and cate_name.
                    query.addColumn("id,name,url,teacherguide,img,cate_name");
                    WebserviceResponse response = Webservice.request("607", query.toJsonString());
                    Message message = Message.obtain(handler, 1, response.getConcreteOtherDataObject());
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures reach the handler as what 2, the same code getReasource uses.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

}
