/*
 * Shows one lesson's detail page: cover image, name and note taken from intent extras, plus two
 * tabs that switch between the lesson's resource list and a second panel. The resource list
 * arrives already serialized in the "stringDatas" extra. It is parsed once in initViews and bound
 * to a vertical RecyclerView in initEvents, so initEvents depends on initViews having filled datas
 * and recycleview. Tapping a row hands that row's url to PlayerActivity. No network call is made
 * here; all data comes from the screen that started this one.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.entity.LessonPreManagerCateListEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.example.wangjingyun.commonrecycleviewsdk.adapter.CommonRecycleViewAdapter;
import com.example.wangjingyun.commonrecycleviewsdk.decoration.LinnerItemDecoration;
import com.example.wangjingyun.commonrecycleviewsdk.viewholder.CommonViewHolder;

import java.util.List;

/**
 * 功能：教案备課--课程分类列表--详情
 */
public class LessonPreManagerCateDetailsActivity extends BaseActivity implements CommonRecycleViewAdapter.OnItemClickListener {
    private RecyclerView recycleview;
    private TextView tvTitle;
    /**
     * Parsed from stringDatas and shared by the adapter and onItemClick, so an adapter position is
     * also an index into this list.
     */
    private List<LessonPreManagerCateListEntity> datas;
    private String stringDatas;
    private CommonRecycleViewAdapter<LessonPreManagerCateListEntity> adapter;
    private TextView tv_one;
    private TextView tv_two;
    private View v_one;
    private View v_two;
    private LinearLayout ll_one;
    private LinearLayout ll_three;
    private LinearLayout ll_two;

    public LessonPreManagerCateDetailsActivity() {
        super(R.layout.activity_lessonpremanagercatedetails_layout);
    }

    /**
     * 返回键
     */
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        v_one = findViewById(R.id.v_one);
        v_two = findViewById(R.id.v_two);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        ll_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects the first tab: white text and visible underline on tab one, tab two's
                // text set to tabbottom and its underline hidden but still taking space, the list
                // shown and ll_three removed from layout.
                tv_one.setTextColor(getResources().getColor(R.color.white));
                v_one.setVisibility(View.VISIBLE);
                ll_three.setVisibility(View.GONE);
                tv_two.setTextColor(getResources().getColor(R.color.tabbottom));
                v_two.setVisibility(View.INVISIBLE);
                // recycleview is assigned further down in initViews; the listener reads the field
                // only when clicked, which happens after initViews has finished.
                recycleview.setVisibility(View.VISIBLE);
            }
        });
        ll_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the first tab: shows ll_three, removes the list from layout with GONE,
                // and swaps the colours and underlines.
                tv_one.setTextColor(getResources().getColor(R.color.tabbottom));
                v_one.setVisibility(View.INVISIBLE);
                ll_three.setVisibility(View.VISIBLE);
                tv_two.setTextColor(getResources().getColor(R.color.white));
                v_two.setVisibility(View.VISIBLE);
                recycleview.setVisibility(View.GONE);
            }
        });
        stringDatas = getIntent().getStringExtra("stringDatas");
        recycleview = (RecyclerView) findViewById(R.id.recycleview);
        // The list screen opens this activity only when its parsed resource list is non-empty, so
        // in that flow the count below is at least 1.
        datas = JSONArray.parseArray(stringDatas, LessonPreManagerCateListEntity.class);
        // Shows the resource count, e.g. 共3集 for three entries.
        tv_one.setText("共" + datas.size() + "集");
        // Starts in the same state a click on the first tab produces.
        tv_one.setTextColor(getResources().getColor(R.color.white));
        v_one.setVisibility(View.VISIBLE);
        ll_three.setVisibility(View.GONE);
        tv_two.setTextColor(getResources().getColor(R.color.tabbottom));
        v_two.setVisibility(View.INVISIBLE);
        recycleview.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("备课详情");

        ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_note = (TextView) findViewById(R.id.tv_note);
        // Name, note and img are the values the list screen stored for the tapped lesson; img
        // already holds the full download URL built there.
        tv_note.setText(getIntent().getStringExtra("note"));
        tv_name.setText(getIntent().getStringExtra("name"));
        Glide.with(this)
                .load(getIntent().getStringExtra("img"))
                .placeholder(R.color.white)//图片加载出来前，显示的图片
                .error(R.color.white)//图片加载失败时，显示的图片
                .into(iv_img);
    }

    @Override
    protected void initEvents() {
        // Each row shows only the resource name; the url stays in datas for onItemClick.
        adapter = new CommonRecycleViewAdapter<LessonPreManagerCateListEntity>(this, datas, R.layout.item_lessonpremanagercate_layout) {
            @Override
            public void convert(CommonViewHolder holder, int position, LessonPreManagerCateListEntity
                    lessonPreManagerCateListEntity) {
                holder.setText(R.id.name, lessonPreManagerCateListEntity.getName());
            }
        };
        adapter.setOnItemClickListener(this);
        recycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Draws the line_shape drawable as a divider between rows.
        recycleview.addItemDecoration(new LinnerItemDecoration(this.getResources().getDrawable(R.drawable.line_shape)));
        recycleview.setAdapter(adapter);
    }

    /**
     * 跳转播放界面
     */
    @Override
    public void onItemClick(int position) {
        // Builds the same player intent as the list screen's direct-play path: the resource url as
        // data, an "mp4" extension extra and a fixed action string.
        Intent intent = PlayerActivity.newIntent(LessonPreManagerCateDetailsActivity.this)
                .setData(Uri.parse(datas.get(position).getUrl()))
                .putExtra("extension", "mp4")
                .setAction("com.google.android.exoplayer.demo.action.VIEW");
        startActivity(intent);
    }
}
