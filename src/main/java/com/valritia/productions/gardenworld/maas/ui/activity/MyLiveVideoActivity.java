/*
 * Shows the recorded videos in Constants.RECORDPATH as a thumbnail grid. Each tile can delete its
 * file or return its path to the caller. initViews builds the list once from the directory
 * listing. Tapping a tile ends the activity with RESULT_OK and a "videopath" extra, so the caller
 * reads the chosen path in its activity result.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyLiveVideoActivity extends BaseActivity {


    private GridView gridview;
    private TextView tvTitle;
    private CommonAdapter<VideoInfo> adapter;

    public MyLiveVideoActivity() {
        super(R.layout.activity_mylivevideo_layout);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gridview = (GridView) findViewById(R.id.gridview);
        initDatas();
    }

    private void initDatas() {
        List<VideoInfo> lst = new ArrayList<VideoInfo>();
        File file = new File(Constants.RECORDPATH);
        // If the record folder is missing or is not a directory, the method returns before any
        // adapter is set and the grid stays empty.
        if (!file.isDirectory() || !file.exists()) return;
        for (File item : file.listFiles()) {
            VideoInfo videoinfo = new VideoInfo();
            // path holds the generated thumbnail, and playPath and displayName hold the video file
            // itself.
            videoinfo.setPath(ImageTool.getVideoThumbnail(item.getAbsolutePath(), MyLiveVideoActivity.this));
            videoinfo.setPlayPath(item.getAbsolutePath());
            videoinfo.setDisplayName(item.getName());
            lst.add(videoinfo);
        }
        adapter = new CommonAdapter<VideoInfo>(this, lst, R.layout.item_homevideo_layout) {
            @Override
            public void convert(ViewHolder helper, final VideoInfo item) {
                ImageView videoimg = (ImageView) helper.getView(R.id.videoimg);
                imageLoader.displayImage("file://" + item.getPath(), videoimg, options);
                ImageView close = (ImageView) helper.getView(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the video from disk, then drops the list entries whose display
                        // name matches and redraws the grid.
                        File file = new File(item.getPlayPath());
                        if (file.exists()) file.delete();
                        for (int i = 0; i < datas.size(); i++)
                            if (datas.get(i).getDisplayName().equals(item.getDisplayName()))
                                datas.remove(i);
                        adapter.notifyDataSetChanged();
                    }
                });
                videoimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("videopath", item.getPlayPath());
                        // The result carries the absolute path of the chosen video under
                        // "videopath".
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

        };
        gridview.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("我的视频");
    }

    public void onBackBtn(View view) {
        finish();
    }
}
