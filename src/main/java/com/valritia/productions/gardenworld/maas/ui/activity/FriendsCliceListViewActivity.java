package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**********************
 * 功能：显示本地视频名称列表
 *********************/
public class FriendsCliceListViewActivity extends BaseActivity{

    private List<VideoInfo> allVideoList;

    private ListView listview;
    private TextView tvTitle;
    private CommonAdapter<VideoInfo> adapter;
    private String ToDoTaskFriendsVideo;


    public FriendsCliceListViewActivity() {

        super(R.layout.activity_friendsclicelicevideo);
    }


    public void onBackBtn(View v) {
        this.finish();
    }


    @Override
    protected void initViews() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview= (ListView) findViewById(R.id.listview);

        // The AddRecordActivity list is the default and is replaced only when the extra is exactly
        // "1"; a missing extra keeps the default.
        allVideoList =AddRecordActivity.allVideoList;

        //获取 ToDoTaskFriendsVideoActivity 的传值
        ToDoTaskFriendsVideo=getIntent().getStringExtra("ToDoTaskFriendsVideoActivity");
        if("1".equals(ToDoTaskFriendsVideo)){
            allVideoList=ToDoTaskFriendsVideoActivity.allVideoList;
        }


    }

    @Override
    protected void initEvents() {

        tvTitle.setText(StringUtils.getText(FriendsCliceListViewActivity.this, R.string.videolist));
        // The adapter and the click listener are attached only when there are videos, so an empty
        // screen has no rows to tap.
        if(allVideoList!=null&&allVideoList.size()!=0){

            adapter=new CommonAdapter<VideoInfo>(FriendsCliceListViewActivity.this,allVideoList,R.layout.item_friendsclicelistview) {
                @Override
                public void convert(ViewHolder holder, VideoInfo item) {
                    holder.setText(R.id.name, item.getDisplayName());
                    // Drops the first 20 characters of the path. A path of 30 characters shows its
                    // last 10, and a path shorter than 20 shows nothing.
                    holder.setText(R.id.address, item.getPath().substring(Math.min(20, item.getPath().length()),item.getPath().length()));
                    holder.setBitMapImageView(R.id.imageview, item.getBitmap());
                }
            };

            listview.setAdapter(adapter);
            // The position indexes allVideoList directly, the same list the adapter renders.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("imagepath", allVideoList.get(position).getPath());//传值视频路径
                    intent.putExtras(bundle);
                    // The caller reads the chosen path from the result extras under the key
                    // imagepath.
                    setResult(RESULT_OK, intent );
                    FriendsCliceListViewActivity.this.finish();
                }
            });

        }else{
            CommonTools.showShortToast(FriendsCliceListViewActivity.this, R.string.Localvideoisempty);//本地视频为空
        }



    }







}
