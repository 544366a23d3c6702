/*
 * Lets the user attach one video to an ad title and publish it, either a clip recorded through
 * RecordVideoActivity or a file picked from storage or from the local video list. Picked MP4 files
 * are first re-encoded by Compressor in ffmpeg(), and on success the output path replaces str. The
 * shared fields flag, str and indexImg record which source was chosen and are read by the publish
 * button, while fraVideo's visibility marks whether a video is attached at all. The upload gets a
 * start date of today and an end date three days later, and Handler messages 2, 3 and 9 drive the
 * shared progressDialog during it.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.components.GraphicActivityMuitiPostVideo;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.ffmpeg.CompressListener;
import com.valritia.productions.gardenworld.maas.ffmpeg.Compressor;
import com.valritia.productions.gardenworld.maas.ffmpeg.InitListener;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FriendCirclePopWindows;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.VideoListUtil;
import com.valritia.productions.gardenworld.maas.utils.VideoPath;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 视屏广告
 */
public class VideoAdActivity extends BaseActivity {
    private TextView tvTitle;
    private EditText tvcontent;
    private ImageView ivAdd;
    private FrameLayout fraVideo;
    private ImageView ivVideoBg;
    private Button btnOk;
    /**
     * 0 means nothing has been attached yet. onActivityResult sets it, and the publish button
     * picks the upload source from it. Removing a video in clickRecord hides fraVideo but leaves
     * flag unchanged.
     */
    private int flag = 0;// 1为录制，2为导入
    /**
     * Thumbnail path of the recorded video, or "0" when none could be made. btnOk sends it as the
     * second entry of the upload list.
     */
    private String indexImg;
    /**
     * Path of the imported video. After a successful compression it holds the compressed output
     * path instead of the picked file.
     */
    private String str;
    private ClickRecordView clickRecordView;// 录制方式选择器
    private TextView tvContentSize;
    private FriendCirclePopWindows windows;
    /**
     * Character limit for the title, enforced in afterTextChanged.
     */
    private final int MAXSIZE = 100;
    /**
     * The fixed recording file. It is deleted in initView so a recording from an earlier visit is
     * never shown or uploaded.
     */
    private File filerec;
    public static List<VideoInfo> allVideoList;
    /**
     * Argument array built in onActivityResult for a picked MP4 and consumed by ffmpeg().
     */
    public String[] cmd;
    public Compressor com_2;
    /**
     * Shared by the upload and compression flows. Each flow creates a new dialog before showing
     * it, and the handler dismisses whichever one is current.
     */
    ProgressDialog progressDialog;

    public VideoAdActivity() {
        super(R.layout.activity_videoad);
    }

    @Override
    protected void initViews() {
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    private void findViewById() {
        tvcontent = (EditText) this.findViewById(R.id.tvcontent);
        ivAdd = (ImageView) this.findViewById(R.id.ivAdd);
        fraVideo = (FrameLayout) this.findViewById(R.id.fraVideo);
        ivVideoBg = (ImageView) this.findViewById(R.id.ivVideoBg);
        btnOk = (Button) this.findViewById(R.id.btnOk);
        tvContentSize = (TextView) this.findViewById(R.id.tvContentSize);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
    }

    /**
     * Created on the UI thread in initView and handed to the upload task, so its messages update
     * the views on that thread.
     */
    private Handler handler;

    private void initView() {
        tvTitle.setText(StringUtils.getText(this, R.string.publishvideoads));
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 从本地视频中选择视屏
                if (msg.what == 1) {
                    @SuppressWarnings("unchecked")
                    List<String> videoList = (List<String>) msg.obj;
                    // Message 1 carries a list of video paths. A non-empty list opens the local
                    // video list for request 1000, which onActivityResult handles.
                    if (videoList != null && videoList.size() > 0) {
                        Intent intent = new Intent(VideoAdActivity.this,
                                FriendsCliceListViewActivity.class);
                        startActivityForResult(intent, 1000);
                    } else {
                        CommonTools.showShortToast(VideoAdActivity.this,
                                R.string.mp4videonotfoundlocally);
                    }
                }
                // 视屏发布成功
                if (msg.what == 2) {
                    CommonTools.showShortToast(VideoAdActivity.this, R.string.releasesuccess);
                    progressDialog.dismiss();
                    finish();
                    // 视屏发布失败
                } else if (msg.what == 3) {
                    CommonTools.showShortToast(VideoAdActivity.this, R.string.publishfailure);
                    progressDialog.dismiss();
                } else if (msg.what == 9) {
                    // Message 9 carries an Integer percentage. Because the dialog's max is 100,
                    // values from 0 to 100 fill the bar proportionally.
                    int progress = (Integer) msg.obj;
                    progressDialog.setProgress(progress);
                }
            }
        };

        // Makes the add tile a square a quarter of the screen width minus 40px. For example, a
        // 1080px screen gives (1080-40)/4 = 260px per side.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((mScreenWidth - 40) / 4, (mScreenWidth - 40) / 4);
        ivAdd.setLayoutParams(p);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before validation, so each failing check below must dismiss
                // it before returning.
                progressDialog = new ProgressDialog(VideoAdActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式水平样式
                progressDialog.setTitle(StringUtils.getText(VideoAdActivity.this, R.string.uploadpleasewaitamoment));
                progressDialog.setIndeterminate(false);//设置进度条是否模糊 false不模糊
                progressDialog.setMax(100);//设置最大进度
                progressDialog.setCancelable(false);//设置进度条是否可以按退回键取消
                progressDialog.show();//显示对话框
                // 没有网络
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonTools.showShortToast(VideoAdActivity.this,
                            R.string.networkconnectionnotopen);
                    progressDialog.dismiss();
                    return;
                }
                // 标题
                if (tvcontent.getText().toString().length() <= 0) {
                    CommonTools.showShortToast(VideoAdActivity.this,
                            R.string.tellmewhatirecorded);
                    progressDialog.dismiss();
                    return;
                }
                // 视屏
                if (fraVideo.getVisibility() == View.GONE) {
                    CommonTools.showShortToast(VideoAdActivity.this,
                            R.string.pleaserecordoruploadvideoafterrelease);
                    progressDialog.dismiss();
                    return;
                }
                // 录制
                if (flag == 1) {
                    // A recorded video always lives at the fixed record path, paired with the
                    // thumbnail made in onActivityResult.
                    ArrayList<String> al = new ArrayList<String>();
                    al.add(Constants.RECORDPATH + "/record.mp4");
                    al.add(indexImg);
                    friendsRequest(al, tvcontent.getText().toString(), handler);
                } else if (flag == 2) {// 导入
                    // The thumbnail is regenerated from str at publish time, so it follows the
                    // compressed file once compression has succeeded.
                    indexImg = ImageTool.getVideoThumbnail(str, VideoAdActivity.this);
                    ArrayList<String> al = new ArrayList<String>();
                    al.add(str);
                    al.add(indexImg);
                    friendsRequest(al, tvcontent.getText().toString(), handler);
                }

            }
        });
        this.tvcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting text that reaches 105 characters deletes characters 100 to 104. setText
                // then re-runs this watcher with 100 characters, and the else branch shows the
                // count.
                if (s.length() > MAXSIZE) {
                    tvContentSize.setText(MAXSIZE + StringUtils.getText(
                            VideoAdActivity.this, R.string.within));
                    s.delete(MAXSIZE, s.length());
                    tvcontent.setText(s);
                    tvcontent.setSelection(MAXSIZE);
                    CommonTools.showShortToast(VideoAdActivity.this,
                            R.string.morethan100wordshavebeenintercepted);
                } else {
                    tvContentSize.setText(s.length()
                            + StringUtils.getText(VideoAdActivity.this, R.string.within));
                }
            }
        });
        filerec = new File(Constants.RECORDPATH + "/record.mp4");
        if (filerec.exists()) {
            filerec.delete();
        }
    }

    /**
     * 添加一条视屏
     */
    public void onAddRecord(View v) {
        // Hides the keyboard first so it does not cover the popup shown at the bottom.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        windows = new FriendCirclePopWindows(this);
        windows.setOnClickListener(new FriendCirclePopWindows.FriendsCirclePopwindos() {
            @Override
            public void ClickbBtn_livevideo() {
                windows.dismiss();
                // Opens the system picker for any video type. Its result returns as request 10,
                // where only .mp4 files are accepted.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 10);
            }

            @Override
            public void ClickBtn_video() {
                // The recorder's result returns as request 1 and is read from the fixed record
                // path.
                Intent intent = new Intent(VideoAdActivity.this, RecordVideoActivity.class);
                startActivityForResult(intent, 1);
                windows.dismiss();
            }

            @Override
            public void ClickBtn_cancel() {
            }
        });
        windows.showAtLocation((View) this.findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 录制方式选择器
     *
     * @param v
     */
    public void clickRecord(View v) {
        clickRecordView = new ClickRecordView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_photo plays the attached video and btn_cameia removes it. The branches split
                // on flag because a recorded clip sits at the fixed path while an imported one is
                // in str.
                if (v.getId() == R.id.btn_photo && flag == 1) {
                    Intent intent = PlayerActivity.newIntent(VideoAdActivity.this)
                            .setData(Uri.parse(Constants.RECORDPATH + "/record.mp4"))
                            .putExtra("extension", "mp4")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW");
                    startActivity(intent);
                } else if (v.getId() == R.id.btn_cameia && flag == 1) {
                    MessageDialog.confirmDialog(VideoAdActivity.this,
                            StringUtils.getText(VideoAdActivity.this, R.string.delete),
                            StringUtils.getText(VideoAdActivity.this, R.string.areyousureyouwanttodeletethisvideo),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // A recorded clip is deleted from disk after confirmation.
                                    File file = new File(Constants.RECORDPATH + "/record.mp4");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    ivAdd.setVisibility(View.VISIBLE);
                                    fraVideo.setVisibility(View.GONE);
                                    MessageDialog.dialogDel.dismiss();
                                }
                            });
                } else if (v.getId() == R.id.btn_cancel && flag == 1) {
                } else if (v.getId() == R.id.btn_photo && flag == 2) {
                    Intent intent = PlayerActivity.newIntent(VideoAdActivity.this)
                            .setData(Uri.parse(str))
                            .putExtra("extension", "mp4")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW");
                    startActivity(intent);
                } else if (v.getId() == R.id.btn_cameia && flag == 2) {
                    // An imported clip is only detached by clearing str. The file itself is left
                    // in place.
                    ivAdd.setVisibility(View.VISIBLE);
                    fraVideo.setVisibility(View.GONE);
                    str = "";
                } else if (v.getId() == R.id.btn_cancel) {
                    if (flag == 1) {
                    }
                }
            }
        });
        clickRecordView.showAtLocation((View) this.findViewById(R.id.layAddRecord),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 录制视屏
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Builds a thumbnail for the fresh recording and shows it through the image loader as
            // a file URI.
            indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH + "/record.mp4", this);
            if (!StringUtils.isEmpty(indexImg)) {
                imageLoader.displayImage("file://" + indexImg, ivVideoBg, options);
            } else {
                // With no thumbnail, indexImg keeps "0", which btnOk later sends as the second
                // upload entry.
                indexImg = "0";
            }

            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 1;
            // 从本地视频列表导入视屏
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The list screen returns the chosen path in the "imagepath" extra.
            str = data.getExtras().getString("imagepath");
            Bitmap img = VideoListUtil.getVideoThumbnail(str);
            ivVideoBg.setImageBitmap(img);
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 2;
        } else if (resultCode == RESULT_OK && requestCode == 10) {
            // Resolves the picked content Uri to a file path for the extension check and for
            // compression.
            str = VideoPath.getPath(this, data.getData());
            // Compares the last four characters case-insensitively, so "/x/clip.MP4" yields ".MP4"
            // and is accepted.
            if (".mp4".equalsIgnoreCase(str.substring((str.length() - 4), str.length()))) {
                //		选择的是mp4文件
                Bitmap img = ThumbnailUtils.createVideoThumbnail(str,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                ivVideoBg.setImageBitmap(img);

                ivAdd.setVisibility(View.GONE);
                fraVideo.setVisibility(View.VISIBLE);
                flag = 2;
                // 压缩视频
                cmd = new String[] {"-y", "-i", str,
                        "-strict", "-2", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "24", "-acodec", "aac", "-ar", "44100", "-ac", "2", "-b:a", "96k", "-s", "640x352", "-aspect", "16:9", "/mnt/sdcard/4.MP4"};
                // cmd re-encodes str to H.264 video and AAC audio at 640x352 into a fixed output
                // file. str keeps the original path until onExecSuccess replaces it.
                ffmpeg();
            } else {
                CommonTools.showShortToast(this, R.string.pleaseselectmp4formatvideo);
            }
        }
    }

    // 返回上一页
    public void onBackBtn(View v) {
        // Reports cancellation with no result data to the calling activity.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * 发送友圈的网络请求
     */
    public void friendsRequest(ArrayList<String> al, String content,
                               Handler handler) {
        try {
            HashMap<String, Object> datas;
            // Dates are formatted as yyyy-MM-dd for the bgdate and enddate fields.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String bgdate = sdf.format((new Date()));

            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(new Date());
            // Calendar.add carries across month and year boundaries, so the end date is always
            // three calendar days after the start date.
            calendar.add(java.util.Calendar.DATE, 3);
            String enddate = sdf.format(calendar.getTime());
            datas = new HashMap<String, Object>();
            datas.put("title", content);
            datas.put("bgdate", bgdate);
            datas.put("enddate", enddate);
            GraphicActivityMuitiPostVideo post = new GraphicActivityMuitiPostVideo(
                    al, datas, handler);

            // Each call starts the upload on a newly created cached thread pool. The handler
            // passed in is the one whose messages 2, 3 and 9 update the dialog.
            post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        } catch (Exception e) {
            CommonTools.showShortToast(VideoAdActivity.this, R.string.pleasetryagain);
            progressDialog.dismiss();
        }
    }

    public void ffmpeg() {
        // Each compression creates its own Compressor, stored in com_2 for the listeners below.
        com_2 = new Compressor(this);//第一步实例化
        progressDialog = new ProgressDialog(this);
        // A spinner style is used because progress is only logged, never set on this dialog.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.prompt);
        progressDialog.setMessage(StringUtils.getText(this, R.string.compressionpleasewaitamoment));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        progressDialog.show();
        // The binary must load before execCommand is called, so the command runs only from
        // onLoadSuccess.
        com_2.loadBinary(new InitListener() {
            @Override
            public void onLoadSuccess() {
                com_2.execCommand(cmd, new CompressListener() {
                    @Override
                    public void onExecSuccess(String message) {
                        android.util.Log.i("success", message);
                        // Points str at the compressed output, so publishing uploads that file and
                        // the thumbnail is rebuilt from it.
                        str = "/mnt/sdcard/4.MP4";
                        CommonTools.showShortToast(VideoAdActivity.this, R.string.decompressioncomplete);
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onExecFail(String message) {
                        android.util.Log.i("fail", message);
                        CommonTools.showShortToast(VideoAdActivity.this, R.string.extractabnormal201);
                        // A failed compression closes the whole screen rather than returning to
                        // the form.
                        finish();
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onExecProgress(String message) {
                        //这里有进度返回
                        android.util.Log.i("progress", message);
                    }
                });

            }

            @Override
            public void onLoadFail(String reason) {
                android.util.Log.i("fail", reason);
                // A failed binary load also closes the screen, so no compression is attempted.
                CommonTools.showShortToast(VideoAdActivity.this, R.string.extractabnormal202);
                finish();
                progressDialog.dismiss();
            }
        });
    }
}
