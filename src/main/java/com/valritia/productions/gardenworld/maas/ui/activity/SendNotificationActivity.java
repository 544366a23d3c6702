/*
 * Lets a user write a notification with a title, body text, up to nine images and one voice
 * recording, choose copy options, and send it to recipients whose ids and names come in the
 * starting intent. The image grid's adapter list is the shared attachment model: "0" is the add
 * tile, an "@time@path" string is the recording, and any other entry is an image path or download
 * URL. A send takes one of three routes: text only through SendNotificeThread, forwarded content
 * with attachments through sendNotificationHttp, or new content with attachments through
 * SendNotificationMultiPost. The two thread routes post messages with arg1 SENDNOTIFICE to
 * mHandler, which closes the progress dialog and shows the outcome. When the static
 * FragmentOneInfo.flag is set, the FragmentOneInfo fields fill the form and adding attachments is
 * refused. Recording and playback state live in the volatile recorderingLock and audioPlayerLock
 * flags, which a background animation thread also reads.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.components.SendNotificationMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SendNotificationActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set as arg1 on each result message this class sends to mHandler; the handler's switch reacts
     * to no other value.
     */
    private final static int SENDNOTIFICE = 3;
    private TextView tvTitle;
    private UnSlideGridView imgGridView;
    /**
     * Changes to the adapter's data list are followed by notifyDataSetChanged so the grid redraws;
     * the list is read again when counting images and when sending.
     */
    private AddImgsAdapter adapter;
    private AddCircleImageView choiseDialog;//添加弹窗
    private RecorderView recorderDialog;
    /**
     * Set just before the camera intent starts and read back in onActivityResult for request 9, so
     * it is saved and restored with the instance state in case the activity is recreated while the
     * camera app is open.
     */
    private String image_path;//图片地址
    private ProgressDialog progressDialog = null;
    //音频媒体播放器初始锁
    private volatile boolean audioPlayerLock = true;
    //音频录制锁
    private volatile boolean recorderingLock = true;
    // 录制音频播放
    private MediaPlayer mediaPlayer = null;
    /**
     * Holds the "path" and "time" of the current recording, as returned by
     * AudioManager.stopMediaRecorder; an empty map or an empty "path" means nothing is recorded,
     * and the grid entry for the recording is "@" + time + "@" + path.
     */
    private HashMap<String, String> currentAudioResMap;

    private Button btnOk;
    private EditText etTitle;
    private EditText etContent;
    /**
     * Recipient ids, sent under "childid" or "empid" depending on flag; a send is refused while
     * this is null or empty.
     */
    private ArrayList<String> lsChilds;
    private ArrayList<String> child_names;
    /**
     * Recipient kind from the intent. The send code acts only on "teacher", "child" and "leader",
     * and "child" is the only value that shows the copy options.
     */
    private String flag;

    private LinearLayout layCopysend;
    /**
     * Copy-to-teacher choice, flipped by onClick and sent as "1" when true and "0" when false;
     * isCopyL below works the same way for leaders.
     */
    private boolean isCopyT = true;
    private boolean isCopyL = true;

    private ImageView ivCsTeacher;
    private TextView tvCsTeacher;
    private ImageView ivCsLeader;
    private TextView tvCsLeader;

    private SendNotificationMultiPost post;

    /**
     * Grid position of the image opened for preview, kept so the request 3 result can remove that
     * item when the preview reports a delete.
     */
    private int currentOnclickPosition;

    private TextView tvsendout;

    public SendNotificationActivity() {
        // Hands the layout resource to BaseActivity, which inflates it.
        super(R.layout.activity_sendnotification);
    }

    @Override
    protected void initViews() {
        // Either extra may be absent, leaving the field null; the send click checks lsChilds for
        // null or empty, but initEvents iterates child_names directly.
        this.lsChilds = getIntent().getStringArrayListExtra(
                "child_ids");
        this.child_names = getIntent().getStringArrayListExtra(
                "child_names");
    }

    @Override
    protected void initEvents() {
        // Builds the recipient label: each name followed by the separator, then a count suffix.
        // With names "A" and "B" the text is the prefix, then "A、B、", then the suffix with 2.
        StringBuilder sb = new StringBuilder();
        sb.append("发送给:");
        for (String str : child_names) {
            sb.append(str + "、");
        }
        sb.append("...等"+child_names.size()+"个用户");
        tvsendout.setText(sb.toString());
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        // The intent must carry "flag"; the flag.equals calls below and in the click handlers
        // would throw on a null value.
        this.flag = getIntent().getStringExtra("flag");
        currentAudioResMap = new HashMap<>();
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);

        layCopysend = (LinearLayout) findViewById(R.id.layCopysend);
        ivCsTeacher = (ImageView) findViewById(R.id.ivCsTeacher);
        tvCsTeacher = (TextView) findViewById(R.id.tvCsTeacher);
        ivCsLeader = (ImageView) findViewById(R.id.ivCsLeader);
        tvCsLeader = (TextView) findViewById(R.id.tvCsLeader);
        tvsendout = (TextView) findViewById(R.id.tvsendout);

        ivCsTeacher.setOnClickListener(this);
        tvCsTeacher.setOnClickListener(this);
        ivCsLeader.setOnClickListener(this);
        tvCsLeader.setOnClickListener(this);
        // Both copy options start checked, which matches the checkbox images onClick switches
        // between.
        isCopyL = true;
        isCopyT = true;

        tvTitle.setText(R.string.editnotification);

        // Only child recipients get the copy-to-teacher and copy-to-leader row; the forwarding
        // branch further down hides it again.
        if (flag.equals("child")) {
            layCopysend.setVisibility(View.VISIBLE);
        } else {
            layCopysend.setVisibility(View.GONE);
        }

        tvTitle.getPaint().setFakeBoldText(true);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setVisibility(View.VISIBLE);
        // Checks run in order (network, recipients, title) and the first failure shows a toast and
        // returns before any dialog opens; after that a progress dialog opens and one of three
        // send routes starts.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(BaseApplication
                        .getInstance())) {
                    CommonTools.showShortToast(BaseApplication
                            .getInstance(), R.string.networkconnectionnotopen);
                    return;
                }

                // The empty-recipient toast depends on flag: "teacher" gets its own message, every
                // other value gets the student message.
                if (lsChilds == null || lsChilds.size() == 0) {
                    if (flag.equals("teacher")) {
                        CommonTools.showShortToast(SendNotificationActivity.this, R.string.pleasechooseateacher);
                    } else {
                        CommonTools.showShortToast(SendNotificationActivity.this, R.string.pleaseselectstudents);
                    }
                    return;
                }

                // Only the title is required; empty content is sent as an empty string after trim.
                if (StringUtils.isEmpty(etTitle.getText().toString())) {
                    CommonTools.showShortToast(SendNotificationActivity.this,
                            R.string.pleasefillinthetitle);
                    return;
                }

                //转发通知
                if (FragmentOneInfo.flag) {
                    //点击保存后 弹出提示框
                    progressDialog = ProgressDialog.show(SendNotificationActivity.this, StringUtils.getText
                                    (SendNotificationActivity.this,
                                            R.string.onemomentplease),
                            StringUtils.getText(
                                    SendNotificationActivity.this,
                                    R.string.forwardnotificationpleasewaitpatiently),
                            true, true);
                    //如果不是单添加纯文本就得转换图片
                    if (adapter.getData().size() == 0
                            || adapter.getData().size() == 1) {//纯文本
                        // A list of size 0 or 1 holds at most the "0" add tile, so there is
                        // nothing to upload and the text-only thread sends title and content.
                        SendNotificeThread sendNotificeThread = new SendNotificeThread(lsChilds, etTitle.getText().toString().trim(), etContent.getText().toString().trim(), flag);
                        sendNotificeThread.start();
                    } else {//带图片的转发
                        //得到所有要发送的图片
                        String imgUrl = "";
                        // Joins the forwarded image names with a leading comma each time, e.g.
                        // ["a.jpg", "b.jpg"] gives ",a.jpg,b.jpg"; sendNotificationHttp drops the
                        // first character to get "a.jpg,b.jpg".
                        for (String img : FragmentOneInfo.res) {
                            imgUrl += "," + img;
                        }
                        // Copy flags are passed as "0" here because forwarding hides the copy row;
                        // title and content come from the edited fields, images and audio from
                        // FragmentOneInfo.
                        sendNotificationHttp(lsChilds, etTitle.getText().toString().trim(), etContent.getText().toString().trim(), imgUrl, FragmentOneInfo.audioRes, "0", "0");

                    }

                } else {
                    //点击保存后 弹出提示框
                    progressDialog = ProgressDialog.show(SendNotificationActivity.this, StringUtils.getText
                            (SendNotificationActivity.this,
                                    R.string.onemomentplease), StringUtils.getText(SendNotificationActivity.this, R.string.pleasewaitpatientlyforthenotificationtobesent), true, true);
                    //发送通知
                    if (adapter.getData().size() == 0
                            || adapter.getData().size() == 1) {//纯文本
                        // Same text-only route as the forwarding branch, chosen by the same
                        // list-size test.
                        SendNotificeThread sendNotificeThread = new SendNotificeThread(lsChilds, etTitle.getText().toString().trim(), etContent.getText().toString().trim(), flag);
                        sendNotificeThread.start();
                    } else {//带图片的发送
                        //得到所有要发送的图片
                        ArrayList<String> images = new ArrayList<String>();
                        //map封装数据
                        Map mapData = new HashMap();
                        // Collects upload paths: skips the "0" tile and entries shorter than four
                        // characters, keeps image paths as they are and, for entries ending in
                        // ".mp3", keeps only what follows the last "@", so "@12@/x/a.mp3" becomes
                        // "/x/a.mp3".
                        for (String url : adapter.getData()) {
                            if (!url.equals("0") && url.length() >= 4) {
                                if (!url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                                    images.add(url);
                                } else {
                                    images.add(url.substring(url.lastIndexOf("@") + 1,
                                            url.length()));
                                }
                            }
                        }

                        // Recipients, subject and content go into the map the multipart post
                        // receives alongside the file list.
                        mapData.put("childid", lsChilds);
                        mapData.put("msgsubject", etTitle.getText().toString().trim());
                        mapData.put("msgcontent", etContent.getText().toString().trim());

                        // Copy choices travel as "1" or "0" strings under "ct" and "cl".
                        if (isCopyT) {
                            mapData.put("ct", "1");
                        } else {
                            mapData.put("ct", "0");
                        }

                        if (isCopyL) {
                            mapData.put("cl", "1");
                        } else {
                            mapData.put("cl", "0");
                        }

                        // The post gets mHandler, the recipient kind, the user id and the grade
                        // class id along with the files and map.
                        post = new SendNotificationMultiPost(images, mapData, mHandler, flag, baseApplication.getUserId_2(), baseApplication.getGradeClass().getGcId());
                        // A new cached thread pool is created for each send and the task runs on
                        // it with no string arguments.
                        post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                    }
                }
            }

        });

        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);

        // Replaces the list reference with a new empty list.
        lsChilds = new ArrayList<String>();


        adapter = new AddImgsAdapter(this);
        // The "0" entry is the add tile; the item-click handler and every size check treat it as a
        // non-attachment.
        adapter.addTofirst("0");
        imgGridView.setAdapter(adapter);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In forwarding mode the add tile and audio playback only show toasts; images can
                // still be previewed and removed.
                if (FragmentOneInfo.flag) {
                    if (adapter.getData().get(position).equals("0")) {
                        CommonTools.showShortToast(SendNotificationActivity.this, R.string.theforwardingmessagedoesnotsupportaddingpictures);
                    } else {//点item查看图片，音频
                        if (adapter.getData().get(position).endsWith(".mp3")) {//音频不进入预览
                            CommonTools.showShortToast(SendNotificationActivity.this, R.string.forwardingmessagedoesnotsupportplaybackrecording);
                        } else {
                            Intent intent = new Intent(SendNotificationActivity.this, ImageSingleEditActivity.class);
                            intent.putExtra("imgMainUrl", adapter.getData().get(position));
                            // Request code 3 returns from the preview screen; onActivityResult
                            // uses currentOnclickPosition to find the item.
                            startActivityForResult(intent, 3);
                            currentOnclickPosition = position;
                        }
                    }
                } else {
                    if (adapter.getData().get(position).equals("0")) {
                        // Tapping the "0" tile opens the chooser popup for gallery, camera or
                        // recording.
                        addPhoto();
                    } else {//点item查看图片，音频
                        if (adapter.getData().get(position).endsWith(".mp3")) {//音频不进入预览
                            // Any ".mp3" entry opens the recorder dialog, which plays the file in
                            // currentAudioResMap rather than the tapped entry.
                            startAudio();
                        } else {
                            Intent intent = new Intent(SendNotificationActivity.this, ImageSingleEditActivity.class);
                            // Local entries are bare file paths, so the preview screen gets them
                            // with a "file://" prefix. Forwarded entries are already URLs and are
                            // passed unchanged.
                            intent.putExtra("imgMainUrl", "file://" + adapter.getData().get(position));
                            startActivityForResult(intent, 3);
                            currentOnclickPosition = position;
                        }
                    }
                }

            }
        });

        //转发消息
        if (FragmentOneInfo.flag) {
            // Forwarding hides the copy row even for child recipients and fills the form from the
            // static FragmentOneInfo fields.
            layCopysend.setVisibility(View.GONE);
            etTitle.setText(FragmentOneInfo.title);
            etContent.setText(FragmentOneInfo.content);
            //图片
            if (FragmentOneInfo.res != null && FragmentOneInfo.res.size() > 0) {
                for (String img : FragmentOneInfo.res) {
                    // Forwarded images are stored as full download URLs. Local images are stored
                    // as bare file paths and only get "file://" when they are previewed.
                    adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG + img);
                }
            }
            //音频
            if (FragmentOneInfo.audioRes != null && !"".equals(FragmentOneInfo.audioRes)) {
                // Forwarded audio gets the same "@...@" shape as a local recording, with the audio
                // reference after the last "@".
                adapter.addTofirst("@" + "10000" + "@" + FragmentOneInfo.audioRes);
            }
            // One redraw after all forwarded entries are added.
            adapter.notifyDataSetChanged();
        }


    }

    public void onBackBtn(View v) {
        // Stops any playback first, then stops an active recording and resets its lock; the map
        // stopMediaRecorder returns is not kept because the screen is closing.
        stopRecording();
        if (!recorderingLock) {
            recorderingLock = true;
            AudioManager.stopMediaRecorder();
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output path so the request 9 result can still find the photo after
        // recreation.
        outState.putString("image_path", image_path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output path saved in onSaveInstanceState.
        image_path = savedInstanceState.getString("image_path");
    }


    /**
     * Opens the bottom popup whose buttons pick gallery, camera, recording or cancel; the gallery
     * and camera buttons first enforce the nine-image limit.
     */
    public void addPhoto() {
        View parentLayout = findViewById(R.id.lay_sendnotification);
        // Hides the soft keyboard only when a view has focus, since its window token is needed for
        // the call.
        if (getCurrentFocus() != null) {
            //隐藏软键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        choiseDialog = new AddCircleImageView(this,
                new View.OnClickListener() {
                    public void onClick(View v) {

                        if (v.getId() == R.id.btn_photo) {

                            // Looks for a recording among the entries, because it takes a list
                            // slot that is not an image.
                            boolean isHaveSounf = false;
                            for (String soundt : adapter.getData()) {
                                if (!soundt.equals("0")) {
                                    //判断是音频还是图片
                                    if (soundt.length() >= 4) {
                                        if (soundt.substring(soundt.length() - 4, soundt.length()).equals(".mp3")) {
                                            isHaveSounf = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Limit check: with a recording the list holds the "0" tile, the
                            // recording and images, so 11 entries means 9 images; without one, 10
                            // entries means 9 images.
                            if (isHaveSounf) {
                                if (adapter.getData().size() >= 11) {
                                    CommonTools.showShortToast(
                                            SendNotificationActivity.this,
                                            R.string.addupto9images);
                                    return;
                                }
                            } else {
                                if (adapter.getData().size() >= 10) {
                                    CommonTools.showShortToast(
                                            SendNotificationActivity.this,
                                            R.string.addupto9images);
                                    return;
                                }
                            }

                            Intent intent = new Intent(SendNotificationActivity.this,
                                    ImgGridViewCheckActivity.class);
                            Bundle bundle = new Bundle();
                            // Passes the current images, without the tile and recordings, so the
                            // picker can show them as already selected.
                            ArrayList<String> selectedImgs = new ArrayList<String>();
                            for (String url : adapter.getData()) {
                                if (!url.equals("0")) {
                                    if (!url.contains(".mp3")) {
                                        selectedImgs.add(url);
                                    }
                                }
                            }
                            bundle.putStringArrayList("selectedList",
                                    selectedImgs);
                            intent.putExtras(bundle);
                            // Request code 8; its result rebuilds the whole list from the picker's
                            // "files" extra.
                            startActivityForResult(intent, 8);

                        } else if (v.getId() == R.id.btn_cameia) {
                            // Same recording scan and nine-image limit as the gallery button.
                            boolean isHaveSounf = false;
                            for (String soundt : adapter.getData()) {
                                if (!soundt.equals("0")) {
                                    //判断是音频还是图片
                                    if (soundt.length() >= 4) {
                                        if (soundt.substring(soundt.length() - 4, soundt.length()).equals(".mp3")) {
                                            isHaveSounf = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (isHaveSounf) {
                                if (adapter.getData().size() >= 11) {
                                    CommonTools.showShortToast(
                                            SendNotificationActivity.this,
                                            R.string.addupto9images);
                                    return;
                                }
                            } else {
                                if (adapter.getData().size() >= 10) {
                                    CommonTools.showShortToast(
                                            SendNotificationActivity.this,
                                            R.string.addupto9images);
                                    return;
                                }
                            }
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);

                            // A random UUID name keeps each capture from overwriting an earlier
                            // photo in the camera folder.
                            String filename = UUID.randomUUID().toString()
                                    + ".jpg";
                            image_path = Constants.CAMERAIMG
                                    + filename;
                            File file = new File(image_path);
                            // Clears any leftover file at the chosen path before the camera writes
                            // there.
                            if (file.exists()) {
                                file.delete();
                            }
                            // With EXTRA_OUTPUT the camera app writes the full image to this file,
                            // so the result is read from image_path rather than from the returned
                            // intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

                            // Request code 9 is handled by the camera branch of onActivityResult.
                            startActivityForResult(intent, 9);
                        } else if (v.getId() == R.id.btn_sound) {
                            startAudio();
                        } else if (v.getId() == R.id.btn_cancel) {
                            // 取消不做处理
                        }
                    }
                }, true);
        // The popup is anchored to the bottom centre of the root layout.
        choiseDialog.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for all request codes, so cancelled pickers
        // leave the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 8) {
            // Rebuilds the list: clears it, re-adds the "0" tile and the current recording, then
            // adds each file the picker returned.
            adapter.getData().clear();
            adapter.getData().add("0");
            // Keeps the recording because the gallery picker only knows about images.
            if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                adapter.addTofirst("@"
                        + currentAudioResMap.get("time") + "@"
                        + currentAudioResMap.get("path"));
            }
            // The picker must return a "files" string list in its extras.
            for (String url : data.getExtras().getStringArrayList("files")) {
                adapter.addTofirst(url);
            }
            adapter.notifyDataSetChanged();
        }

        if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                File file = new File(image_path);
                try {
                    Uri uri = Uri.fromFile(file);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // First decode reads only the image bounds into opts and allocates no bitmap.
                    opts.inJustDecodeBounds = true;
                    InputStream boundsStream = getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(
                            boundsStream, null,
                            opts);
                    boundsStream.close();

                    // A sample size of 4 decodes the photo at a quarter of its width and height,
                    // e.g. 4000×3000 becomes 1000×750.
                    opts.inSampleSize = 4;

                    opts.inJustDecodeBounds = false;
                    InputStream imageStream = getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(
                            imageStream, null,
                            opts);
                    imageStream.close();

                    // The downscaled bitmap is inserted into the media store; the grid entry still
                    // points at the full-size file.
                    MediaStore.Images.Media.insertImage(
                            getContentResolver(), bitmap, null, null);
                    // Asks the media scanner to index the captured file.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    adapter.addTofirst(image_path);
                    adapter.notifyDataSetChanged();

                } catch (IOException e) {
                    // A read failure is logged and the photo is not added to the list.
                    Log.e("AddCircleInfoActivity", e.getMessage());
                }
            }
        }

        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                boolean isCanle = data.getExtras().getBoolean("isCanle", false);
                if (isCanle) {
                    // The entry is read before removal so forwarded images can also be dropped
                    // from the send list.
                    String removedEntry = adapter.getData().get(currentOnclickPosition);
                    adapter.removeItem(currentOnclickPosition);
                    if (FragmentOneInfo.flag) {
                        // Strips the download prefix added during forwarding, e.g. DOWNLOAD_IMG +
                        // "x.jpg" becomes "x.jpg", which is then removed from FragmentOneInfo.res.
                        FragmentOneInfo.res.remove(removedEntry.substring(PssUrlConstants.DOWNLOAD_IMG.length()));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    public void startAudio() {
        // Returns early so a second tap cannot stack another recorder dialog.
        if (recorderDialog != null && recorderDialog.isShowing()) {
            return;
        }
        // Tells RecorderView whether a saved recording already exists, so it can open in the
        // matching state.
        boolean selectStatus = currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"));
        recorderDialog = new RecorderView(SendNotificationActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play button: does nothing while recording or when nothing is saved, and refuses
                // a second start while audio is already playing.
                if (v.getId() == R.id.imgPlayering) {
                    //判断是否正在录音以及播放中
                    if (recorderingLock) {//没有正在录音

                        if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            return;
                        }

                        // audioPlayerLock true means idle; it is cleared here and set back when
                        // playback ends or fails.
                        if (audioPlayerLock) {
                            audioPlayerLock = false;
                            mediaPlayer = new MediaPlayer();
                            //播放录制的声音
                            try {
                                // setDataSource, prepare and start run synchronously on the UI
                                // thread; any failure lands in the catch blocks below.
                                mediaPlayer.setDataSource(currentAudioResMap.get("path"));
                                mediaPlayer.prepare();
                                mediaPlayer.start();

                                // On completion the player is stopped, reset and released, and the
                                // lock is reset, which also ends the animation loop.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer arg0) {
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        audioPlayerLock = true;

                                    }
                                });
                                // Passing "2" makes animationWidget pulse the play icon for as
                                // long as audioPlayerLock stays false.
                                animationWidget(RecorderView.imgPlayering, "2");
                            } catch (IllegalArgumentException e) {
                                // Each failure type gets the same recovery: release the player,
                                // show a toast, reset the play and delete icons, forget the
                                // recording and unlock playback.
                                mediaPlayer.release();
                                mediaPlayer = null;
                                CommonTools.showShortToast(SendNotificationActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                audioPlayerLock = true;
                            } catch (SecurityException e) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                                CommonTools.showShortToast(SendNotificationActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                audioPlayerLock = true;
                            } catch (IllegalStateException e) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                                CommonTools.showShortToast(SendNotificationActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                audioPlayerLock = true;
                            } catch (IOException e) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                                CommonTools.showShortToast(SendNotificationActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                audioPlayerLock = true;
                            }
                        } else {
                            //播放中
                            CommonTools.showShortToast(SendNotificationActivity.this, R.string.playingrecording);
                        }
                    }
                } else if (v.getId() == R.id.imgSave) {
                    //已有录音时不能再录音
                    if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        //先删除后录音
                        CommonTools.showShortToast(SendNotificationActivity.this, R.string.
                                recordalreadyexistscanbererecordedafterdeletion);
                        return;
                    }

                    // Save button toggles recording: recorderingLock true means idle, so the first
                    // tap starts and the second tap stops. The check above refuses to record over
                    // a saved recording until it is deleted.
                    if (recorderingLock) {//没有正在录音，开始录制
                        recorderingLock = false;
                        RecorderView.tvPrompt.setText(R.string.recordingclicksave);
                        try {
                            // On success the save icon pulses while recorderingLock stays false.
                            AudioManager.startMediaRecorder();
                            animationWidget(RecorderView.imgSave, "1");
                        } catch (IOException e) {
                            // A failed start restores the idle state so the next tap tries again.
                            recorderingLock = true;
                            CommonTools.showShortToast(SendNotificationActivity.this, R.string.recordingfailedpleasererecording);
                            RecorderView.tvPrompt.setText(R.string.clickrecording);
                            currentAudioResMap.clear();
                        }
                    } else {//已经开始点击录制，点击结束
                        recorderingLock = true;
                        // The returned map replaces the current one; it must contain "path" and
                        // "time" for the recording to count as saved.
                        currentAudioResMap = AudioManager.stopMediaRecorder();

                        // A missing path means the save failed: the prompt is reset and the map
                        // cleared.
                        if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            CommonTools.showShortToast(SendNotificationActivity.this, R.string.savefailedpleasererecord);
                            RecorderView.tvPrompt.setText(R.string.clickrecording);
                            currentAudioResMap.clear();
                        } else {
                            // After a good save the icons switch to play and delete and the
                            // confirm row appears.
                            RecorderView.tvPrompt.setText(R.string.doyouwanttoreleasethisrecording);
                            RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
                            RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
                            RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
                            RecorderView.layOk.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (v.getId() == R.id.imgDel) {
                    // Delete works only when neither recording nor playing, so the file is never
                    // removed while in use.
                    if (recorderingLock && audioPlayerLock) {
                        if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            return;
                        }
                        // The toast reports whether the file was actually there to delete.
                        File file = new File(currentAudioResMap.get("path"));
                        if (file.exists()) {
                            file.delete();
                            CommonTools.showShortToast(SendNotificationActivity.this, R.string.deletesuccess);
                        } else {
                            CommonTools.showShortToast(SendNotificationActivity.this, R.string.deletefailedrecordingfailedtoproperlysave);
                        }
                        if (RecorderView.layOk.isShown()) {
                            RecorderView.layOk.setVisibility(View.GONE);
                        }
                        RecorderView.tvPrompt.setText(R.string.clickrecording);
                        // Removes the grid entry by rebuilding its exact "@time@path" string, so
                        // this must match the format used when it was added.
                        adapter.getData().
                                remove("@" + currentAudioResMap.get("time")
                                        + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();

                        // Cleared after the entry is removed, since the removal reads both keys
                        // from this map.
                        currentAudioResMap.clear();
                        RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                        RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                        RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
                    }
                } else if (v.getId() == R.id.btnConfirm) {
                    // Confirm stops playback, adds the recording to the grid if both path and time
                    // are set, then closes the dialog.
                    stopRecording();
                    //判断录音是否保存了
                    if (currentAudioResMap != null && (!StringUtils.isEmpty(currentAudioResMap.get("path")))
                            && (!StringUtils.isEmpty(currentAudioResMap.get("time")))) {
                        String audioEntry = "@"
                                + currentAudioResMap.get("time") + "@"
                                + currentAudioResMap.get("path");
                        // The contains check keeps the same recording from being added twice when
                        // the dialog is confirmed again.
                        if (!adapter.getData().contains(audioEntry)) {
                            adapter.addTofirst(audioEntry);
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        CommonTools.showShortToast(SendNotificationActivity.this, R.string.therecordingcouldnotbesavedsuccessfully);
                    }
                    // The dialog closes whether or not the recording was saved.
                    recorderDialog.dismiss();
                } else if (v.getId() == R.id.btnCancel) {
                    stopRecording();
                    // Cancelling deletes the recorded file, removes its list entry and forgets it.
                    if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        File file = new File(currentAudioResMap.get("path"));
                        if (file.exists()) {
                            file.delete();
                        }
                        adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();
                    }
                    // Cleared even when nothing was recorded, so the next dialog opens with no
                    // recording selected.
                    currentAudioResMap.clear();
                    recorderDialog.dismiss();
                }

            }
        }, selectStatus);
        View parentLayout = findViewById(R.id.lay_sendnotification);
        // The dialog is anchored to the bottom centre of the root layout, like the add popup.
        recorderDialog.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Pulses imgView once a second while an action runs: flag "1" tracks recording
     * (recorderingLock false), any other value tracks playback (audioPlayerLock false).
     */
    public void animationWidget(final ImageView imgView, final String flag) {
        // The handler binds to the calling thread's looper, so the animations run on the UI thread
        // while the loop below runs on a worker.
        Handler recorderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Even counts fade out from 1.0 to 0.1 and odd counts fade back in; the count
                // starts at 1, so the first pulse fades in, the second fades out, and so on.
                if (msg.arg1 % 2 == 0) {
                    Animation animation = new AlphaAnimation(1.0f, 0.1f);
                    animation.setDuration(1000);
                    imgView.startAnimation(animation);
                } else {
                    Animation animation = new AlphaAnimation(0.1f, 1.0f);
                    animation.setDuration(1000);
                    imgView.startAnimation(animation);
                }

            }
        };
        new Thread() {
            @Override
            public void run() {
                int recorderNumber = 1;
                // Reads the volatile locks on each pass, so the loop ends within about a second
                // after another thread sets the lock back to true.
                while (flag.equals("1") ? !recorderingLock : !audioPlayerLock) {
                    Message msg = new Message();
                    msg.arg1 = recorderNumber;
                    recorderHandler.sendMessage(msg);
                    recorderNumber += 1;
                    try {
                        // One message per second matches the 1000 ms animation length.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MessageDialog", e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void imgPlayer(View v) {
        // Opens the same recorder dialog as an audio tile.
        startAudio();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the activity closes the recorder dialog only when nothing is recording or
        // playing and the confirm row is hidden, so a finished but unconfirmed recording is not
        // lost.
        if (audioPlayerLock && recorderingLock) {
            if (recorderDialog != null && recorderDialog.isShowing()
                    && !RecorderView.layOk.isShown()) {
                recorderDialog.dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    public void stopRecording() {
        //停止播放录音
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioPlayerLock = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (recorderDialog != null && recorderDialog.isShowing()) {
                // While recording, back is consumed with a toast so the recording must be ended
                // with the save button.
                if (!recorderingLock) {
                    CommonTools.showShortToast(SendNotificationActivity.this, R.string.inrecordingclickthebuttonagaintoend);
                    return false;
                } else {
                    // When idle, back stops playback and closes only the dialog, leaving the
                    // screen open.
                    stopRecording();
                    recorderDialog.dismiss();
                    return false;
                }
            }
            // With no dialog open, back closes the screen without stopping a recording.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case SENDNOTIFICE:
                    // The progress dialog opened by the send click is closed before the result is
                    // shown.
                    progressDialog.dismiss();
                    InputMethodManager imm2 = (InputMethodManager) SendNotificationActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden for both text fields so the toast is not covered.
                    imm2.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                    imm2.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    String result = (String) msg.obj;
                    // A result of "1" counts as success: the form, the recording and the
                    // attachment list reset to just the "0" tile.
                    if ("1".equals(result)) {
                        CommonTools.showShortToast(SendNotificationActivity.this,
                                R.string.sendsuccess);
                        etTitle.setText("");
                        etContent.setText("");
                        currentAudioResMap.clear();
                        adapter.getData().clear();
                        adapter.addTofirst("0");
                        adapter.notifyDataSetChanged();
                    } else if (result == null) {
                        CommonTools.showLongToast(SendNotificationActivity.this, R.string.failinsend);
                    } else {
                        // Any other string, such as an exception message, is shown to the user as
                        // it is.
                        CommonTools.showLongToast(SendNotificationActivity.this,
                                result);
                    }
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // The icon and the label of each copy option both toggle it, and the checkbox image
        // follows the new value.
        if (v.getId() == R.id.ivCsLeader || v.getId() == R.id.tvCsLeader) {
            if (isCopyL) {
                isCopyL = false;
                ivCsLeader.setImageResource(R.drawable.checkbox_nor);
            } else {
                isCopyL = true;
                ivCsLeader.setImageResource(R.drawable.checkbox_checked);
            }
        } else if (v.getId() == R.id.ivCsTeacher || v.getId() == R.id.tvCsTeacher) {
            if (isCopyT) {
                isCopyT = false;
                ivCsTeacher.setImageResource(R.drawable.checkbox_nor);
            } else {
                isCopyT = true;
                ivCsTeacher.setImageResource(R.drawable.checkbox_checked);
            }
        }
    }

    /**
     * Runs on a new thread: builds the parameter map, then calls request code 161, 173 or 172 for
     * the activity's flag of "teacher", "child" or "leader", and posts the outcome to mHandler.
     */
    public void sendNotificationHttp(final ArrayList<String> lsChilds, final String title, final String content, final String imgUrl, final String voiceUri, final String ct, final String cl) {
        new Thread() {
            public void run() {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("msgsubject", title);
                param.put("msgcontent", content);
                // The sender id comes from the application, not from the parameters.
                param.put("sendAddr", baseApplication.getUserId_2());
                if (!StringUtils.isEmpty(imgUrl)) {
                    // Drops the first character, the leading comma the caller adds before each
                    // image name.
                    param.put("msgimgs", imgUrl.substring(1, imgUrl.length()));
                }
                if (!StringUtils.isEmpty(voiceUri)) {
                    // The audio reference is added only when non-empty.
                    param.put("msgvoices", voiceUri);
                }
                // The branch uses the activity's flag field, not a parameter, so the recipient
                // kind is the one this screen was opened with.
                if (flag.equals("teacher")) {
                    param.put("empid", lsChilds);
                    try {
                        WebserviceResponse response = Webservice.request(
                                "161",
                                param);
                        // The response's result string is handed to mHandler, which treats "1" as
                        // success.
                        String message = response.getConcreteOtherDataObject();
                        Message msg = new Message();
                        msg.obj = message;
                        msg.arg1 = SENDNOTIFICE;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.obj = e.getMessage();
                        msg.arg1 = SENDNOTIFICE;
                        mHandler.sendMessage(msg);
                    }
                } else if (flag.equals("child")) {
                    param.put("childid", lsChilds);
                    // Copy choices go out as the ct and cl strings the caller passed.
                    param.put("otherteacher", ct);
                    param.put("otherleader", cl);

                    try {
                        WebserviceResponse response = Webservice.request(
                                "173",
                                param);
                        String message = response.getConcreteOtherDataObject();
                        Message msg = new Message();
                        msg.obj = message;
                        msg.arg1 = SENDNOTIFICE;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.obj = e.getMessage();
                        msg.arg1 = SENDNOTIFICE;
                        mHandler.sendMessage(msg);
                    }
                } else if (flag.equals("leader")) {
                    param.put("empid", lsChilds);
                    try {
                        WebserviceResponse response = Webservice.request(
                                "172",
                                param);
                        String message = response.getConcreteOtherDataObject();
                        Message msg = new Message();
                        msg.obj = message;
                        msg.arg1 = SENDNOTIFICE;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.obj = e.getMessage();
                        msg.arg1 = SENDNOTIFICE;
                        mHandler.sendMessage(msg);
                    }
                }

            }
        }.start();
    }

    /**
     * 纯文本转发发送通知
     */

    public class SendNotificeThread extends Thread {
        /**
         * Recipient ids and text are captured when the thread is created, so later edits to the
         * form do not affect this send.
         */
        private List<String> childIds;
        private String title;
        private String content;
        private String childOrTeacher;

        public SendNotificeThread(List<String> childIds, String title, String content, String childOrTeacher) {
            super();
            this.childIds = childIds;
            this.title = title;
            this.content = content;
            this.childOrTeacher = childOrTeacher;
        }

        @Override
        public void run() {
            // Builds the shared fields first, then adds recipient fields and picks the request
            // code from childOrTeacher.
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("msgsubject", title);
            param.put("msgcontent", content);
            WebserviceResponse response = null;
            param.put("sendAddr", baseApplication.getUserId_2());
            try {
                if (childOrTeacher.equals("teacher")) {//发送给老师

                    param.put("empid", childIds);
                    // Teachers are sent under "empid" with request code 161.
                    response = Webservice.request("161", param);
                } else if (childOrTeacher.equals("child")) {//发送给学生

                    param.put("childid", childIds);
                    // When copying to teachers, the current grade class id is also sent, wrapped
                    // in a one-element list under "gcid".
                    if (isCopyT) {
                        param.put("otherteacher", "1");
                        List<String> gcids = new ArrayList<String>();
                        gcids.add(baseApplication.getGradeClass().getGcId());
                        param.put("gcid", gcids);
                    } else {
                        param.put("otherteacher", "0");
                    }

                    if (isCopyL) {
                        param.put("otherleader", "1");
                    } else {
                        param.put("otherleader", "0");
                    }

                    // Students are sent under "childid" with request code 173 and both copy flags.
                    response = Webservice.request("173", param);
                } else if (childOrTeacher.equals("leader")) {//发送给园长

                    param.put("empid", childIds);
                    // Leaders are sent under "empid" with request code 172.
                    response = Webservice.request("172", param);
                }
            } catch (Exception e) {
                // A failed request posts its exception message and returns before the response
                // checks below.
                progressDialog.dismiss();
                Message errorMsg = new Message();
                errorMsg.obj = e.getMessage();
                errorMsg.arg1 = SENDNOTIFICE;
                mHandler.sendMessage(errorMsg);
                return;
            }

            // With no response or no data content, an empty result is posted, so the result
            // handler still runs for this send.
            if (response == null || response.getDataContent() == null) {
                // This message carries no obj, so mHandler gets a null result and shows the
                // generic failure message.
                Message emptyMsg = new Message();
                emptyMsg.arg1 = SENDNOTIFICE;
                mHandler.sendMessage(emptyMsg);
                return;
            }
            Message msg = new Message();
            try {
                // The result string, or the exception text if reading it fails, is posted under
                // SENDNOTIFICE.
                String result = response.getConcreteOtherDataObject();
                msg.obj = result;//传递消息
                msg.arg1 = SENDNOTIFICE;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                msg.obj = e.getMessage();
                msg.arg1 = SENDNOTIFICE;
                mHandler.sendMessage(msg);
            }
        }
    }

}
