/*
 * Shows a grid of the recorded video files found in one directory, and lets the user play or
 * delete each one. initDatas scans the directory on a background thread and builds a VideoInfo for
 * each file, with a generated thumbnail. It posts the list to handler, which on the UI thread
 * stores it in datas and attaches a new adapter. Recording is started for a result, and any result
 * triggers another scan. Delete clicks change both the file on disk and the shared datas list,
 * which the adapter renders from.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.newinterface.activity.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeVideosActivity extends BaseActivity
{
    private TextView           tvTitle;                           // 中间标题
    private TextView           goBack;//回退
    private GridView           gridview;
    private ImageView          mail_new;
    private CommonAdapter<VideoInfo> adapter;
    private List<VideoInfo> datas;
    /**
     * Hour-precision formatter, shared by all cells, that turns numeric file names into grid
     * captions.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH");
    public HomeVideosActivity()
    {
        super(R.layout.activity_homevideos_layout);
    }

    @Override
    protected void initViews()
    {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mail_new = (ImageView) findViewById(R.id.mail_new);
        gridview = (GridView) findViewById(R.id.gridview);
        
        goBack = (TextView) findViewById(R.id.goBack);
        // Starts MainActivity on top of this screen rather than finishing it, unlike onBackBtn.
        goBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeVideosActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        
        initDatas();
    }

    /**
     * The lock covers only creating and starting the thread, while the scan itself runs unlocked.
     * Overlapping calls therefore each scan and post their own list, and the last message handled
     * sets the grid.
     */
    private synchronized void initDatas()
    {
        new Thread()
        {
            public void run()
            {
                super.run();
                List<VideoInfo> list = new ArrayList<VideoInfo>();
                File direct = new File(Constants.RECORDPATH);
                // A missing path or a plain file ends the thread without posting a message, so the
                // grid keeps whatever it showed before.
                if (!direct.isDirectory() || !direct.exists())
                {
                    return;
                }
                
                 File[] files = direct.listFiles();
                 // The directory listing is not sorted here, so grid order is whatever order the
                 // file system returns.
                 for(File file:files){
                     VideoInfo info = new VideoInfo();
                     // The thumbnail is generated here, off the UI thread. path holds the
                     // thumbnail location for the image loader, and playPath holds the video
                     // itself.
                     info.setPath(ImageTool.getVideoThumbnail(file.getAbsolutePath(),HomeVideosActivity.this));
                     info.setPlayPath(file.getAbsolutePath());
                     info.setDisplayName(file.getName());
                     list.add(info);
                 }
                 // The message carries the scanned list. The handler assigns it to datas.
                 Message msg = new Message();
                 msg.obj = list;
                 handler.sendMessage(msg);
            };
        }.start();

    };

    @Override
    protected void initEvents()
    {
        tvTitle.setText("相册");
        mail_new.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeVideosActivity.this,RecordVideoActivity.class);
                // The request code is not checked when the result comes back; onActivityResult
                // rescans for any returned result.
                startActivityForResult(intent, 100);
            }
        });
    }
    /**
     * Created during construction with no explicit looper, so it binds to the constructing
     * thread's looper. That means handleMessage and the adapter setup run there, not on the
     * scanning thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            datas = (List<VideoInfo>) msg.obj;
            // Each scan builds a fresh adapter over the new list instead of updating the old one,
            // so delete handlers always act on the current datas.
            adapter = new CommonAdapter<VideoInfo>(HomeVideosActivity.this, datas, R.layout.item_homevideo_layout) {
                @Override
                public void convert(ViewHolder holder, final VideoInfo t) {
                    ImageView videoimg = holder.getView(R.id.videoimg);
                    imageLoader.displayImage("file://" + t.getPath(), videoimg, options);
                    
                    try{
                        // Drops the last four characters as the extension and reads the rest as
                        // epoch milliseconds, shown to the hour with a "时" suffix. For "clip.mp4",
                        // "clip" fails to parse and the raw name is shown. A name shorter than
                        // four characters makes substring throw, and it falls back the same way.
                        String str =  t.getDisplayName().substring(0, t.getDisplayName().length()-4);
                        holder.setText(R.id.tv_text,sf.format(new Date(Long.parseLong(str))) + "时");
                    }catch(Exception e){
                        holder.setText(R.id.tv_text,t.getDisplayName());
                    }
                    
                    ImageView close = holder.getView(R.id.close);
                    close.setOnClickListener(new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            // Only the video file is deleted; the generated thumbnail at getPath
                            // is left in place.
                            File file = new File(t.getPlayPath());
                            if(file.exists()){
                                file.delete();
                            }
                            
                            // Entries are matched by display name, so every entry with the same
                            // name as the clicked one is removed before the grid refreshes.
                            for(int i = 0 ; i < datas.size() ; i++){
                                if(datas.get(i).getDisplayName().equals(t.getDisplayName())){
                                    datas.remove(i);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    
                    videoimg.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The file path becomes the intent data URI, with the
                                    // container extension, a type flag and a view action string
                                    // set for PlayerActivity.
                                    Intent intent = PlayerActivity.newIntent(HomeVideosActivity.this)
                                                .setData(Uri.parse(t.getPlayPath()))
                                                .putExtra("extension", "mp4")
                                                .putExtra("type", 1)
                                                .setAction("com.google.android.exoplayer.demo.action.VIEW");
                                    startActivity(intent);
                                }
                    });

                }
            };
            gridview.setAdapter(adapter);
        };
    };
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Rescans on every return, whatever the request or result code, so a new recording appears
        // in the grid.
        initDatas();
    }
    
    /**
     * 返回按钮
     * @param v
     */
    public void onBackBtn(View v)
    {
        finish();
    }
}
