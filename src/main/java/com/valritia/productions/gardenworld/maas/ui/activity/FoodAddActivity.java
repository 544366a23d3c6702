/*
 * Lets the user add a cookbook entry: a dish name, a category from a list fetched from the server,
 * a photo and an optional voice recording. The grid adapter holds three kinds of strings: the
 * placeholder "0", image file paths, and recording entries of the form "@time@path". When the user
 * confirms, a grid holding only the placeholder saves the dish at once. Otherwise FoodMultiPost
 * uploads the files, and its result message feeds saveDish. Background results come back through
 * mHandler, whose arg1 codes 0, 1 and 3 mean save failed, save succeeded and upload finished. The
 * flags recorderingLock and audioPlayerLock are shared by the recorder popup, the animation thread
 * and the back and touch handlers.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.FoodMultiPost;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/****************************************
 * Description:食谱添加界面
 **************************************** */
public class FoodAddActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView txtFoodType;
    private EditText etContent;
    private UnSlideGridView imgGridView;
    private Button btnOk;
    /**
     * Id of the category chosen in the picker dialog, sent as cbc_id. It is set only from
     * cateIdData at the same index as the name shown in txtFoodType.
     */
    private String cateId;
    /**
     * Parallel arrays filled by getFoodData. Entry i of the names and entry i of the ids describe
     * the same category, so the dialog's which index picks both. Both stay null until the download
     * succeeds.
     */
    private String[] cateNameData;
    private String[] cateIdData;
    private AddImgsAdapter adapter;
    private RelativeLayout layFoodType;
    /**
     * Grid position of the image opened in the editor with request code 3. onActivityResult
     * removes that item if the editor returns isCanle true.
     */
    private int currentOnclickPosition;
    private FoodMultiPost post;
    private ProgressDialog progressDialog = null;
    /**
     * Last recording, with the keys path and time, as filled by AudioManager.stopMediaRecorder. An
     * empty map or a blank path means no recording is held. The string "@" + time + "@" + path is
     * how this recording appears in the grid, and add, remove and contains checks all rebuild that
     * exact string.
     */
    private HashMap<String, String> currentAudioResMap;
    /**
     * Target file for the camera capture. It is written before request 9 is sent, read when the
     * result returns, and kept in the saved instance state so it is still known if the activity is
     * recreated in between.
     */
    public static String image_path;
    private RecorderView recorderDialog;
    /**
     * True means nothing is playing. It goes false while the MediaPlayer runs and back to true on
     * completion, on error or in stopRecording. The flag 2 animation loop polls it.
     */
    private boolean audioPlayerLock = true;
    /**
     * True means not recording. The save button sets it false to start and true to stop. Play,
     * delete, touch-dismiss and back all check it before acting.
     */
    private boolean recorderingLock = true;
    private MediaPlayer mediaPlayer = null;
    private AddCircleImageView choiseDialog;

    public FoodAddActivity() {
        super(R.layout.activity_food_add);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Starts the category download, binds the views, and wires the confirm button, the category
     * picker and the grid tile clicks.
     */
    @Override
    protected void initActivity() {
        super.initActivity();
        // The category request runs in the background. Until it finishes, cateNameData is null and
        // tapping the category row only shows the no-category toast.
        getFoodData();
        currentAudioResMap = new HashMap<>();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
        tvTitle.setText(StringUtils.getText(this, R.string.menuadd));
        tvTitle.getPaint().setFakeBoldText(true);//加粗
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setVisibility(View.VISIBLE);

        // Checks in this order: a bound class, a dish name, a chosen category. Each failure shows
        // a toast and returns before the progress dialog is created, so no dialog is left open.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.nobindingclass);
                    return;
                }
                if (StringUtils.isEmpty(etContent.getText().toString())) {
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.nonameisempty);
                    return;
                }
                if (StringUtils.isEmpty(txtFoodType.getText().toString())) {
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.selectmenutype);
                    return;
                }
                // This progress dialog is dismissed only in mHandler cases 0 and 1, which arrive
                // after saveDish reports back.
                progressDialog = ProgressDialog.show(FoodAddActivity.this, StringUtils.getText(FoodAddActivity.this, R.string.onemomentplease),
                        StringUtils.getText(FoodAddActivity.this, R.string.addingrecipespleasebepatient), true, true);
                // A size of 0 or 1 means the grid holds at most the placeholder "0", so there is
                // nothing to upload and the dish is saved with an empty image value. Example: one
                // photo plus the placeholder gives size 2 and takes the upload path.
                if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
                    saveDish("");
                } else {
                    HashMap<String, Object> param = new HashMap<>();
                    ArrayList<String> imgs = new ArrayList<String>();
                    for (String url : adapter.getData()) {
                        // Skips the placeholder and any string shorter than four characters, so
                        // the suffix substring below never gets a negative start index.
                        if (!url.equals("0") && url.length() >= 4) {
                            if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                                // 录音项格式为 "@时长@路径"，只取路径
                                imgs.add(url.substring(url.lastIndexOf("@") + 1, url.length()));
                            } else {
                                imgs.add(url);
                            }
                        }
                    }
                    // The upload gets mHandler. Case 3 there expects msg.obj to be a map whose
                    // "img" value is then passed to saveDish to finish the save.
                    post = new FoodMultiPost(imgs, param, mHandler);
                    // Runs on a new cached thread pool instead of AsyncTask's default serial
                    // executor, and passes no string arguments. The files and params were already
                    // given to the constructor.
                    post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                }
            }
        });
        txtFoodType = (TextView) findViewById(R.id.txtFoodType);
        etContent = (EditText) findViewById(R.id.etContent);
        layFoodType = (RelativeLayout) findViewById(R.id.layFoodType);
        adapter = new AddImgsAdapter(FoodAddActivity.this);
        adapter.addTofirst("0");
        imgGridView.setAdapter(adapter);
        layFoodType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The arrays stay null if the category list has not arrived yet, so a tap before
                // then only shows a toast.
                if (cateNameData == null || cateNameData.length <= 0) {
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.nomenucategoryinformation);
                } else {
                    new AlertDialog.Builder(FoodAddActivity.this).setTitle(StringUtils.getText(FoodAddActivity.this, R.string.pleaseselectmenucategory))
                            .setItems(cateNameData, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Name and id are taken from the same index, so the text shown
                                    // and the cbc_id that is saved stay in step.
                                    txtFoodType.setText(cateNameData[which]);
                                    cateId = cateIdData[which];
                                }
                            }).show();
                }
            }

        });
        // Tiles are told apart by their string. "0" opens the add menu, an entry ending in .mp3
        // opens the recorder popup, and anything else is an image path opened in the editor with
        // request code 3.
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (adapter.getData().get(position).equals("0"))
                    addPhoto();
                else {
                    if (adapter.getData().get(position).endsWith(".mp3"))
                        startAudio();
                    else {
                        Intent intent = new Intent(FoodAddActivity.this, ImageSingleEditActivity.class);
                        intent.putExtra("imgMainUrl", "file://" + adapter.getData().get(position));
                        startActivityForResult(intent, 3);
                        currentOnclickPosition = position;
                    }
                }
            }

        });
    }

    /**
     * Loads the CookbookCate list into the parallel name and id arrays. A thrown error shows a
     * retry toast and an empty list shows a no-menu toast; both cases finish the activity, because
     * a dish cannot be saved without a category.
     */
    private void getFoodData() {
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    getlist = Webservice.RetrieveBindList("CookbookCate");
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (getlist == null || getlist.size() <= 0) {
                        CommonTools.showShortToast(FoodAddActivity.this, R.string.nomenu);
                        finish();
                    } else {
                        cateNameData = new String[getlist.size()];
                        cateIdData = new String[getlist.size()];
                        for (int i = 0; i < getlist.size(); i++) {
                            // Every item must carry cbc_id and cbc_name. toString on a missing
                            // value would throw here on the UI thread, outside the background try
                            // block.
                            cateIdData[i] = getlist.get(i).get("cbc_id").toString();
                            cateNameData[i] = getlist.get(i).get("cbc_name").toString();
                        }
                    }
                } else {
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.pleasetryagain);
                    finish();
                }
            }

        }, null);
    }

    /**
     * Click handler from the layout for the back button. It stops any playback, ends a running
     * recording through AudioManager and restores the lock, then closes the screen.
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
        // Keeps the camera target path across recreation so the request 9 result can still find
        // the file.
        outState.putString("image_path", image_path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        image_path = savedInstanceState.getString("image_path");
    }

    /**
     * 向数据库新增记录
     *
     * @param imgs
     */
    private void saveDish(String imgs) {
        // Builds the request from the current form on the UI thread. doInBackground expects this
        // map to arrive as params[0] and reads only img, name and cbc_id from it.
        Map<String, Object> map = new HashMap<>();
        map.put("cbc_name", txtFoodType.getText().toString());
        map.put("img", imgs);
        map.put("name", etContent.getText().toString());
        map.put("cbc_id", cateId);

        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    if (params == null || params.length == 0)
                        return false;
                    BindItem cookbook = new BindItem();
                    // Each call creates a new random record id, so confirming twice saves two
                    // separate dishes.
                    cookbook.put("cb_id", UUID.randomUUID().toString());
                    cookbook.put("cb_img", params[0].get("img").toString());
                    cookbook.put("cb_name", params[0].get("name").toString());
                    cookbook.put("cbc_id", params[0].get("cbc_id").toString());
                    cookbook.setStatus(StatusType.New);
                    Webservice.SaveData("CookBook", cookbook);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    // The outcome is passed to mHandler. Case 1 resets and closes the form, and
                    // case 0 shows the failure toast.
                    Message message = new Message();
                    message.arg1 = 1;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.arg1 = 0;
                    mHandler.sendMessage(message);
                }
            }
        }, map);
    }

    /**
     * 添加图片
     */
    public void addPhoto() {
        // Hides the soft keyboard first, then shows the choice popup anchored at the bottom of the
        // homework view.
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_photo) {
                    // The placeholder and a recording each take one slot in the adapter, so the
                    // size limits allow one image. Without audio, size 2 means placeholder plus
                    // one image. With audio, size 3 means placeholder, recording and one image.
                    // Either way, a further add is refused.
                    boolean audioExists = false;
                    for (String resPath : adapter.getData()) {
                        if (!resPath.equals("0") && resPath.length() >= 4) {
                            if (resPath.substring(resPath.length() - 4, resPath.length()).equals(".mp3")) {
                                audioExists = true;
                                break;
                            }
                        }
                    }
                    if (audioExists) {
                        if (adapter.getData().size() >= 3) {
                            CommonTools.showShortToast(FoodAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= 2) {
                            CommonTools.showShortToast(FoodAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    }
                    Intent it = new Intent(FoodAddActivity.this, ImgSingleGridViewCheckActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> list = new ArrayList<>();
                    for (String url : adapter.getData()) {
                        // Passes the image paths already chosen, leaving out the placeholder and
                        // any recording.
                        if (!url.equals("0") && !url.contains(".mp3"))
                            list.add(url);
                    }
                    bundle.putStringArrayList("selectedList", list);
                    it.putExtras(bundle);
                    startActivityForResult(it, 8);
                } else if (v.getId() == R.id.btn_cameia) {
                    // Same one-image check as in the gallery branch above.
                    boolean audioExists = false;
                    for (String resPath : adapter.getData()) {
                        if (!resPath.equals("0") && resPath.length() >= 4) {
                            if (resPath.substring(resPath.length() - 4, resPath.length()).equals(".mp3")) {
                                audioExists = true;
                                break;
                            }
                        }
                    }
                    if (audioExists) {
                        if (adapter.getData().size() >= 3) {
                            CommonTools.showShortToast(FoodAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= 2) {
                            CommonTools.showShortToast(FoodAddActivity.this, R.string.addupto1images);
                            return;
                        }
                    }
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Each capture gets a new random file name. The camera writes the full-size
                    // photo there because EXTRA_OUTPUT is set, and request 9 reads it back from
                    // image_path.
                    image_path = Constants.CAMERAIMG
                            + UUID.randomUUID().toString() + ".jpg";
                    File imageFile = new File(image_path);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    Uri uri = Uri.fromFile(imageFile);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(it, 9);
                } else if (v.getId() == R.id.btn_sound) {
                    startAudio();
                } else if (v.getId() == R.id.btn_cancel) {

                }
            }
        }, false);
        choiseDialog.showAtLocation((View) findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 处理选择添加回传的信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                // Rebuilds the list from scratch: the placeholder, then the held recording if
                // there is one, then each returned file. The picker result therefore replaces
                // earlier images instead of adding to them.
                adapter.getData().clear();
                adapter.getData().add("0");
                if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path")))
                    adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                // The files list must be present in the returned extras; it holds the picker's
                // full selection.
                ArrayList<String> select = data.getExtras().getStringArrayList("files");
                for (String s : select) {
                    adapter.addTofirst(s);
                }
                adapter.notifyDataSetChanged();
            }
            if (requestCode == 9 && resultCode == RESULT_OK) {
                File imgFile = new File(image_path);
                try {
                    Uri uri = Uri.fromFile(imgFile);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass, with inJustDecodeBounds, reads only the image size and
                    // allocates no pixels.
                    opts.inJustDecodeBounds = true;
                    InputStream boundsStream = getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(
                            boundsStream, null,
                            opts);
                    boundsStream.close();
                    // The second pass decodes with inSampleSize 4, a quarter of each side. For
                    // example, a 4000 by 3000 photo becomes about 1000 by 750. This smaller copy
                    // goes into the system gallery, while the grid keeps the full-size file path.
                    opts.inSampleSize = 4;
                    opts.inJustDecodeBounds = false;
                    InputStream bitmapStream = getContentResolver().openInputStream(uri);
                    Bitmap rBitmap = BitmapFactory.decodeStream(
                            bitmapStream, null,
                            opts);
                    bitmapStream.close();
                    MediaStore.Images.Media.insertImage(
                            getContentResolver(), rBitmap, null, null);
                    // The scan broadcast makes the new file visible to media queries.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    adapter.addTofirst(image_path);
                    adapter.notifyDataSetChanged();
                } catch (IOException e) {
                    Log.e("AddCircleInfoActivity", e.getMessage());
                }
            }
            if (requestCode == 3 && resultCode == RESULT_OK) {
                // The editor reports a deletion through isCanle. The item removed is the one whose
                // position was stored when the editor was opened.
                boolean isCancle = data.getExtras().getBoolean("isCanle", false);
                if (isCancle) {
                    adapter.removeItem(currentOnclickPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Click handler from the layout; it opens the same recorder popup as a grid tap.
     */
    public void audioChiose(View view) {
        startAudio();
    }

    /**
     * Opens the recorder popup unless one is already showing, so repeated taps do not stack
     * popups. resultExists tells RecorderView whether a recording is held. RecorderView's widgets
     * and bitmaps are static fields, and this method updates them directly.
     */
    public void startAudio() {
        if (recorderDialog == null || !recorderDialog.isShowing()) {
            boolean resultExists = currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path")) ? true : false;
            recorderDialog = new RecorderView(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.imgPlayering) {
                        // Plays only when not recording and a recording exists. audioPlayerLock
                        // stops a second tap from creating another player; that tap gets the
                        // already-playing toast instead.
                        if (recorderingLock && currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            if (audioPlayerLock) {
                                audioPlayerLock = false;
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(currentAudioResMap.get("path"));
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    // On completion the player is freed and audioPlayerLock is
                                    // restored, which also ends the playback animation loop.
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
                                    // Called after audioPlayerLock has gone false, so the flag 2
                                    // loop in animationWidget sees playback running and keeps
                                    // blinking the play icon.
                                    animationWidget(RecorderView.imgPlayering, "2");
                                } catch (IllegalArgumentException e) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    CommonTools.showShortToast(FoodAddActivity.this, R.string.resourceerrorpleasererecord);//资源出错请重新录制
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    audioPlayerLock = true;
                                } catch (SecurityException e) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    CommonTools.showShortToast(FoodAddActivity.this, R.string.resourceerrorpleasererecord);//资源出错请重新录制
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    audioPlayerLock = true;
                                } catch (IllegalStateException e) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    CommonTools.showShortToast(FoodAddActivity.this, R.string.resourceerrorpleasererecord);//资源出错请重新录制
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    audioPlayerLock = true;
                                } catch (IOException e) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    CommonTools.showShortToast(FoodAddActivity.this, R.string.resourceerrorpleasererecord);//资源出错请重新录制
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                    currentAudioResMap.clear();
                                    audioPlayerLock = true;
                                }
                            } else {
                                CommonTools.showShortToast(FoodAddActivity.this, R.string.playingrecording);
                            }
                        }
                    } else if (v.getId() == R.id.imgSave) {
                        // The save button toggles recording, but only while no recording is held;
                        // the user must delete the current one first.
                        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            CommonTools.showShortToast(FoodAddActivity.this, R.string.recordalreadyexistscanbererecordedafterdeletion);
                        } else {
                            if (recorderingLock) {
                                // The lock goes false before startMediaRecorder, so the flag 1
                                // animation loop started just after it sees recording in progress.
                                recorderingLock = false;
                                RecorderView.tvPrompt.setText(StringUtils.getText(FoodAddActivity.this, R.string.recordingclicksave));
                                try {
                                    AudioManager.startMediaRecorder();
                                    animationWidget(RecorderView.imgSave, "1");
                                } catch (IOException e) {
                                    recorderingLock = true;
                                    CommonTools.showShortToast(FoodAddActivity.this, R.string.recordingfailedpleasererecording);
                                    RecorderView.tvPrompt.setText(StringUtils.getText(FoodAddActivity.this, R.string.clickrecording));
                                    currentAudioResMap.clear();
                                }
                            } else {
                                recorderingLock = true;
                                // Stopping replaces the map with the recorder's result. An empty
                                // map or a blank path counts as a failed save, and the prompt goes
                                // back to its start text.
                                currentAudioResMap = AudioManager.stopMediaRecorder();
                                if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                                    CommonTools.showShortToast(FoodAddActivity.this, R.string.savefailedpleasererecord);
                                    RecorderView.tvPrompt.setText(StringUtils.getText(FoodAddActivity.this, R.string.clickrecording));
                                    currentAudioResMap.clear();
                                } else {
                                    RecorderView.tvPrompt.setText(StringUtils.getText(FoodAddActivity.this, R.string.doyouwanttoreleasethisrecording));
                                    RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
                                    RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
                                    RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
                                    // While layOk is shown, onTouchEvent does not dismiss the
                                    // popup, so an unconfirmed recording is not lost to a stray
                                    // touch.
                                    RecorderView.layOk.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (v.getId() == R.id.imgDel) {
                        // Delete works only when nothing is playing or recording and a recording
                        // exists. The grid entry is removed by its exact "@time@path" string,
                        // built from the map before the map is cleared.
                        if (recorderingLock && audioPlayerLock&&currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            File f = new File(currentAudioResMap.get("path"));
                            if (f.exists()) {
                                f.delete();
                                CommonTools.showShortToast(FoodAddActivity.this, R.string.deletesuccess);
                            } else {
                                CommonTools.showShortToast(FoodAddActivity.this, R.string.deletefailedrecordingfailedtoproperlysave);
                            }
                            if (RecorderView.layOk.isShown())
                                RecorderView.layOk.setVisibility(View.GONE);
                            RecorderView.tvPrompt.setText(StringUtils.getText(FoodAddActivity.this, R.string.clickrecording));
                            adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                            adapter.notifyDataSetChanged();
                            currentAudioResMap.clear();
                            RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                            RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                            RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
                        }
                    } else if (v.getId() == R.id.btnConfirm) {
                        stopRecording();
                        // Stops playback first. The contains check adds the recording to the grid
                        // only once, so confirming again does not create a duplicate tile.
                        if (currentAudioResMap != null && !StringUtils.isEmpty(currentAudioResMap.get("path")) && !StringUtils.isEmpty(currentAudioResMap.get("time"))) {
                            if (!adapter.getData().contains("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"))) {
                                adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            CommonTools.showShortToast(FoodAddActivity.this, R.string.therecordingcouldnotbesavedsuccessfully);
                        }
                        recorderDialog.dismiss();
                    } else if (v.getId() == R.id.btnCancel) {
                        stopRecording();
                        // Cancel discards the held recording: the file is deleted, the grid entry
                        // is removed and the map is cleared. With an empty map, the remove looks
                        // for "@null@null" and changes nothing.
                        if (!(currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path")))) {
                            File f = new File(currentAudioResMap.get("path"));
                            if (f.exists())
                                f.delete();
                        }
                        adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();
                        currentAudioResMap.clear();
                        recorderDialog.dismiss();
                    }
                }
            }, resultExists);
            recorderDialog.showAtLocation((View) findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 录音播放动画
     */
    public void animationWidget(final ImageView imgView, final String flag) {

        // Created on the calling thread, which must have a Looper. The callers are click handlers
        // on the UI thread, so the animations run there while the loop below runs on its own
        // thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Odd counts fade in and even counts fade out, one second each. Count 1 goes from
                // 0.1 to 1.0, count 2 goes back to 0.1, which gives a steady blink while the loop
                // runs.
                if (msg.arg1 % 2 == 0) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.1f);
                    anim.setDuration(1000);
                    imgView.startAnimation(anim);
                } else {
                    AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
                    anim.setDuration(1000);
                    imgView.startAnimation(anim);
                }
            }

        };
        new Thread() {
            @Override
            public void run() {
                int i = 1;
                // Flag "1" follows recording and any other flag follows playback. The loop ends
                // within about a second after the matching lock returns to true.
                while (flag.equals("1") ? (!recorderingLock) : (!audioPlayerLock)) {
                    Message message = new Message();
                    message.arg1 = i;
                    handler.sendMessage(message);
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

    public void imgPlayer(View view) {
        startAudio();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch dismisses the recorder popup only when nothing is playing or recording and no
        // recording is waiting for confirmation.
        if (audioPlayerLock && recorderingLock && recorderDialog != null && recorderDialog.isShowing() && !RecorderView.layOk.isShown())
            recorderDialog.dismiss();
        return super.onTouchEvent(event);
    }

    //停止播放录音
    public void stopRecording() {
        // Does nothing when no player exists. Otherwise it frees the player and restores
        // audioPlayerLock, which ends the playback animation.
        if (this.mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            this.mediaPlayer = null;
            audioPlayerLock = true;
        }
    }

    /**
     * Created as a field during construction on the main thread, so it handles messages on the UI
     * thread. arg1 selects the case; case 3 chains into saveDish, which later posts 0 or 1 back
     * here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 0:
                    // progressDialog was created before any background work began, so it exists in
                    // both outcome cases.
                    progressDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtFoodType.getWindowToken(), 0); //强制隐藏键盘
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); //强制隐藏键盘
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.addfailed);
                    break;
                case 3://图片上传成功后
                    HashMap<String, String> result = (HashMap<String, String>) msg.obj;
                    saveDish(result.get("img"));
                    break;
                case 1:
                    progressDialog.dismiss();
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtFoodType.getWindowToken(), 0); //强制隐藏键盘
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); //强制隐藏键盘
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.addsuccess);
                    // Clears the form and puts the grid back to just the placeholder, then reports
                    // RESULT_OK to the caller and closes.
                    txtFoodType.setText("");
                    etContent.setText("");
                    currentAudioResMap.clear();
                    adapter.getData().clear();
                    adapter.addTofirst("0");
                    adapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        };
    };

    //返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press, not auto-repeats. With the recorder popup open, back
        // never leaves the screen: while recording it only warns, otherwise it stops playback and
        // closes the popup, returning false in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (recorderDialog != null && recorderDialog.isShowing()) {
                if (!recorderingLock) {
                    CommonTools.showShortToast(FoodAddActivity.this, R.string.inrecordingclickthebuttonagaintoend);
                } else {
                    stopRecording();
                    recorderDialog.dismiss();
                }
                return false;
            } else {
                // Without the popup, back simply finishes and reports the key as handled.
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
