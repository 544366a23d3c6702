/*
 * Lets the user write a short text of at most 100 characters, attach one video, and upload both
 * along with a thumbnail path. The video can come from the in-app recorder, from a list of local
 * videos, from the system content picker, or from the user's own recorded videos. onActivityResult
 * stores the path and sets flag to that source, and the publish click reads flag to build a
 * two-item list of video path and thumbnail path for friendsRequest. A single Handler receives the
 * video-list result, upload progress and the upload outcome. Picker videos are first re-encoded by
 * ffmpeg, and on success selectedVideoPath is switched to the compressed file.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.ffmpeg.CompressListener;
import com.valritia.productions.gardenworld.maas.ffmpeg.Compressor;
import com.valritia.productions.gardenworld.maas.ffmpeg.InitListener;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FriendCircleWindows;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.VideoListUtil;
import com.valritia.productions.gardenworld.maas.utils.VideoPath;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 发表短片记录页面
 */
public class AddRecordActivity extends BaseActivity {
    private EditText tvcontent; //发表内容
    private ImageView ivAdd; //晒图默认显示图片
    private FrameLayout fraVideo; //视频显示部位
    private ImageView ivVideoBg; //视频背景图
    private Button btnOk; //发表
    private TextView tvContentSize; //显示字数

    private ClickRecordView clickRecordView; //视频显示弹框
    private TextView tvTitle; //标题

    private File filerec;
    private String videoName; //视频名称
    private String indexImg; //视频缩略图

    /**
     * Only onActivityResult sets it. While it is 0 the publish click matches no branch and sends
     * nothing.
     */
    private int flag = 0; //视频来源 1：录制的视频 2.手动选择的视频 3.自己录制好的视频
    private String selectedVideoPath; //手动选择的视频路径
    /**
     * Built when a picker video returns (request 10) and read later, asynchronously, inside the
     * ffmpeg load callback.
     */
    public String[] cmd; //压缩命令
    public Compressor com_2; //压缩变量
    /**
     * Shared by the upload and compression flows and replaced each time. The handler,
     * friendsRequest and the ffmpeg callbacks dismiss whichever instance is current.
     */
    ProgressDialog progressDialog;
    public static List<VideoInfo> allVideoList;
    /**
     * Created in initView and handed to friendsRequest, so the upload task reports through it.
     */
    private Handler handler;
    private FriendCircleWindows windows;

    /**
     * Passes the layout id to BaseActivity, which inflates it.
     */
    public AddRecordActivity() {
        super(R.layout.activity_addrecord);
    }

    /**
     * Views must be bound before initView runs, because initView uses tvTitle, ivAdd, btnOk and
     * tvcontent straight away.
     */
    protected void initViews() {
        findViewById();
        initView();
    }

    private void findViewById() {
        tvcontent = (EditText) findViewById(R.id.tvcontent);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
        ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
        btnOk = (Button) findViewById(R.id.btnOk);
        tvContentSize = (TextView) findViewById(R.id.tvContentSize);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initEvents() {

    }

    private void initView() {
        tvTitle.setText(StringUtils.getText(AddRecordActivity.this,R.string.shortfilm));
        //处理视频列表查询结果、上传结果和上传进度
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // what 1 carries a List<VideoInfo> in obj. A null or empty list only shows a
                // toast. Otherwise it opens the video list screen with request code 1000, whose
                // result is handled in onActivityResult.
                if (msg.what == 1) {
                    List<VideoInfo> videoList = (List<VideoInfo>) msg.obj;
                    if (videoList == null || videoList.size() <= 0) {
                        CommonTools.showShortToast(AddRecordActivity.this, R.string.mp4videonotfoundlocally);
                    } else {
                        Intent intent = new Intent(AddRecordActivity.this, FriendsCliceListViewActivity.class);
                        AddRecordActivity.this.startActivityForResult(intent, 1000);
                    }
                }
                //判断视频是否上传成功
                if (msg.arg1 == 4) {
                    // Closes the horizontal dialog that the publish click showed.
                    progressDialog.dismiss();
                    CommonTools.showShortToast(AddRecordActivity.this, R.string.publishsuccess);
                    // RESULT_OK tells the calling screen that a record was published.
                    setResult(RESULT_OK, new Intent());
                    File file = new File("/mnt/sdcard/4.mp4");
                    if (file.isFile()) {
                        file.delete();
                    }
                    file.exists();
                    finish();
                } else if (msg.arg1 == -1) {
                    progressDialog.dismiss();
                    CommonTools.showShortToast(AddRecordActivity.this, R.string.talkfailure);
                } else if (msg.what == 3) {
                    int pro = (int) msg.obj;
                    progressDialog.setProgress(pro);
                }
            }
        };
        //设置添加按钮宽高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((mScreenWidth - 40) / 4, (mScreenWidth - 40) / 4);
        // The side is the screen width minus 40, split into four. With mScreenWidth 1080 that is
        // (1080 - 40) / 4 = 260 px square.
        ivAdd.setLayoutParams(params);
        //点击发表
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before any check, so every branch that gives up must dismiss
                // it again.
                progressDialog = new ProgressDialog(AddRecordActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(StringUtils.getText(AddRecordActivity.this,R.string.uploadpleasewaitamoment));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Checks run in this order: network, non-empty text, an attached video, then the
                // source in flag. Only the first failing check shows its toast.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonTools.showShortToast(AddRecordActivity.this, R.string.networkconnectionnotopen);
                    progressDialog.dismiss();
                } else {
                    if (tvcontent.getText().toString().length() <= 0) {
                        CommonTools.showShortToast(AddRecordActivity.this, R.string.tellmewhatirecorded);
                        progressDialog.dismiss();
                    } else if (fraVideo.getVisibility() == View.GONE) {
                        CommonTools.showShortToast(AddRecordActivity.this, R.string.pleaserecordoruploadvideoafterrelease);
                        progressDialog.dismiss();
                    } else if (flag == 1) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(Constants.RECORDPATH + "/" + videoName + ".mp4");
                        list.add(indexImg);
                        friendsRequest(list, tvcontent.getText().toString(), handler);
                    } else if (flag == 2) {
                        // The thumbnail is made at publish time. If compression has finished,
                        // selectedVideoPath already points at record.mp4.
                        indexImg = ImageTool.getVideoThumbnail(selectedVideoPath, AddRecordActivity.this);
                        ArrayList<String> list = new ArrayList<>();
                        list.add(selectedVideoPath);
                        list.add(indexImg);
                        friendsRequest(list, tvcontent.getText().toString(), handler);
                    } else if (flag == 3) {
                        // The path comes from MyLiveVideoActivity, and the thumbnail is made again
                        // here at publish time.
                        indexImg = ImageTool.getVideoThumbnail(myvideopath, AddRecordActivity.this);
                        ArrayList<String> list = new ArrayList<>();
                        list.add(myvideopath);
                        list.add(indexImg);
                        friendsRequest(list, tvcontent.getText().toString(), handler);
                    }
                }
            }

        });
        //判断发表内容字数
        tvcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                          int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: pasting text that brings the length to 120 deletes characters 100 to
                // 120 and puts the cursor at 100. setText fires this watcher again with length
                // 100, which takes the else branch and shows 100.
                if (editable.length() > MAXSIZE) {
                    tvContentSize.setText(MAXSIZE + StringUtils.getText(AddRecordActivity.this,R.string.within));
                    editable.delete(MAXSIZE, editable.length());
                    tvcontent.setText(editable);
                    tvcontent.setSelection(MAXSIZE);
                    CommonTools.showShortToast(AddRecordActivity.this, R.string.morethan100wordshavebeenintercepted);
                } else {
                    tvContentSize.setText(editable.length() + StringUtils.getText(AddRecordActivity.this,R.string.within));
                }
            }
        });
    }

    /**
     * The same limit truncates the text and fills the counter label.
     */
    private final int MAXSIZE = 100; //限制字数

    /**
     * 添加
     *
     * @param v
     */
    public void onAddRecord(View v) {
        // The keyboard is hidden before the popup opens so it does not cover the bottom-anchored
        // window.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // A new popup is built on every tap. Its three choices use request codes 10, 1 and 102,
        // all handled in onActivityResult.
        windows = new FriendCircleWindows(AddRecordActivity.this);
        windows.setOnClickListener(new FriendCircleWindows.FriendsCirclewindos() {
            //选择手机中视频
            @Override
            public void ClickbBtn_livevideo() {
                windows.dismiss();
                // The system chooser returns a content Uri, which VideoPath later turns into a
                // file path.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 10);
            }

            //录视频
            @Override
            public void ClickBtn_video() {
                // RecordVideoActivity returns the recorded file's name under the extra
                // "videoName".
                Intent intent = new Intent(AddRecordActivity.this, RecordVideoActivity.class);
                startActivityForResult(intent, 1);
                windows.dismiss();
            }

            //上传自己的视频
            @Override
            public void ClickbBtn_mylivevideo() {
                windows.dismiss();
                // MyLiveVideoActivity returns a full path under the extra "videopath".
                Intent intent = new Intent(AddRecordActivity.this, MyLiveVideoActivity.class);
                AddRecordActivity.this.startActivityForResult(intent, 102);
            }

            @Override
            public void ClickBtn_cancel() {

            }
        });
        // The popup is anchored to the bottom of the root layout layAddRecord.
        windows.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
    }

    //点击视频播放，删除
    public void clickRecord(View v) {
        // The popup offers play, delete and cancel. The action comes from the pressed button id
        // combined with flag, so each source plays or removes its own path.
        clickRecordView = new ClickRecordView(AddRecordActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                //播放
                if (id == R.id.btn_photo && flag == 1) {
                    // Plays the recorded file through PlayerActivity, with the extension given as
                    // mp4 and a custom VIEW action.
                    Intent intent = PlayerActivity.newIntent(AddRecordActivity.this)
                            .setData(Uri.parse(Constants.RECORDPATH + "/" + videoName + ".mp4"))
                            .putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW");
                    startActivity(intent);
                //删除
                } else if (id == R.id.btn_cameia && flag == 1) {
                    // For a recorded video, delete first asks for confirmation. It then removes
                    // the file from RECORDPATH, shows the add button again, hides the video frame
                    // and closes the dialog.
                    MessageDialog.confirmDialog(AddRecordActivity.this, StringUtils.getText(AddRecordActivity.this,R.string.delete), StringUtils.getText(AddRecordActivity.this,R.string.areyousureyouwanttodeletethisvideo), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            File file = new File(Constants.RECORDPATH + "/" + videoName + ".mp4");
                            if (file.exists()) {
                                file.delete();
                            }
                            ivAdd.setVisibility(View.VISIBLE);
                            fraVideo.setVisibility(View.GONE);
                            MessageDialog.dialogDel.dismiss();
                        }
                    });
                } else if (id != R.id.btn_cancel || flag != 1) {
                    //播放
                    if (id == R.id.btn_photo && flag == 2) {
                        Intent intent = PlayerActivity.newIntent(AddRecordActivity.this)
                                .setData(Uri.parse(selectedVideoPath))
                                .putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(intent);
                    //删除
                    } else if (id == R.id.btn_cameia && flag == 2) {
                        // For a chosen video, only the screen and the path are reset. The file on
                        // storage is left in place.
                        ivAdd.setVisibility(View.VISIBLE);
                        fraVideo.setVisibility(View.GONE);
                        selectedVideoPath = "";
                    } else if (id != R.id.btn_cancel || flag != 2) {
                        //自己录制好的视频
                        if (id == R.id.btn_photo && flag == 3) {
                            Intent intent = PlayerActivity.newIntent(AddRecordActivity.this)
                                    .setData(Uri.parse(myvideopath))
                                    .putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW");
                            startActivity(intent);
                        } else if (id == R.id.btn_cameia && flag == 3) {
                            // Clears the path of the user's own video and closes a confirm dialog
                            // if one is still held in dialogDel.
                            myvideopath = "";
                            ivAdd.setVisibility(View.VISIBLE);
                            fraVideo.setVisibility(View.GONE);
                            if (MessageDialog.dialogDel != null) {
                                MessageDialog.dialogDel.dismiss();
                            }
                        } else if (id == R.id.btn_cancel && flag == 2
                                && MessageDialog.dialogDel != null) {
                            MessageDialog.dialogDel.dismiss();
                        }
                    }
                }
            }
        });
        //显示窗口
        clickRecordView.showAtLocation((View) this.findViewById(R.id.layAddRecord),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Set only by request 102 and read when flag is 3.
     */
    private String myvideopath;

    /**
     * 录制或选择视频返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //自动录制视频
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // If the extra is missing, the name falls back to the text "null", and the path
            // becomes RECORDPATH/null.mp4.
            videoName = data.getExtras().getString("videoName", "null"); //获取视频名称
            indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH + "/" + videoName + ".mp4", AddRecordActivity.this); //获取视频缩略图
            if (!StringUtils.isEmpty(indexImg)) {
                imageLoader.displayImage("file://" + indexImg, ivVideoBg, options); //用缩略图显示视频背景
            } else {
                // "0" stands in when no thumbnail could be made, and it is sent as the second list
                // item at publish time.
                indexImg = "0";
            }
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 1;
            //手动选择视频
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // This result comes from FriendsCliceListViewActivity, which the handler opened with
            // code 1000 after a non-empty video list.
            selectedVideoPath = data.getExtras().getString("imagepath");//获取视频在内存卡上的路径
            Bitmap bitmap = VideoListUtil.getVideoThumbnail(selectedVideoPath);
            ivVideoBg.setImageBitmap(bitmap); //显示视频缩略图
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 2;
            //从手机中选择视频
        } else if (resultCode == RESULT_OK && requestCode == 10) {
            selectedVideoPath = VideoPath.getPath(AddRecordActivity.this, data.getData());
            // The last four characters are taken as the extension. For example, ".../clip.MP4"
            // gives ".MP4", which matches ".mp4" ignoring case.
            String videoType = selectedVideoPath.substring(selectedVideoPath.length() - 4, selectedVideoPath.length());
            if (".mp4".equalsIgnoreCase(videoType)) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(selectedVideoPath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                ivVideoBg.setImageBitmap(bitmap);
                ivAdd.setVisibility(View.GONE);
                fraVideo.setVisibility(View.VISIBLE);
                flag = 2;
                // Re-encodes to H.264 with the ultrafast preset and crf 30 at 25 fps. Audio
                // becomes AAC at 44100 Hz, stereo, 96 kbit/s. The picture is scaled to 640x352
                // with a 16:9 aspect. -y overwrites RECORDPATH/record.mp4 if it exists.
                cmd = new String[] {"-y", "-i", selectedVideoPath, "-strict", "-2", "-vcodec", "libx264", "-preset", "ultrafast",
                        "-crf", "30", "-r", "25", "-acodec", "aac", "-ar", "44100", "-ac", "2", "-b:a", "96k", "-s", "640x352", "-aspect", "16:9",
                        Constants.RECORDPATH + "/record.mp4"};
                // Compression runs asynchronously. Until it succeeds, selectedVideoPath still
                // holds the original file.
                ffmpeg();
            } else {
                CommonTools.showShortToast(AddRecordActivity.this, R.string.pleaseselectmp4formatvideo);
            }
            //选择自己录制好的视频
        } else if (resultCode == RESULT_OK && requestCode == 102) {
            myvideopath = data.getStringExtra("videopath");
            // As with request 1, "0" replaces a thumbnail that could not be made.
            indexImg = ImageTool.getVideoThumbnail(myvideopath, AddRecordActivity.this); //获得视频缩略图
            if (!StringUtils.isEmpty(indexImg)) {
                imageLoader.displayImage("file://" + indexImg, ivVideoBg, options);
            } else {
                indexImg = "0";
            }
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 3;
        }
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void onBackBtn(View v) {
        // RESULT_CANCELED tells the caller that nothing was published.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * 发表
     *
     * @param list    视频路径和缩略图路径
     * @param content 发表内容
     * @param handler 上传返回的结果
     */
    public void friendsRequest(ArrayList<String> list, String content, Handler handler) {
        // The parameters are the session id, the grade-class id, the content text and an empty
        // song. FriendCircleMultiPost receives the file list and the handler and runs on a newly
        // created cached thread pool. Results arrive later through the handler, not from this
        // method.
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("s_id", BaseApplication.getSessionId());
            params.put("gc_id", baseApplication.getGradeClass().getGcId());
            params.put("content", content);
            params.put("song", "");
            FriendCircleMultiPost friendCircleMultiPost = new FriendCircleMultiPost(list, params, handler, AddRecordActivity.this);
            friendCircleMultiPost.executeOnExecutor(Executors.newCachedThreadPool());
        } catch (Exception e) {
            // Any exception while building the parameters or starting the task shows a toast and
            // closes the upload dialog the publish click opened.
            CommonTools.showShortToast(this, R.string.publishedaboutfailurepleasecheckthenetwork);
            progressDialog.dismiss();
        }
    }


    /**
     * Shows a non-cancelable spinner, loads the ffmpeg binary and only then runs cmd. Each outcome
     * callback dismisses the spinner.
     */
    public void ffmpeg() {
        com_2 = new Compressor(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(StringUtils.getText(AddRecordActivity.this,R.string.prompt));
        progressDialog.setMessage(StringUtils.getText(AddRecordActivity.this,R.string.compressionpleasewaitamoment));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        com_2.loadBinary(new InitListener() {
            @Override
            public void onLoadSuccess() {
                // The command runs only after the binary has loaded. It uses the cmd built just
                // before ffmpeg() was called.
                com_2.execCommand(cmd, new CompressListener() {
                    @Override
                    public void onExecSuccess(String message) {
                        //成功
                        Log.i("success", message);
                        CommonTools.showShortToast(
                                AddRecordActivity.this, R.string.decompressioncomplete);
                        // From now on, publishing with flag 2 uploads the compressed file instead
                        // of the picked original.
                        selectedVideoPath = Constants.RECORDPATH + "/" + "record.mp4";
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onExecFail(String reason) {
                        //失败
                        Log.i("fail", reason);
                        // When compression fails, the activity closes after showing a long toast.
                        CommonTools.showLongToast(AddRecordActivity.this, "压缩视频失败");
                        finish();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onExecProgress(String message) {
                        //进行中
                        Log.i("progress", message);
                    }
                });
            }

            @Override
            public void onLoadFail(String reason) {

                // If the binary fails to load, the reason is shown to the user and
                // selectedVideoPath keeps the original picked file.
                Log.i("fail", reason);
                CommonTools.showLongToast(AddRecordActivity.this, reason);
                progressDialog.dismiss();
            }
        });
    }
}
