/*
 * Shows one homework entry, fetched with the id passed in the "stringId" extra. The entry's text
 * goes into tvContent, and the type of the first attached resource picks the layout: "mp3" goes to
 * the voice view, "video" shows a thumbnail and keeps the video URL in strRes for clickRecord, and
 * any other type fills the image grid with every resource. initViews has to run before initEvents,
 * because the listeners and the request callback use the views and the id it stores. Tapping a
 * grid cell opens the image viewer on the URL list built when the response arrived.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.MyImageView;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.HomeWorkJobDetailEntity;
import com.valritia.productions.gardenworld.maas.okhttp3.exception.OkHttpException;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataListener;
import com.valritia.productions.gardenworld.maas.okhttp3.request.RequestCenter;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.VoiceView;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkJobListDetailActivity extends BaseActivity {

    private TextView tvTitle, tvContent;
    private UnSlideGridView gvMuchimg;
    private VoiceView voiceview;
    /**
     * Backing list handed to the grid adapter. It is created empty in initEvents before the
     * adapter, so the grid starts with no cells.
     */
    private List<HomeWorkJobDetailEntity.ResBean> datas;

    private CommonAdapter<HomeWorkJobDetailEntity.ResBean> adapter;
    private Drawable drawable;
    private HomeWorkJobDetailEntity homeWorkJobDetailEntity;
    private FrameLayout fraVideo;
    private ImageView ivVideoBg;
    /**
     * Full video address, Constants.DOWNLOAD_VIDEO followed by the resource url. It is set only
     * when the first resource is a video, and clickRecord reads it.
     */
    private String strRes = "";
    private String stringId;
    private MyImageView ivClick;
    /**
     * Entries are only appended, in onSuccess, in getRes() order. The grid cells follow the same
     * order, so the clicked position can be used directly as the viewer's index.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();   // 图片地址数据

    /**
     * Hands the layout id to BaseActivity, which is expected to inflate it before initViews looks
     * up the views.
     */
    public HomeWorkJobListDetailActivity() {
        super(R.layout.activity_homeworkjoblistdetail_layout);
    }

    @Override
    protected void initViews() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("作业详情");

        tvContent = (TextView) findViewById(R.id.tvContent);

        // Read once here and sent unchanged as the job id in the request at the end of initEvents.
        // If the extra is absent, it is null.
        stringId = getIntent().getStringExtra("stringId");

        Log.d("sun", "initViews: stringId=" + stringId);

        gvMuchimg = (UnSlideGridView) findViewById(R.id.gvMuchimg);

        voiceview = (VoiceView) findViewById(R.id.voiceview);

        fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
        ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
        ivClick = (MyImageView) findViewById(R.id.iv_zuoye);
    }

    @Override
    protected void initEvents() {

        // A tap hides the image; the black background set after that only shows if the view is
        // made visible again.
        ivClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivClick.setVisibility(View.GONE);
                ivClick.setBackgroundColor(Color.BLACK);
            }
        });
        datas = new ArrayList<>();
        // Each bound cell loads DOWNLOAD_IMG plus the item's url. imgUrls, which the grid click
        // hands to the viewer, holds the same full URLs, filled once when the images arrive.
        adapter = new CommonAdapter<HomeWorkJobDetailEntity.ResBean>(this, datas, R.layout.item_homeworkjobdetail_layout) {
            @Override
            public void convert(ViewHolder holder, HomeWorkJobDetailEntity.ResBean item) {
                ImageView imageView = (ImageView) holder.getView(R.id.image);
                Log.e("sun", "url" + item.getUrl());

                Glide.with(HomeWorkJobListDetailActivity.this)
                        .load(PssUrlConstants.DOWNLOAD_IMG + item.getUrl())
                        .placeholder(R.color.white)//加载中的图标
                        .error(R.color.white)
                        .into(imageView);
                Log.d("sun", "convert: url= " + PssUrlConstants.DOWNLOAD_IMG + item.getUrl());
            }
        };
        gvMuchimg.setAdapter(adapter);
        // The viewer gets the tapped position as "index" plus the whole imgUrls list, so it can
        // open on the picture that was tapped.
        gvMuchimg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("sun", "onItemClick: 点击了" + position + "1图片------------" + view.getBackground());

                Intent intent = new Intent(HomeWorkJobListDetailActivity.this, ShowImageViewOne.class);
                intent.putExtra("index", position);
                intent.putExtra("flag", "1");

                Bundle args = new Bundle();
                args.putStringArrayList("lsUrl", imgUrls);
                intent.putExtras(args);

                startActivity(intent);
            }
        });



        DisposeDataListener dataListener = new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                // The reply can arrive after the screen has closed. Returning here keeps the
                // callback away from views that are already gone.
                if (isDestroyed()) {
                    return;
                }
                Log.d("", responseObj.toString());
                Log.d("", responseObj.toString());
                // Parses the response with fastjson. getRes() must hold at least one resource,
                // because every branch below reads get(0).
                homeWorkJobDetailEntity = JSONObject.parseObject(responseObj.toString(), HomeWorkJobDetailEntity.class);
                tvContent.setText(homeWorkJobDetailEntity.getContent());
                if ("mp3".equals(homeWorkJobDetailEntity.getRes().get(0).getType())) {
                    voiceview.setVisibility(View.VISIBLE);
                    // The voice view gets the raw url with no download prefix, unlike the video
                    // and image branches.
                    voiceview.setDataResource(homeWorkJobDetailEntity.getRes().get(0).getUrl());

                } else if ("video".equals(homeWorkJobDetailEntity.getRes().get(0).getType())) {
                    fraVideo.setVisibility(View.VISIBLE);
                    // The video URL is built now but opened only when clickRecord runs. The
                    // thumbnail loaded below uses the image prefix instead.
                    strRes = Constants.DOWNLOAD_VIDEO + homeWorkJobDetailEntity.getRes().get(0).getUrl();

                    Glide.with(HomeWorkJobListDetailActivity.this)
                            .load(PssUrlConstants.DOWNLOAD_IMG + homeWorkJobDetailEntity.getRes().get(0).getThumbnail())
                            .placeholder(R.color.white)//加载中的图标
                            .error(R.color.white)
                            .into(ivVideoBg);

                } else {

                    // Every type other than "mp3" or "video" lands here. All resources, not just
                    // the first, go to the grid, and their prefixed URLs go to imgUrls for the
                    // viewer.
                    adapter.initDatas(homeWorkJobDetailEntity.getRes());
                    for (HomeWorkJobDetailEntity.ResBean res : homeWorkJobDetailEntity.getRes()) {
                        imgUrls.add(PssUrlConstants.DOWNLOAD_IMG + res.getUrl());
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The cast assumes the request layer always reports failures as an
                // OkHttpException.
                OkHttpException obj = (OkHttpException) reasonObj;
                Log.d("", obj.getEmsg());
                Log.d("", obj.getEmsg());
            }
        };
        // Sends the request with the two BaseApplication values and the job id; the response goes
        // to dataListener above.
        RequestCenter.viewJobListDetail(dataListener, BaseApplication.getSessionId(), BaseApplication.getOuId(), stringId);
    }

    /**
     * 返回按钮
     *
     * @param view
     */
    public void onBackBtn(View view) {
        finish();
    }

    /**
     * Opens PlayerActivity with strRes as the data URI, an "mp4" extension extra and the action
     * string. It is only useful once a video response has filled strRes.
     */
    public void clickRecord(View view) {

        startActivity(PlayerActivity.newIntent(HomeWorkJobListDetailActivity.this).setData(Uri.parse(strRes)).putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW"));
    }



}
