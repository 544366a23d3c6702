package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.ToDoTaskFriendsAudioMuitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FriendCirclePopWindows;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.VideoListUtil;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 
 * <文件描述> 视频重新发送界面
 */
public class ToDoTaskFriendsVideoActivity extends BaseActivity {

    private EditText tvcontent;

    private ImageView ivAdd;

    private FrameLayout fraVideo;

    private ImageView ivVideoBg;

    private Button btnOk;

    private TextView tvContentSize;

    private TextView tvTitle;

    private ToDoTaskFriendsInfo info;

    private Handler handler;

    private FriendCirclePopWindows windows;

    /**
     * Replaced by a new empty list each time "local video" is chosen, then passed to
     * VideoListUtil.getVideoList along with handler.
     */
    public static List<VideoInfo> allVideoList;

    /**
     * Points at the fixed recording path; initView deletes any file already there when the screen
     * opens.
     */
    private File filerec;

    /**
     * Stays 0 until onActivityResult sets it, so with location 1 and flag 0 the send button passes
     * its checks but runs neither upload branch.
     */
    private int flag = 0;// 标志位 1录制视频 2选择视频

    /**
     * Path of the video picked from the local list, taken from the "imagepath" result extra;
     * cleared to "" when that video is removed.
     */
    private String str;

    /**
     * Thumbnail path uploaded as the second file; set to "0" when no thumbnail could be made for a
     * recording.
     */
    private String indexImg;

    /**
     * Receives send results: 1 success, 2 send failure, 3 upload failure, 4 data failure.
     * sendCircleinfoToHttp posts codes 1 and 2, and the upload task is also given this handler.
     */
    private Handler handler1;

    /**
     * Character limit enforced in afterTextChanged and shown in tvContentSize.
     */
    private final int MAXSIZE = 100;

    private ToDoTaskFriendsAudioMuitiPost post;

    /**
     * The layout id is handed to BaseActivity, which inflates it.
     */
    public ToDoTaskFriendsVideoActivity() {
        super(R.layout.activity_todotaskfriendsvideo);
    }

    // 1表示需上传视频文件后发送，2表示直接发送已有视频地址
    private int location = 1;

    /**
     * Sent as "taskid" with both the upload task and the direct resend.
     */
    private String taskid;

    @Override
    protected void initViews() {
        // info must be read before findViewById, because initDatas dereferences it at once. Read
        // with getIntExtra default 0, location matches neither send branch if the caller omits
        // "location", overriding the field's initial 1.
        info = (ToDoTaskFriendsInfo) getIntent().getSerializableExtra("ToDoTaskFriendsInfo");
        taskid = getIntent().getStringExtra("id");
        location = getIntent().getIntExtra("location", 0);
        findViewById();
        initView();
    }

    /**
     * Binds the views before initDatas fills them; reversing the two would dereference null views.
     */
    private void findViewById() {
        tvcontent = (EditText) findViewById(R.id.tvcontent);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
        ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
        btnOk = (Button) findViewById(R.id.btnOk);
        tvContentSize = (TextView) findViewById(R.id.tvContentSize);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        initDatas();
    }

    /**
     * 重新发送时可直接发送
     */
    public void initDatas() {
        // Prefills the text and shows the existing video frame instead of the add button. This
        // needs info to hold at least one circle resource, since get(0) is used.
        tvcontent.setText(info.getExchange_content());
        ivAdd.setVisibility(View.GONE);
        fraVideo.setVisibility(View.VISIBLE);
        Glide.with(this).load(PssUrlConstants.DOWNLOAD_IMG+info.getCircle_resource().get(0).getResouce_img()).into(ivVideoBg);

    }


    /**
     * Builds both handlers, sizes the add button, wires send and text-limit listeners, then
     * removes any stale recording.
     */
    private void initView() {
        tvTitle.setText(R.string.resend);

        // Gets the local video scan result: a non-empty list opens FriendsCliceListViewActivity
        // under request 1000, whose answer onActivityResult handles. A null or empty list only
        // shows a toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List<String> list = (List<String>) msg.obj;
                    if (list != null && list.size() > 0) {
                        Intent intent = new Intent(ToDoTaskFriendsVideoActivity.this,
                            FriendsCliceListViewActivity.class);
                        intent.putExtra("ToDoTaskFriendsVideoActivity", "1");
                        startActivityForResult(intent, 1000);
                    } else {
                        CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                                R.string.mp4videonotfoundlocally);
                    }
                }

            };
        };

        handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.resendclasscirclesuccess);
                    // 发送成功，需要刷新页面
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (msg.what == 2) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.failinsend);
                } else if (msg.what == 3) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.uploadfailed);
                } else if (msg.what == 4) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.failedtogetdata);
                }
            };
        };
        // Square side is a quarter of the screen width less 40 px, e.g. 1080 px gives (1080 - 40)
        // / 4 = 260 px.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                (mScreenWidth - 40) / 4, (mScreenWidth - 40) / 4);
        ivAdd.setLayoutParams(linearParams);

        // 添加发送监听
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, non-empty text, then a visible video frame. The
                // first one that fails shows its toast and stops the send.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.networkconnectionnotopen);
                    return;
                }

                if (tvcontent.getText().toString().length() <= 0) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.tellmewhatirecorded);
                    return;
                }
                // The frame is GONE only after the user removed the video in clickRecord, so there
                // is nothing to send.
                if (fraVideo.getVisibility() == View.GONE) {
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.pleaserecordoruploadvideoafterrelease);
                    return;
                }
                if (location == 1) {// 发送时需要上传文件
                    // A recording always sits at RECORDPATH/record.mp4; its thumbnail was made in
                    // onActivityResult and may be "0".
                    if (flag == 1) {
                        ArrayList<String> videoPath = new ArrayList<String>();
                        videoPath.add(Constants.RECORDPATH + "/record.mp4");
                        videoPath.add(indexImg);
                        CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                                R.string.pleaseuploadlater);
                        // The upload gets the file list, session, task id, text, result handler
                        // and exchange id; each send creates a new cached thread pool to run it.
                        post = new ToDoTaskFriendsAudioMuitiPost(videoPath,
                                baseApplication.getSessionId(), taskid, tvcontent.getText()
                                        .toString(), handler1, info.getExchange_id());
                        post.executeOnExecutor(Executors.newCachedThreadPool());
                    } else if (flag == 2) {
                        // For a picked video the thumbnail is made now, at send time, from str,
                        // not when the video was chosen.
                        indexImg = ImageTool.getVideoThumbnail(str,
                                ToDoTaskFriendsVideoActivity.this);
                        ArrayList<String> videoPath = new ArrayList<String>();
                        videoPath.add(str);
                        videoPath.add(indexImg);
                        CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                                R.string.pleaseuploadlater);
                        post = new ToDoTaskFriendsAudioMuitiPost(videoPath,
                                baseApplication.getSessionId(), taskid, tvcontent.getText()
                                        .toString(), handler1, info.getExchange_id());
                        post.executeOnExecutor(Executors.newCachedThreadPool());

                    }
                } else if (location == 2) {
                    // No upload: the first existing resource URL is sent again as-is.
                    sendCircleinfoToHttp(baseApplication.getSessionId(), taskid, tvcontent.getText()
                            .toString(), info.getCircle_resource().get(0).getResouce_url(),
                            info.getExchange_id());
                }
            }
        });

        tvcontent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 120 characters deletes positions 100 to 120 and writes the text back.
                // setText fires this watcher again with 100 characters, which takes the else
                // branch, so the counter ends showing 100.
                if (s.length() > MAXSIZE) {
                    tvContentSize.setText(MAXSIZE
                            + StringUtils.getText(ToDoTaskFriendsVideoActivity.this,
                                    R.string.within));
                    s.delete(MAXSIZE, s.length());
                    tvcontent.setText(s);
                    // Puts the cursor at the end of the cut text, since setText moves it.
                    tvcontent.setSelection(MAXSIZE);
                    CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                            R.string.morethan100wordshavebeenintercepted);
                } else {
                    tvContentSize.setText(s.length()
                            + StringUtils.getText(ToDoTaskFriendsVideoActivity.this,
                                    R.string.within));

                }
            }
        });
        // Clears the fixed recording path so a file from an earlier session is not left there.
        filerec = new File(Constants.RECORDPATH + "/record.mp4");
        if (filerec.exists()) {
            filerec.delete();
        }
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 添加视频
     * @param v
     */
    public void onAddRecord(View v) {
        if (getCurrentFocus() != null) {// 隐藏软键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        windows = new FriendCirclePopWindows(ToDoTaskFriendsVideoActivity.this);
        windows.setOnClickListener(new FriendCirclePopWindows.FriendsCirclePopwindos() {// 每个按钮的相应操作请写在此方法中
                    @Override
                    public void ClickbBtn_livevideo() {// 本地视频
                        windows.dismiss();
                        allVideoList = new ArrayList<VideoInfo>();
                        CommonTools.showShortToast(ToDoTaskFriendsVideoActivity.this,
                                R.string.scanninglocalvideo);
                        VideoListUtil.getVideoList(ToDoTaskFriendsVideoActivity.this, allVideoList,
                                handler);
                    }

                    @Override
                    public void ClickBtn_video() {// 录制视频
                        Intent intent = new Intent(ToDoTaskFriendsVideoActivity.this,
                                RecordVideoActivity.class);
                        // Request code 1 routes the result to the recording branch of
                        // onActivityResult.
                        startActivityForResult(intent, 1);
                        windows.dismiss();

                    }

                    @Override
                    public void ClickBtn_cancel() {// 取消
                    }
                });
        windows.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 弹出窗口中每个按钮的相应操作请写在这个方法里
     * @param view
     */
    public void clickRecord(View view) {

        if (location == 1) {

            new ClickRecordView(ToDoTaskFriendsVideoActivity.this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int id = v.getId();
                            // btn_photo plays the video and btn_cameia removes it; with flag 0
                            // neither button does anything.
                            if (id == R.id.btn_photo && flag == 1) {
                                Intent intent = PlayerActivity
                                        .newIntent(ToDoTaskFriendsVideoActivity.this)
                                        .setData(Uri.parse(Constants.RECORDPATH + "/record.mp4"))
                                        .putExtra("extension", "mp4")
                                        .setAction("com.google.android.exoplayer.demo.action.VIEW");
                                ToDoTaskFriendsVideoActivity.this.startActivity(intent);
                            } else if (id == R.id.btn_cameia && flag == 1) {
                                MessageDialog.confirmDialog(ToDoTaskFriendsVideoActivity.this,
                                        StringUtils.getText(ToDoTaskFriendsVideoActivity.this,
                                                R.string.delete),
                                        StringUtils.getText(ToDoTaskFriendsVideoActivity.this,
                                                R.string.areyousureyouwanttodeletethisvideo),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A removed recording is deleted from disk only
                                                // after the user confirms.
                                                File file = new File(Constants.RECORDPATH
                                                        + "/record.mp4");
                                                if (file.exists())
                                                    file.delete();
                                                ivAdd.setVisibility(View.VISIBLE);
                                                fraVideo.setVisibility(View.GONE);
                                                MessageDialog.dialogDel.dismiss();
                                            }
                                        });

                            } else if (id == R.id.btn_cancel && flag == 1) {

                            } else if (id == R.id.btn_photo && flag == 2) {
                                Intent intent = PlayerActivity
                                        .newIntent(ToDoTaskFriendsVideoActivity.this)
                                        .setData(Uri.parse(str)).putExtra("extension", "mp4")
                                        .setAction("com.google.android.exoplayer.demo.action.VIEW");
                                ToDoTaskFriendsVideoActivity.this.startActivity(intent);
                            } else if (id == R.id.btn_cameia && flag == 2) {
                                // A picked video is only detached from the screen, with no
                                // confirmation and no file deleted.
                                ivAdd.setVisibility(View.VISIBLE);
                                fraVideo.setVisibility(View.GONE);
                                str = "";

                            } else if (id == R.id.btn_cancel) {

                            }
                        }
                    }).showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } else if (location == 2) {

            new ClickRecordView(ToDoTaskFriendsVideoActivity.this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_photo) {
                                // The remote video is streamed from DOWNLOAD_VIDEO plus the
                                // entry's first resource URL.
                                Intent intent = PlayerActivity
                                        .newIntent(ToDoTaskFriendsVideoActivity.this)
                                        .setData(Uri.parse(Constants.DOWNLOAD_VIDEO
                                                + info.getCircle_resource().get(0).getResouce_url()))
                                        .putExtra("extension", "mp4")
                                        .setAction("com.google.android.exoplayer.demo.action.VIEW");
                                ToDoTaskFriendsVideoActivity.this.startActivity(intent);
                            } else if (id == R.id.btn_cameia) {
                                MessageDialog.confirmDialog(ToDoTaskFriendsVideoActivity.this,
                                        StringUtils.getText(ToDoTaskFriendsVideoActivity.this,
                                                R.string.delete),
                                        StringUtils.getText(ToDoTaskFriendsVideoActivity.this,
                                                R.string.areyousureyouwanttodeletethisvideo),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ivAdd.setVisibility(View.VISIBLE);
                                                fraVideo.setVisibility(View.GONE);
                                                MessageDialog.dialogDel.dismiss();
                                                // Once the existing video is removed, the next send
                                                // must upload a new file instead of reusing the old
                                                // URL.
                                                location = 1;
                                            }
                                        });
                            } else if (id == R.id.btn_cancel) {

                            }
                        }
                    }).showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
    }

    /**
     * Request 1 is a finished recording: its thumbnail comes from RECORDPATH/record.mp4, and "0"
     * marks a missing one. Request 1000 is a picked local video, whose path arrives in the
     * "imagepath" extra. Both show the video frame and set flag to match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH + "/record.mp4", this);
            if (!StringUtils.isEmpty(indexImg)) {
                imageLoader.displayImage("file://" + indexImg, ivVideoBg, options);
            } else
                indexImg = "0";
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 1;// 为视频录制
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            str = data.getExtras().getString("imagepath");
            // The preview bitmap is built straight from the video; the uploaded thumbnail is made
            // again at send time.
            Bitmap map = VideoListUtil.getVideoThumbnail(str);
            ivVideoBg.setImageBitmap(map);
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 2;
        }
    }

    public void onBackBtn(View view) {
        // RESULT_CANCELED tells the caller nothing was resent.
        setResult(RESULT_CANCELED, null);
        finish();
    }


    /**
     * exchangeId is sent under the "exchangeId" key, and urls holds the single resource URL to
     * resend.
     */
    public void sendCircleinfoToHttp(String session, String taskid, String content, String urls,
            String exchangeId) {
        // Sends the text and existing URL to PssUrlConstants.EXCHANGE. Success and failure become
        // messages 1 and 2 on handler1, whose handleMessage shows the toast and closes the screen.
        // The response handler is bound to AppManager's main activity, not to this one.
        RequestParams params = new RequestParams();
        params.add("s_id", session);
        params.add("content", content);
        params.add("urls", urls);
        params.add("exchangeId", exchangeId);
        params.add("taskid", taskid);
        GenericResponseHandler generic = new GenericResponseHandler(
                AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse res) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler1.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String failureValue, String failureInfo) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler1.sendMessage(msg);
                    }
                }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params, generic);
    }
}
