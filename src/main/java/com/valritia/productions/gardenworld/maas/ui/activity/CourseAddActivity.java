/*
 * Collects a course name, a description, at most one photo and one voice recording, then submits
 * them as a new "Course" record. The grid adapter's string list is the shared state: "0" marks the
 * add tile, a plain path is a photo, and "@time@path" is a recording. Pressing OK either saves
 * directly or first runs CourseMultiPost with the file paths; mHandler receives its result, calls
 * saveCourse, and later handles the success or failure message. Recording and playback go through
 * the RecorderView popup and are coordinated by two lock flags, which also stop the blinking
 * animation threads.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.CourseMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 新增课程
 *
 * 输入课程名称，课程内容，添加图片或音频后提交课程
 *
 */
public class CourseAddActivity extends BaseActivity {
    /**
     * Path of the photo the camera app is asked to write; it is static and also saved in instance
     * state so that request 9 can still find the file if the activity is recreated while the
     * camera is in front.
     */
    public static String image_path = null;
    private TextView tvTitle;
    private EditText etTitle, etContent;
    private UnSlideGridView imgGridView;
    private AddImgsAdapter adapter;
    private AddCircleImageView choiseDialog;
    private ProgressDialog progressDialog = null;// 加载动画
    private Button btnOk;
    private CourseMultiPost post;
    // 录音组件
    private boolean audioPlayerLock = true;// 获取音频播放状态
    /**
     * True while the microphone is not recording; pressing imgSave flips it to false to start and
     * back to true to stop, and threads with flag "1" watch it.
     */
    private boolean recorderingLock = true;// 获取录音状态
    private RecorderView recorderDialog;
    /**
     * Filled by AudioManager.stopMediaRecorder with "path" and "time" keys; an empty map or empty
     * "path" means there is no usable recording.
     */
    private HashMap<String, String> currentAudioResMap;// 保存当前录制音频信息
    private MediaPlayer mediaPlayer = null;// 录音播放器
    /**
     * Grid position of the photo last opened in the editor, used when request 3 reports that the
     * photo should be removed.
     */
    private int currentOnclickPosition;
    public CourseAddActivity() {
        // The layout id goes to BaseActivity, which is expected to inflate it before initActivity
        // looks up the views below.
        super(R.layout.activity_course_add);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initActivity() {
        // The superclass call runs first so that inherited members such as baseApplication are
        // ready before the views are wired.
        super.initActivity();
        currentAudioResMap = new HashMap<String, String>();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
        tvTitle.setText("课程添加");
        tvTitle.getPaint().setFakeBoldText(true);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order is class binding, then description, then title; the first
                // failing check shows its toast and nothing is submitted.
                if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
                    CommonTools.showShortToast(CourseAddActivity.this, R.string.nobindingclass);
                    return;
                }
                if (StringUtils.isEmpty(etContent.getText().toString())) {
                    CommonTools.showShortToast(CourseAddActivity.this, R.string.coursedescriptionisnotempty);
                    return;
                }
                if (StringUtils.isEmpty(etTitle.getText().toString())) {
                    CommonTools.showShortToast(CourseAddActivity.this, R.string.pleasefillinthecoursename);
                    return;
                }
                // 显示进度对话框
                progressDialog = ProgressDialog.show(CourseAddActivity.this, StringUtils.getText(CourseAddActivity.this, R.string.onemomentplease),
                        StringUtils.getText(CourseAddActivity.this, R.string.courseisbeingaddedpleasewaitpatiently), true, true);
                // 1.判断图片数组是否为空
                if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
                    // A list of size 0 or 1 holds at most the "0" add tile, so there is nothing to
                    // upload and the course is saved with an empty image address.
                    saveCourse("");
                } else {
                    // Sent to CourseMultiPost empty; only the file list carries data.
                    HashMap<String, Object> dataMap = new HashMap<String, Object>();
                    ArrayList<String> list = new ArrayList<String>();
                    for (String item : adapter.getData()) {
                        // Skips the "0" tile and any entry shorter than four characters, because
                        // the suffix check below takes the last four characters.
                        if (!item.equals("0") && item.length() >= 4) {
                            String str = item.substring(item.length() - 4, item.length());
                            if (str.equals(".mp3")) {
                                // Strips the "@time@" prefix from a recording entry, e.g.
                                // "@12@/x/a.mp3" becomes "/x/a.mp3", so that only real file paths
                                // are uploaded.
                                item = item.substring(item.lastIndexOf("@") + 1, item.length());
                            }
                            list.add(item);
                        }
                    }
                    // 2.批量上传图片
                    post = new CourseMultiPost(list, dataMap, mHandler);
                    // The post runs on a new cached thread pool and gets mHandler, whose case 3
                    // turns the returned "img" value into a saveCourse call.
                    post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                }
            }
        });
        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        adapter = new AddImgsAdapter(this);
        // Seeds the list with the "0" marker that the click handler treats as the add tile.
        adapter.addTofirst("0");
        imgGridView.setAdapter(adapter);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry under the tapped cell decides the action: the add tile opens the
                // source chooser, a ".mp3" entry reopens the recorder popup, and anything else is
                // a photo sent to the editor.
                if (adapter.getData().get(position).equals("0")) {
                    addPhoto();
                } else if (adapter.getData().get(position).endsWith(".mp3")) {
                    startAudio();
                } else {
                    Intent intent = new Intent(CourseAddActivity.this, ImageSingleEditActivity.class);
                    // The stored entry is an absolute path. The editor expects it with a "file://"
                    // prefix.
                    intent.putExtra("imgMainUrl", "file://" + adapter.getData().get(position));
                    startActivityForResult(intent, 3);
                    // Stored after the launch because onActivityResult runs only later; request 3
                    // then removes this position.
                    currentOnclickPosition = position;
                }
            }
        });
    }

    /**
     * Dispatches on arg1: 0 and 1 come from saveCourse's onPostExecute, and 3 carries an upload
     * result whose map is read for "img".
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                // Failure keeps the entered text and attachments so the user can retry; it only
                // closes the dialog and keyboard.
                case 0:
                    progressDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    CommonTools.showShortToast(CourseAddActivity.this, R.string.addfailed);
                    break;
                // Success resets the form: both text fields are cleared, the recording info is
                // forgotten, and the grid is reduced to the single "0" tile.
                case 1:
                    progressDialog.dismiss();
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
                    imm2.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    CommonTools.showShortToast(CourseAddActivity.this, R.string.addsuccess);
                    etTitle.setText("");
                    etContent.setText("");
                    currentAudioResMap.clear();
                    adapter.getData().clear();
                    adapter.addTofirst("0");
                    adapter.notifyDataSetChanged();
                    break;
                // The progress dialog stays open here because saveCourse will send 0 or 1 when it
                // finishes; if "img" is missing, saveCourse gets null and its background task
                // reports failure.
                case 3:
                    HashMap<String, String> returnDictionary = (HashMap<String, String>) msg.obj;
                    String imgReUrl = returnDictionary.get("img");
                    saveCourse(imgReUrl);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Stops any playback and any recording in progress before leaving; a file that was already
     * recorded stays on disk.
     */
    public void onBackBtn(View v) {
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
        // Written together with the framework state so onRestoreInstanceState can restore the
        // camera target path.
        outState.putString("image_path", image_path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        image_path = savedInstanceState.getString("image_path");
    }


    /**
     * 提交课程信息
     *
     * @param imgReUrl = 图片地址
     */
    private void saveCourse(String imgReUrl) {
        // Values are read from the text fields now, on the UI thread, so the background task never
        // touches views.
        Map<String, Object> dataDir = new HashMap<String, Object>();
        dataDir.put("course_note", etContent.getText().toString());// 课程信息内容
        dataDir.put("img", imgReUrl);// 课程图片地址
        dataDir.put("course_name", etTitle.getText().toString());// 添加课程名称

        // putAsyncTask is given dataDir, and doInBackground expects it as its first parameter.
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // An empty parameter array counts as failure and leads to the add-failed
                    // toast.
                    if (params == null || params.length == 0) {
                        return false;
                    } else {
                        BindItem bindItem = new BindItem();
                        // A random UUID becomes the primary key, so a retry after a failure
                        // creates a separate record.
                        bindItem.put("course_id", UUID.randomUUID().toString()); // 主键
                        // A null value (for example a null image address) makes toString throw;
                        // the catch below turns that into a false result.
                        bindItem.put("course_note", params[0].get("course_note").toString()); // 课程信息内容
                        bindItem.put("img", params[0].get("img").toString());
                        bindItem.put("course_name", params[0].get("course_name").toString()); // 课程名称
                        // Status New marks the BindItem as an insert when it is passed to
                        // Webservice.SaveData.
                        bindItem.setStatus(StatusType.New);
                        Webservice.SaveData("Course", bindItem);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The result is sent as arg1 1 or 0 to mHandler, which closes the progress dialog
                // in both cases.
                if (result) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }, dataDir);

    }

    // 添加图片
    public void addPhoto() {
        // Hides the keyboard first so the chooser popup anchored at the bottom of the screen is
        // not covered.
        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_photo) {
                    // 相册
                    boolean isExit = false;
                    // Looks for a recording entry, because the size limit counts the "0" tile and
                    // any recording along with photos.
                    for (String str : adapter.getData()) {
                        if (!str.equals("0") && str.length() >= 4) {
                            String suffix = str.substring(str.length() - 4, str.length());
                            if (suffix.equals(".mp3")) {
                                isExit = true;
                                break;
                            }
                        }
                    }
                    // With a recording present, three entries mean tile + recording + one photo;
                    // without one, two entries mean tile + one photo. Either way, only one photo
                    // is allowed.
                    if (isExit) {
                        if (adapter.getData().size() >= 3) {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= 2) {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    }

                    Intent intent = new Intent(CourseAddActivity.this, ImgSingleGridViewCheckActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> list = new ArrayList<String>();
                    // Passes the photos already chosen, without the tile and recordings, so the
                    // picker can show the current selection.
                    for (String item : adapter.getData()) {
                        if (!item.equals("0") && !item.contains(".mp3")) {
                            list.add(item);
                        }
                    }
                    bundle.putStringArrayList("selectedList", list);
                    intent.putExtras(bundle);
                    // Request 8: the result replaces all photos with the picker's "files" list.
                    startActivityForResult(intent, 8);
                } else if (v.getId() == R.id.btn_cameia) {
                    // 拍照
                    boolean isExit = false;
                    for (String str : adapter.getData()) {
                        if (!str.equals("0") && str.length() >= 4) {
                            String suffix = str.substring(str.length() - 4, str.length());
                            if (suffix.equals(".mp3")) {
                                isExit = true;
                                break;
                            }
                        }
                    }
                    if (isExit) {
                        if (adapter.getData().size() >= 3) {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= 2) {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    }

                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // A random file name under Constants.CAMERAIMG gives each capture its own
                    // target; any existing file with that name is deleted first.
                    String fileName = UUID.randomUUID().toString() + ".jpg";
                    image_path = Constants.CAMERAIMG + fileName;
                    File out = new File(image_path);
                    if (out.exists()) {
                        out.delete();
                    }
                    Uri uri = Uri.fromFile(out);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request 9: the camera writes to image_path, and onActivityResult reads that
                    // file back.
                    startActivityForResult(intent, 9);
                } else if (v.getId() == R.id.btn_sound) {
                    // 录音
                    startAudio();
                }
            }
        }, false);
        // Anchored to the view with id homework at the bottom center.
        choiseDialog.showAtLocation((View) this.findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results from all three request codes are ignored and leave the grid
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 8) {
            // 相册
            adapter.getData().clear();
            adapter.getData().add("0");
            if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path")))
                adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
            Bundle bundle = data.getExtras();
            ArrayList<String> strs = bundle.getStringArrayList("files");
            for (String s : strs) {
                adapter.addTofirst(s);
            }

            adapter.notifyDataSetChanged();
        }
        // The captured file is decoded twice: first with inJustDecodeBounds set, to read only its
        // size, then for real at one quarter width and height, which is 1/16 of the pixels.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            //拍照
            File fileUri = new File(image_path);
            try {
                Uri capturedImageUri = Uri.fromFile(fileUri);
                //生成缩略图
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream boundsStream = getContentResolver().openInputStream(capturedImageUri);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                } finally {
                    // Each stream is closed in finally, so a decode failure does not leave the
                    // file open.
                    closeStream(boundsStream);
                }
                options.inSampleSize = 4;
                options.inJustDecodeBounds = false;
                InputStream imageStream = getContentResolver().openInputStream(capturedImageUri);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                } finally {
                    closeStream(imageStream);
                }
                //保存缩略图
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                // The scan broadcast lets the media scanner index the captured file itself.
                Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, capturedImageUri);
                this.sendBroadcast(intent1);
                adapter.addTofirst(image_path);
                adapter.notifyDataSetChanged();
            } catch (FileNotFoundException e) {
                Log.e("AddCircleInfoActivity", e.getMessage());
            }
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The editor returns isCanle true when the photo should be dropped; without that extra
            // the default false keeps it.
            boolean isCanle = bundle.getBoolean("isCanle", false);
            if (isCanle) {
                adapter.removeItem(currentOnclickPosition);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void audioChiose(View v) {
        startAudio();
    }

    public void startAudio() {
        // Opens a new popup only when none is showing, so repeated taps do not stack dialogs.
        if (recorderDialog == null || !recorderDialog.isShowing()) {
            // Tells RecorderView whether a recording already exists, so it can open in the
            // play/delete state.
            boolean isRecorder = currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"));
            recorderDialog = new RecorderView(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Playback is refused while recording or when no recording exists, and
                    // repeated taps during playback only show a toast because audioPlayerLock is
                    // false.
                    if (v.getId() == R.id.imgPlayering) {
                        /** 播放 */
                        if (!recorderingLock)
                            return;
                        if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path")))
                            return;
                        if (audioPlayerLock) {
                            audioPlayerLock = false;
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(currentAudioResMap.get("path"));
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                // On completion the player is released and audioPlayerLock is set
                                // to true, which also ends the blink thread started below.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        audioPlayerLock = true;
                                    }
                                });
                                animationWidget(RecorderView.imgPlayering, "2");
                            } catch (IllegalArgumentException e) {
                                CommonTools.showShortToast(CourseAddActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                audioPlayerLock = true;
                            } catch (SecurityException e) {
                                CommonTools.showShortToast(CourseAddActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                audioPlayerLock = true;
                            } catch (IllegalStateException e) {
                                CommonTools.showShortToast(CourseAddActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                audioPlayerLock = true;
                            } catch (IOException e) {
                                CommonTools.showShortToast(CourseAddActivity.this, R.string.resourceerrorpleasererecord);
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                currentAudioResMap.clear();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                audioPlayerLock = true;
                            }
                        } else {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.playingrecording);
                        }
                    } else if (v.getId() == R.id.imgSave) {
                        /** 录音 */
                        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.recordalreadyexistscanbererecordedafterdeletion);
                            return;
                        }
                        // imgSave toggles: with the lock free it starts the recorder and a blink
                        // thread with flag "1"; otherwise it stops the recorder and takes its
                        // result.
                        if (recorderingLock) {
                            recorderingLock = false;
                            RecorderView.tvPrompt.setText(R.string.recordingclicksave);
                            try {
                                AudioManager.startMediaRecorder();
                                animationWidget(RecorderView.imgSave, "1");
                            } catch (IOException e) {
                                // If starting fails, the lock is restored so the next tap tries to
                                // start again instead of trying to stop.
                                recorderingLock = true;
                                CommonTools.showShortToast(CourseAddActivity.this, R.string.recordingfailedpleasererecording);
                                RecorderView.tvPrompt.setText(R.string.clickrecording);
                                currentAudioResMap.clear();
                            }
                        } else {
                            recorderingLock = true;
                            // The recorder's returned map replaces the current one; a result
                            // without a path is treated as a failed save and cleared.
                            currentAudioResMap = AudioManager.stopMediaRecorder();
                            if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                                CommonTools.showShortToast(CourseAddActivity.this, R.string.savefailedpleasererecord);
                                RecorderView.tvPrompt.setText(R.string.clickrecording);
                                currentAudioResMap.clear();
                                return;
                            }
                            RecorderView.tvPrompt.setText(R.string.doyouwanttoreleasethisrecording);
                            // A successful stop enables play and delete, disables save, and shows
                            // the confirm row.
                            RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
                            RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
                            RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
                            RecorderView.layOk.setVisibility(View.VISIBLE);
                        }
                    } else if (v.getId() == R.id.imgDel) {
                        /** 删除 */
                        // 正在录音或播放录音时不能删除
                        if (!recorderingLock || !audioPlayerLock) {
                            return;
                        }
                        if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path")))
                            return;
                        File file = new File(currentAudioResMap.get("path"));
                        if (file.exists()) {
                            file.delete();
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.deletesuccess);
                        } else {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.deletefailedrecordingfailedtoproperlysave);
                        }
                        if (RecorderView.layOk.isShown())
                            RecorderView.layOk.setVisibility(View.GONE);
                        RecorderView.tvPrompt.setText(R.string.clickrecording);
                        // Removes the grid entry by rebuilding the same "@time@path" string that
                        // Confirm added; the map is cleared only afterwards, because the key is
                        // built from it.
                        adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();
                        currentAudioResMap.clear();
                        RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                        RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                        RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
                    } else if (v.getId() == R.id.btnConfirm) {
                        // Stops playback first so the popup does not close while audio is still
                        // playing.
                        stopRecording();
                        if (currentAudioResMap != null && !StringUtils.isEmpty(currentAudioResMap.get("path")) && !StringUtils.isEmpty(currentAudioResMap.get("time"))) {
                            // The contains check keeps a second Confirm for the same recording
                            // from adding a duplicate entry.
                            if (!adapter.getData().contains("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"))) {
                                adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            CommonTools.showShortToast(CourseAddActivity.this, R.string.therecordingcouldnotbesavedsuccessfully);
                        }
                        // The popup closes whether or not the recording could be attached.
                        recorderDialog.dismiss();
                    } else if (v.getId() == R.id.btnCancel) {
                        stopRecording();
                        // Cancelling deletes the recorded file, removes its grid entry and forgets it.
                        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            File file = new File(currentAudioResMap.get("path"));
                            if (file.exists()) {
                                file.delete();
                            }
                            adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                            adapter.notifyDataSetChanged();
                        }
                        currentAudioResMap.clear();
                        recorderDialog.dismiss();
                    }
                }
            }, isRecorder);
            recorderDialog.showAtLocation((View) CourseAddActivity.this.findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 动画
     *
     * @param imgView
     * @param flag
     */
    public void animationWidget(final ImageView imgView, final String flag) {
        // Created on the calling thread, which is the UI thread here, so the animations run on the
        // view's own thread while the loop below only sends counters.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Odd counters fade the icon in and even ones fade it out over one second each;
                // since the counter starts at 1, the first step is a fade-in.
                if (msg.arg1 % 2 == 0) {
                    Animation endAnimation = new AlphaAnimation(1.0f, 0.1f);
                    endAnimation.setDuration(1000);
                    imgView.startAnimation(endAnimation);
                } else {
                    Animation startAnimation = new AlphaAnimation(0.1f, 1.0f);
                    startAnimation.setDuration(1000);
                    imgView.startAnimation(startAnimation);
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                int i = 1;
                while (true) {
                    // Flag "1" watches the recording lock and any other flag watches the playback
                    // lock; the loop ends on the first check after that lock returns to true, so
                    // the last fade can run up to a second longer.
                    if (flag.equals("1")) {
                        if (recorderingLock) {
                            break;
                        }
                    } else {
                        if (audioPlayerLock) {
                            break;
                        }
                    }
                    Message msg = new Message();
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                    i++;
                    try {
                        // The one-second sleep matches the fade duration, so each message starts
                        // the next half of the blink.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MessageDialog", e.getMessage());
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 录音按钮监听函数
     */
    public void imgPlayer(View v) {
        startAudio();
    }

    /**
     * 点击空白处关闭录音对话框
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tapping outside closes the popup only when nothing is recording or playing and the
        // confirm row is hidden, so an unconfirmed recording cannot be dropped this way.
        if (audioPlayerLock && recorderingLock && recorderDialog != null && recorderDialog.isShowing() && !RecorderView.layOk.isShown()) {
            recorderDialog.dismiss();
        }
        return super.onTouchEvent(event);
    }

    public void stopRecording() {
        // Does nothing when no player exists; otherwise it releases the player and frees the
        // playback lock, which also ends the playback blink thread.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioPlayerLock = true;
        }
    }

    private void closeStream(InputStream in) {
        // Accepts null so callers can pass a stream that failed to open, and a failed close is
        // only logged.
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            Log.e("AddCircleInfoActivity", "close failed", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts; key repeats fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (recorderDialog != null && recorderDialog.isShowing()) {
                // While recording, back is refused with a hint to tap the record button again, so
                // the recorder is always stopped through imgSave.
                if (!recorderingLock) {
                    CommonTools.showShortToast(CourseAddActivity.this, R.string.inrecordingclickthebuttonagaintoend);
                    return false;
                }
                // When the popup is open and nothing is recording, back stops playback and closes
                // only the popup, leaving the activity open.
                stopRecording();
                recorderDialog.dismiss();
                return false;
            } else {
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
