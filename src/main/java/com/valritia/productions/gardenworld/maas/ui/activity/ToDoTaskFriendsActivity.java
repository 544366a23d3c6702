package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.ToDoTaskFriendsMuitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskFriendsInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 功能描述：恢复已发送的待办
 */
public class ToDoTaskFriendsActivity extends BaseActivity {
    /**
     * Popup with photo, camera and sound buttons; addPhoto builds a new one on every call and
     * anchors it to lay_addcircleinfo.
     */
    private AddCircleImageView choiseDialog;// 选择菜单
    private AddImgsAdapter adapter;// gridview适配器
    private TextView tvTitle;
    private EditText tvcontent;// 分享内容
    private UnSlideGridView gvResource;
    private ProgressDialog prodialog;
    /**
     * Passed to the RecorderView constructor; startAudio recomputes it from currentAudioResMap
     * before each dialog is built.
     */
    private boolean isExitAudio;// 是否已经存在录音
    private Button btnOk;
    /**
     * Grid position of the image opened in the viewer (request 3); onActivityResult removes this
     * position if the viewer reports a deletion.
     */
    private int currentOnclickPosition;// 当前选择的位置
    /**
     * Set just before the camera starts, and kept across
     * onSaveInstanceState/onRestoreInstanceState so the request 1 result can still find the file
     * if the activity is recreated while the camera is in front.
     */
    private String image_path;// 点击+号按钮，相机拍照生成的图片


    /**
     * 音频播放锁
     */
    private volatile boolean audioPlayerLock = true;
    /**
     * 录音锁
     */
    private volatile boolean recorderingLock = true;
    /**
     * 音频播放器
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * 录音对话框
     */
    private RecorderView recorderDialog;
    /**
     * 文字的最大值
     */
    private final int MAXSIZE = 500;
    /**
     * 添加的图片和拍照生成的图片最大值
     */
    private final int IMGMAXSIZE = 30;
    /**
     * 音频资源的url
     */
    private String mp3 = "";
    private String intentImgUrl = "";//图片的URl
    /**
     * The "id" intent extra; both send paths pass it as the task id.
     */
    private String id_2;
    /**
     * Holds "path" and "time" for the current recording; an empty map or empty path means there is
     * no recording, and most audio branches test exactly that.
     */
    private HashMap<String, String> currentAudioResMap = new HashMap<String, String>();
    /**
     * The earlier item: its content and resources fill the screen, and its exchange id is sent
     * back with the resend.
     */
    private ToDoTaskFriendsInfo info;//获取到的数据
    private ToDoTaskFriendsMuitiPost post;//post请求
    private Handler handler;//完成后的回调

    /**
     * Gives BaseActivity the layout to inflate.
     */
    public ToDoTaskFriendsActivity() {
        super(R.layout.activity_todotaskfriends);
    }

    @Override
    protected void initViews() {//初始化
        // The caller must supply this extra, because info is dereferenced below with no null
        // check.
        info = (ToDoTaskFriendsInfo) getIntent().getSerializableExtra("ToDoTaskFriendsInfo");//获取到传递的值
        id_2 = getIntent().getStringExtra("id");
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(R.string.resend);
        tvcontent = (EditText) this.findViewById(R.id.tvcontent);
        gvResource = (UnSlideGridView) this.findViewById(R.id.gvResource);
        adapter = new AddImgsAdapter(ToDoTaskFriendsActivity.this);
        // Starts the list with the add tile; sendSay treats a size of 1 or less as "no
        // attachments".
        adapter.getData().add("0");
        gvResource.setAdapter(adapter);
        tvcontent.setText("" + info.getExchange_content());
        if (info.getCircle_resource().size() > 0){//如果有资源文件
            for (int i = 0; i <= info.getCircle_resource().size() - 1; i++){
                String resouce_url = info.getCircle_resource().get(i).getResouce_url();
                // Classifies each resource by its last four characters, so every URL needs at
                // least four characters. For example "x/a.jpg" becomes a remote image, while
                // anything not ending in ".png" or ".jpg" is taken as the recording.
                if (".png".equals(resouce_url.substring(resouce_url.length() - 4, resouce_url.length())) || ".jpg".equals(resouce_url.substring(resouce_url.length() - 4, resouce_url.length()))){
                    adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG + resouce_url);
                }else {//不是图片就是录音
                    // A non-empty mp3 marks the recording as one stored on the server; delete and
                    // upload then use the relative path instead of a local file.
                    mp3 = resouce_url;
                    isExitAudio = true;
                    //初始化录音的资源
                    currentAudioResMap.put("path", Constants.DOWNLOAD_VIDEO + mp3);
                    currentAudioResMap.put("time", "10000");
                    // For example, mp3 "client/v.mp3" gives the entry "@10000@client/v.mp3", which
                    // the click handler below matches by its ".mp3" suffix.
                    adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + mp3);
                }
            }
            adapter.notifyDataSetChanged();
        }
        gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getData().get(position).equals("0")) {
                    addPhoto();
                } else if (adapter.getData().get(position).endsWith(".mp3")) {
                    startAudio();
                } else if ("http".equals(adapter.getData().get(position).substring(0, 4))) {//远程图片
                    Intent intent = new Intent(ToDoTaskFriendsActivity.this, ImageSingleEditActivity.class);//启动一张大图查看
                    intent.putExtra("imgMainUrl", adapter.getData().get(position));
                    // The viewer's result is handled under request 3 in onActivityResult; the
                    // position is stored here so that handler knows which entry to drop.
                    startActivityForResult(intent, 3);
                    currentOnclickPosition = position;
                } else {
                    Intent intent = new Intent(ToDoTaskFriendsActivity.this, ImageSingleEditActivity.class);//启动一张大图查看
                    intent.putExtra("imgMainUrl", "file://" + adapter.getData().get(position));
                    startActivityForResult(intent, 3);
                    currentOnclickPosition = position;
                }
            }
        });
        btnOk = (Button) this.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSay();
            }
        });
        // While the recorder dialog is open, a tap on the text box does not edit freely. During
        // recording it hides the keyboard and tells the user to save first. If the confirm bar is
        // showing, it only hides the keyboard. Otherwise it stops playback and closes the dialog.
        tvcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorderDialog != null && recorderDialog.isShowing()) {
                    if (!recorderingLock) {//如果录音锁
                        if (getCurrentFocus() != null) {//收起键盘事件
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.recordingclicksave);
                    } else {//未录音
                        if (RecorderView.layOk.isShown()) {//存在录音作品不管怎么弹第一次如果弹出键盘在，只收键盘，比较人性化^——^
                            if (getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } else {
                            stopRecording();
                            recorderDialog.dismiss();
                        }
                    }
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

            // Trims the text to MAXSIZE (500). A paste that reaches 520 characters has characters
            // 500 to 519 deleted and the cursor put at the end. setText calls this listener again,
            // but the length is then 500, so it does not loop.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > MAXSIZE) {
                    s.delete(MAXSIZE, s.length());
                    tvcontent.setText(s);
                    tvcontent.setSelection(MAXSIZE);
                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.morethanwordshavebeenintercepted);
                }
            }
        });
    }

    /**
     * Hides the keyboard, then shows the add menu; each button applies the same image-count limit
     * before starting its activity.
     */
    public void addPhoto() {//点击加号按钮的事件
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        choiseDialog = new AddCircleImageView(ToDoTaskFriendsActivity.this, new View.OnClickListener() {
            public void onClick(View clickedView) {
                int viewId = clickedView.getId();
                if (viewId == R.id.btn_photo) {
                    // flag is set when an audio entry exists, because that entry takes a slot. The
                    // limit is then IMGMAXSIZE + 2 (30 images, the add tile and the audio);
                    // without audio it is IMGMAXSIZE + 1, so 31 entries block any more additions.
                    boolean flag = false;
                    for (String s : adapter.getData()) {
                        if (!s.equals("0") && s.length() >= 4) {
                            if (s.substring(s.length() - 4, s.length()).equals(".mp3")) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    if (flag) {
                        if (adapter.getData().size() >= (IMGMAXSIZE + 2)) {
                            CommonTools.showLongToast(ToDoTaskFriendsActivity.this,
                                    StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.canonlyaddupto) +
                                            String.valueOf(IMGMAXSIZE) + StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.zhangpictures));
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= (IMGMAXSIZE + 1)) {
                            CommonTools.showLongToast(ToDoTaskFriendsActivity.this,
                                    StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.canonlyaddupto) + String.valueOf(IMGMAXSIZE)
                                            + StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.zhangpictures));
                            return;
                        }
                    }
                    Intent intent = new Intent(ToDoTaskFriendsActivity.this, ImgGridViewCheckActivity.class);
                    Bundle data = new Bundle();
                    // The current images, without the add tile or audio, are passed so the picker
                    // can show them as chosen; its result under request 2 replaces the whole list.
                    ArrayList<String> selectedList = new ArrayList<String>();
                    for (String s : adapter.getData()) {
                        if (!s.equals("0") && !s.contains(".mp3")) {
                            selectedList.add(s);
                        }
                    }
                    data.putStringArrayList("selectedList", selectedList);
                    intent.putExtras(data);
                    startActivityForResult(intent, 2);
                } else if (viewId == R.id.btn_cameia) {
                    // Same limit check as the gallery branch: with audio present, 32 entries are
                    // the cap, otherwise 31.
                    boolean flag_khz = false;
                    for (String s : adapter.getData()) {
                        if (!s.equals("0") && s.length() >= 4) {
                            if (s.substring(s.length() - 4, s.length()).equals(".mp3")) {
                                flag_khz = true;
                                break;
                            }
                        }
                    }
                    if (flag_khz) {
                        if (adapter.getData().size() >= (IMGMAXSIZE + 2)) {
                            CommonTools.showLongToast(ToDoTaskFriendsActivity.this,
                                    StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.canonlyaddupto) + String.valueOf(IMGMAXSIZE)
                                            + StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.zhangpictures));
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= (IMGMAXSIZE + 1)) {
                            CommonTools.showLongToast(ToDoTaskFriendsActivity.this,
                                    StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.canonlyaddupto) + String.valueOf(IMGMAXSIZE)
                                            + StringUtils.getText(ToDoTaskFriendsActivity.this, R.string.zhangpictures));
                            return;
                        }
                    }
                    Intent intentcameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A random UUID name makes each photo its own file; image_path is set before
                    // the launch because the result only carries a status code.
                    String camaiaImgName = UUID.randomUUID().toString() + ".jpg";
                    image_path = Constants.CAMERAIMG + camaiaImgName;
                    File file = new File(image_path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // EXTRA_OUTPUT tells the camera app to write the full-size photo to this file
                    // rather than return a thumbnail.
                    intentcameia.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intentcameia, 1);
                } else if (viewId == R.id.btn_sound) {
                    startAudio();
                }
            }
        }, true);
        choiseDialog.showAtLocation((View) findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Shows a toast and does nothing else; no video path exists on this screen.
     */
    public void addVedio(View v) {
        CommonTools.showShortToast(this, R.string.thescreenyetopenpleasewaitandsee);
    }

    /**
     * Checks the network and that the text is not empty, then sends text-only or with attachments,
     * depending on how many entries the grid holds.
     */
    public void sendSay() {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
            dismissLoadingDialog();
            return;
        }
        if (StringUtils.isEmpty(tvcontent.getText().toString())) {//内容不能为空
            CommonTools.showShortToast(this, R.string.pleasefillinthetitle);
            return;
        }
        if (StringUtils.isEmpty(tvcontent.getText().toString()) && adapter.getData().size() <= 1) {//如果内容为空，再没有添加图片或录音，则不能发送
            CommonTools.showShortToast(this, R.string.emptycontentcannotbereleased);
            return;
        }

        // Size 0 or 1 means only the add tile is present, so the text goes straight to the server
        // with an empty urls field.
        if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {//如果只添加了一个元素或什么都没有添加
            //没有图片和音频
            sendCircleinfoToHttp(baseApplication.getSessionId(), id_2, tvcontent.getText().toString(), "", info.getExchange_id());
        } else {
            //有图片和音频，做多线程上传
            ArrayList<String> imgs = new ArrayList<String>();
            ArrayList<String> imgs_http = new ArrayList<String>();
            for (String s : adapter.getData()) {
                // Skipping the add tile here also keeps substring(0, 8) from throwing on the
                // one-character "0".
                if (s.equals("0")) continue;//如果是+号则跳过
                // Local images are entries that start with "/storage" and end in jpg or png;
                // entries shorter than eight characters would make substring(0, 8) throw.
                if ("/storage".equals(s.substring(0, 8)) && ("jpg".equals(s.substring(s.length() - 3, s.length())) || "png".equals(s.substring(s.length() - 3, s.length())))){
                    imgs.add(s);
                } else if ("http".equals(s.substring(0, 4))) {//远程图片，需要遍历出来
                    imgs_http.add(s);
                } else {
                    // Audio entries are split by where they come from. With mp3 empty the
                    // recording is local, so "@10000@/storage/x.mp3" yields "/storage/x.mp3" for
                    // upload. Otherwise the part from "client/" on goes with the remote URLs, so
                    // that path must contain "client/" or indexOf returns -1 and substring throws.
                    if ("".equals(mp3)) {
                        if ("mp3".equals(s.substring(s.length() - 3, s.length()))) {
                            imgs.add(s.substring(s.indexOf("/storage"), s.length()));
                        }
                    } else {
                        if ("mp3".equals(s.substring(s.length() - 3, s.length()))) {
                            imgs_http.add(s.substring(s.indexOf("client/"), s.length()));
                        }
                    }
                }
            }
            CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.uploadpleasewaitamoment);
            post = new ToDoTaskFriendsMuitiPost(imgs, baseApplication.getSessionId(), id_2, tvcontent.getText().toString() + "", handler, info.getExchange_id(), imgs_http);
            // Runs the upload task on a new cached thread pool; its outcome reaches the activity
            // only through handler.
            post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        }
    }


    /**
     * Stops playback, stops any active recording (recorderingLock false) and resets the lock, then
     * closes with RESULT_CANCELED.
     */
    public void onBackBtn(View view) {
        stopRecording();
        if (!recorderingLock) {
            recorderingLock = true;
            AudioManager.stopMediaRecorder();
        }
        setResult(RESULT_CANCELED, null);
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_path", image_path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target path saved above, so the request 1 branch can open the photo
        // after recreation.
        image_path = savedInstanceState.getString("image_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any result other than RESULT_OK is ignored for all three request codes, so a cancelled
        // camera or picker leaves the grid as it was.
        if (resultCode != RESULT_OK)
            return;
        // 拍照
        if (requestCode == 1 && resultCode == RESULT_OK) {
            File file = new File(image_path);
            try {
                Uri originalUri = Uri.fromFile(file);
                // Two-pass decode: the first pass reads only the bounds and returns null, and the
                // second decodes with inSampleSize 4. A 4000x3000 photo becomes 1000x750,
                // one-sixteenth of the pixels, before it is copied into the media store.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream boundsIn = getContentResolver().openInputStream(originalUri);
                Bitmap bitmap = BitmapFactory.decodeStream(boundsIn, null, options); // 此时返回bm为空
                boundsIn.close();
                int inSampleSize = 4;
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                InputStream in = getContentResolver().openInputStream(originalUri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                MediaStore.Images.Media.insertImage(
                        getContentResolver(), bitmap, null, null);
                // Asks the media scanner to index the file so it shows up in the gallery; the grid
                // gets the original full-size path, not the downsampled bitmap.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        originalUri));
                adapter.addTofirst(image_path);
                adapter.notifyDataSetChanged();
            } catch (IOException e) {
                Log.e("AddCircleInfoActivity", e.getMessage());
            }
        }
        // Rebuilds the list from scratch: the add tile, then the current recording rebuilt from
        // currentAudioResMap, then each file the picker returned. Entries the user unselected
        // therefore disappear.
        if (requestCode == 2) {
            adapter.getData().clear();
            adapter.getData().add("0");
            if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
            }
            for (String s : data.getExtras().getStringArrayList("files")) {
                adapter.addTofirst(s);
            }
            adapter.notifyDataSetChanged();
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {//如果是删除某一张
            // The viewer sets "isCanle" when the user deleted the image; the stored position is
            // then removed from the grid.
            if (data.getExtras().getBoolean("isCanle", false)) {
                adapter.removeItem(currentOnclickPosition);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 重写退出方法，如果到达键盘某键点击，如果录音界面弹出，则不能退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back inside the recorder dialog is swallowed: while recording it only shows a prompt,
        // otherwise it stops playback and closes the dialog. Back with no dialog open cancels the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recorderDialog != null && recorderDialog.isShowing()) {
                if (!recorderingLock) {//如果未点击保存就直接点击退出录音按钮不做处理
                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.inrecordingclickthebuttonagaintoend);
                    return false;
                }
                stopRecording();
                recorderDialog.dismiss();
                return false;
            }
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initEvents() {
        // The no-argument Handler binds to the looper of the thread that runs initEvents, so work
        // posted from network or upload callbacks is shown on that thread. Code 1 finishes with
        // RESULT_OK, and codes 2 to 4 only show a toast.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.resendclasscirclesuccess);
                    ToDoTaskFriendsActivity.this.setResult(RESULT_OK, new Intent());
                    ToDoTaskFriendsActivity.this.finish();
                } else if (msg.what == 2) {
                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.failinsend);
                } else if (msg.what == 3) {
                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.uploadfailed);
                } else if (msg.what == 4) {
                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.pleasetryagain);
                }
            }
        };
    }

    /**
     * Hides the keyboard and opens the recorder dialog, unless one is already showing; all
     * recording, playback, delete, confirm and cancel actions are handled in its listener.
     */
    public void startAudio() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (recorderDialog != null && recorderDialog.isShowing()) {//录音对话框已显示，函数退出
            return;
        }
        // isExitAudio tells RecorderView whether a recording already exists, so the dialog can
        // open in its "has recording" state.
        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {//发布时候已经存在录音
            isExitAudio = true;
        } else {
            isExitAudio = false;
        }
        recorderDialog = new RecorderView(ToDoTaskFriendsActivity.this, new View.OnClickListener() {
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.imgPlayering) {//点击音频播放按钮
                    // Playback needs no recording in progress, a saved recording and no playback
                    // running. audioPlayerLock is set false for the whole playback; the completion
                    // listener or an error sets it back to true, which also ends the blink thread
                    // started with flag "2".
                    if (recorderingLock) {//如果录音锁
                        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            if (audioPlayerLock) {//播放锁没锁
                                audioPlayerLock = false;
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(currentAudioResMap.get("path"));
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    mediaPlayer
                                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                public void onCompletion(
                                                        MediaPlayer mp) {
                                                    mediaPlayer.stop();
                                                    mediaPlayer.reset();
                                                    mediaPlayer.release();
                                                    mediaPlayer = null;
                                                    audioPlayerLock = true;
                                                }
                                            });
                                    animationWidget(RecorderView.imgPlayering, "2");
                                } catch (IllegalArgumentException ex) {
                                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.resourceerrorpleasererecord);
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    audioPlayerLock = true;
                                } catch (SecurityException ex) {
                                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.resourceerrorpleasererecord);
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    audioPlayerLock = true;
                                } catch (IllegalStateException ex) {
                                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.resourceerrorpleasererecord);
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    audioPlayerLock = true;
                                } catch (IOException ex) {
                                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.resourceerrorpleasererecord);
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    audioPlayerLock = true;
                                }
                            } else {
                                CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.playingrecording);
                            }
                        }
                    }
                } else if (viewId == R.id.imgSave) {//点击录音按钮
                    // The record button toggles. The first tap sets recorderingLock false, starts
                    // AudioManager and starts blinking; the second tap stops it and takes the map
                    // stopMediaRecorder returns. An existing recording must be deleted before a
                    // new one starts.
                    if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.recordalreadyexistscanbererecordedafterdeletion);
                    } else {
                        if (recorderingLock) {//如果录音锁
                            recorderingLock = false;
                            RecorderView.tvPrompt.setText(R.string.recordingclicksave);
                            try {
                                AudioManager.startMediaRecorder();
                                animationWidget(RecorderView.imgSave, "1");
                            } catch (IOException e) {
                                recorderingLock = true;
                                CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.recordingfailedpleasererecording);
                                RecorderView.tvPrompt.setText(R.string.clickrecording);
                                currentAudioResMap.clear();
                            }
                        } else {//录音锁没有锁的时候
                            recorderingLock = true;
                            // The returned map replaces the field, so later checks read the new
                            // path and time; an empty result counts as a failed save.
                            currentAudioResMap = AudioManager.stopMediaRecorder();
                            if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                                CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.savefailedpleasererecord);
                                RecorderView.tvPrompt.setText(R.string.clickrecording);
                                currentAudioResMap.clear();
                            } else {
                                //发送录音
                                RecorderView.tvPrompt.setText(R.string.doyouwanttoreleasethisrecording);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
                                RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
                                // Showing layOk, the confirm bar, is what onTouchEvent and the
                                // text box listener check to keep the dialog open.
                                RecorderView.layOk.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (viewId == R.id.imgDel) {//删除录音
                    // Delete works only when neither recording nor playback is active.
                    if (recorderingLock && audioPlayerLock) {//如果录音锁没锁
                        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            // A server recording cannot be deleted remotely, so only its
                            // "@time@mp3" grid entry is dropped. Clearing mp3 makes sendSay treat
                            // any later recording as local.
                            if (!"".equals(mp3)) {//如果mp3存在，则是服务下载下来的路径，那么不能删除服务器的，所以只删除listview里面的
                                adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + mp3);
                                adapter.notifyDataSetChanged();
                                mp3 = "";
                            } else {
                                //删除录音的文件
                                File f = new File(currentAudioResMap.get("path"));
                                if (f.exists()) {
                                    f.delete();
                                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.deletesuccess);
                                } else {
                                    CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.deletefailedrecordingfailedtoproperlysave);
                                }
                            }
                            if (RecorderView.layOk.isShown()) {
                                RecorderView.layOk.setVisibility(View.GONE);
                            }
                            RecorderView.tvPrompt.setText(R.string.clickrecording);
                            // Also removes the "@time@path" form of the entry and resets the
                            // dialog's icons to the empty state.
                            adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                            adapter.notifyDataSetChanged();
                            currentAudioResMap.clear();
                            RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                            RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                            RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
                        }
                    }
                } else if (viewId == R.id.btnConfirm) {//确定录音生效
                    stopRecording();
                    // Confirm stops playback, then adds the recording to the grid; the contains
                    // check stops a second copy when the dialog is reopened and confirmed again.
                    if (currentAudioResMap != null && !StringUtils.isEmpty(currentAudioResMap.get("path")) && !StringUtils.isEmpty(currentAudioResMap.get("time"))) {//录音不为空且有路径才加入
                        if (!adapter.getData().contains("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"))) {
                            adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        CommonTools.showShortToast(ToDoTaskFriendsActivity.this, R.string.therecordingcouldnotbesavedsuccessfully);
                    }
                    recorderDialog.dismiss();
                } else if (viewId == R.id.btnCancel) {//点击了取消按钮
                    //如果已经录音，但是放弃了，把录音文件给删了，如果存在删除，不存在，则不用删除
                    stopRecording();
                    // Cancel throws away the recording: it deletes the file if it exists and
                    // removes the grid entry, so nothing half-kept stays behind.
                    if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        File f = new File(currentAudioResMap.get("path"));
                        if (f.exists()) {
                            f.delete();
                        }
                        adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();
                    }
                    currentAudioResMap.clear();
                    recorderDialog.dismiss();
                }
            }
        }, isExitAudio);
        recorderDialog.showAtLocation((View) findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 闪动功能，开启子线程完成
     *
     * @param imgView 闪动的控件
     * @param flag    "1"为录音，否则为播放
     */
    public void animationWidget(final ImageView imgView, final String flag) {
        //如果是录音，开启线程，录音锁是false，则开始、播放，播放锁是false
        final Handler myhandler = new Handler() {
            // Odd counts fade the icon in from 0.1 to 1.0 and even counts fade it out; each fade
            // lasts one second, in step with the sender's sleep.
            public void handleMessage(Message msg) {
                if (msg.arg1 % 2 == 0) {
                    AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0.1f);
                    aa1.setDuration(1000);
                    imgView.startAnimation(aa1);
                } else {
                    AlphaAnimation aa2 = new AlphaAnimation(0.1f, 1.0f);
                    aa2.setDuration(1000);
                    imgView.startAnimation(aa2);
                }

            }
        };
        // Sends counts 1, 2, 3 and so on, one per second, for as long as the chosen lock is false:
        // recorderingLock for flag "1", audioPlayerLock otherwise. The locks are volatile, so this
        // thread sees them flip back to true and stops.
        new Thread() {
            public void run() {
                int i = 1;
                while (flag.equals("1") ? !recorderingLock : !audioPlayerLock) {
                    Message m = new Message();
                    m.arg1 = i;
                    myhandler.sendMessage(m);
                    i++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MessageDialog", e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * Stops and releases only the MediaPlayer; it never stops a recording. Setting audioPlayerLock
     * to true also ends the playback blink loop.
     */
    public void stopRecording() {//结束播放
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioPlayerLock = true;
        }
    }

    /**
     * 如果弹出Dialog就点击外面dismiss，但不关闭activity
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果播放和录音都没有操作
        if (audioPlayerLock && recorderingLock && recorderDialog != null && recorderDialog.isShowing() && !RecorderView.layOk.isShown()) {
            recorderDialog.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 描述：分享的提交
     *
     * @param sid
     * @param taskid
     * @param content
     * @param urls
     * @param exchangeId
     */
    public void sendCircleinfoToHttp(String sid, String taskid, String content, String urls, String exchangeId) {
        // Used only for sends without attachments; urls is empty on that path.
        RequestParams params = new RequestParams();
        params.add("s_id", sid);
        params.add("content", content);
        params.add("urls", urls);
        params.add("exchangeId", exchangeId);
        params.add("taskid", taskid);
        // Turns the server result into handler codes: 1 on success, 2 on failure.
        GenericResponseHandler handler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
            public void onSuccess(PssGenericResponse response) {//服务成功
                Message msg = new Message();
                msg.what = 1;
                ToDoTaskFriendsActivity.this.handler.sendMessage(msg);
            }

            public void onFailure(String errorCode, String errorMessage) {
                Message msg = new Message();
                msg.what = 2;
                ToDoTaskFriendsActivity.this.handler.sendMessage(msg);
            }
        }, true);
        // Asynchronous POST to EXCHANGE; the callbacks above report the result through handler.
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params, handler);
    }
}
