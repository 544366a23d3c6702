/*
 * Lets the user collect class-album photos from a gallery picker or the camera in a grid, then
 * upload them to one album category. The adapter's data list starts with a "0" entry that stands
 * for the add tile, and every loop over that list skips it. Picker results replace the whole list,
 * while camera shots are added with addTofirst. sendPhoto shows a horizontal progress dialog,
 * removes the "0" entry, and passes the file paths to PhotoMultiPost on a background executor. The
 * handler field then updates the progress bar, or finishes the screen on success. image_path is
 * saved with the instance state because the camera result can come back after the activity is
 * recreated.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.components.PhotoMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.AddCircleBottomImageView;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 班级相册 上传相片
 */
public class ClassAddPhoto extends BaseActivity {

    private static final String TAG = "sun";
    private TextView title;
    private Button btnOk;
    private UnSlideGridView gridView;
    private AddImgsAdapter adapter;
    /**
     * Limit on photos per upload. The size checks add 1 for the "0" placeholder, and add another 1
     * when an .mp3 entry is in the list.
     */
    private final int IMGMAXSIZE = 30;
    private AddCircleBottomImageView choiseDialog;
    /**
     * File path the camera is told to write into. It is set just before the camera starts, read
     * back for request code 1, and kept across recreation.
     */
    private String image_path;
    /**
     * Passed to photoRequest on upload. It is only replaced when request code 4 returns a "url"
     * extra, so otherwise it stays empty.
     */
    private String url = "";
    private String name;
    private PhotoMultiPost post;
    private ProgressDialog progressDialog = null;            //创建进度条
    /**
     * Grid index removed when request code 3 returns with isCanle set.
     */
    private int currentOnclickPosition;

    public ClassAddPhoto() {
        super(R.layout.addimg_alert);
    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.tvTitle);
        gridView = (UnSlideGridView) findViewById(R.id.addGridView);
    }

    @Override
    protected void initEvents() {
        title.setText("上传相片");

        adapter = new AddImgsAdapter(this);
        // Placeholder for the add tile. sendPhoto and the picker hand-off drop it, and the request
        // 2 branch re-adds it after clearing.
        adapter.getData().add("0");
        gridView.setAdapter(adapter);
        // A tap on any cell, not just the add tile, opens the camera/gallery chooser.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addPhoto();
            }
        });


        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setText("上传");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoto();
            }
        });
    }

    /**
     * Shows the dialog before the network check, so the no-network path must dismiss it itself. It
     * then copies every real path into a new list for the upload.
     */
    private void sendPhoto() {
        progressDialog = new ProgressDialog(ClassAddPhoto.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //设置水平进度条
        progressDialog.setTitle(StringUtils.getText(this, R.string.uploadpleasewaitamoment));
        progressDialog.setIndeterminate(false);
        // Progress runs from 0 to 100, and the handler sets it straight from Integer message
        // objects.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {

            CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
            // Closes BaseActivity's loading dialog as well as this screen's own progress dialog.
            dismissLoadingDialog();
            progressDialog.dismiss();
            return;
        }
        // Example: data ["a.jpg", "b.jpg", "0"] gives list ["a.jpg", "b.jpg"]. If only the
        // placeholder is left, an empty list is still sent.
        ArrayList<String> list = new ArrayList<>();
        for (String str : adapter.getData()) {
            if (str.equals("0")) {
                continue;
            }
            list.add(str);
        }
        photoRequest(list, handler, url);
    }

    /**
     * Builds the form fields: ouid, the class gcId, the cateId extra from the launching intent,
     * and the path list under "imgs". It then starts PhotoMultiPost, which reports back through
     * the given handler.
     */
    public void photoRequest(ArrayList<String> resLists, Handler handler, String url) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ouid", baseApplication.getOuId());
            params.put("gcId", baseApplication.getGradeClass().getGcId());
            params.put("cateId",getIntent().getStringExtra("cateId"));
            params.put("imgs", resLists);
            Log.d(TAG, "friendsRequest: resLists " + resLists);
            Log.d(TAG, "friendsRequest: resLists " + params);
            post = new PhotoMultiPost(resLists, params, handler, ClassAddPhoto.this);
            // Each upload creates a new cached thread pool to run the post.
            post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        } catch (Exception e) {
            CommonTools.showLongToast(ClassAddPhoto.this, "上传图片失败,请检查网络连接");
            progressDialog.dismiss();
        }
    }

    /**
     * 从相册选择或拍摄照片
     */
    private void addPhoto() {
        Log.d(TAG, "addPhoto: sun");

        // Hides the soft keyboard before the bottom popup opens. This is only done when a view has
        // focus, because getCurrentFocus can return null.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // btn_photo opens the multi-image picker (request 2), btn_cameia opens the camera (request
        // 1), and btn_cancel does nothing beyond the dialog's own handling.
        choiseDialog = new AddCircleBottomImageView(ClassAddPhoto.this, new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.btn_photo) {
                    // Scans for any real entry ending in ".mp3". Such an entry takes a list slot
                    // without counting as a photo.
                    boolean hasVoice = false;
                    for (String str : adapter.getData()) {
                        if (!str.equals("0")) {
                            if (str.length() >= 4 && (str.substring(str.length() - 4, str.length()).equals(".mp3"))) {
                                hasVoice = true;
                                break;
                            }
                        }
                    }
                    if (hasVoice) {
                        // With IMGMAXSIZE 30 and an .mp3 present, 32 entries means 30 photos plus
                        // the audio entry plus "0", so adding is refused. Without audio, the
                        // refusal starts at 31 entries.
                        if (adapter.getData().size() >= IMGMAXSIZE + 1 + 1) {
                            Toast.makeText(ClassAddPhoto.this, getString(R.string.canonlyaddupto) + IMGMAXSIZE + getString(R.string.zhangpictures), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(ClassAddPhoto.this, ImgGridViewCheckActivity.class);
                            Bundle bundle = new Bundle();
                            // Sends the current photos (not "0", not .mp3) as "selectedList" so
                            // the picker can start from them. Its "files" result replaces the list
                            // in onActivityResult.
                            ArrayList<String> list = new ArrayList<>();
                            for (String str : adapter.getData()) {
                                if (!str.equals("0") && !str.contains(".mp3")) {
                                    list.add(str);
                                }
                            }
                            bundle.putStringArrayList("selectedList", list);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        if (adapter.getData().size() >= IMGMAXSIZE + 1) {
                            Toast.makeText(ClassAddPhoto.this, getString(R.string.canonlyaddupto) + IMGMAXSIZE + getString(R.string.zhangpictures), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(ClassAddPhoto.this, ImgGridViewCheckActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<String> list = new ArrayList<>();
                            for (String str : adapter.getData()) {
                                if (!str.equals("0") && !str.contains(".mp3")) {
                                    list.add(str);
                                }
                            }
                            bundle.putStringArrayList("selectedList", list);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 2);
                        }
                    }

                } else if (v.getId() == R.id.btn_cameia) {
                    boolean hasVoice = false;
                    for (String str : adapter.getData()) {
                        if (!str.equals("0")) {
                            if (str.length() >= 4 && (str.substring(str.length() - 4, str.length()).equals(".mp3"))) {
                                hasVoice = true;
                                break;
                            }
                        }
                    }
                    // Same limit rules as the gallery branch, applied before the camera is
                    // launched.
                    if (hasVoice) {
                        if (adapter.getData().size() >= IMGMAXSIZE + 1 + 1) {
                            Toast.makeText(ClassAddPhoto.this, getString(R.string.canonlyaddupto) + IMGMAXSIZE + getString(R.string.zhangpictures), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A random UUID name gives each shot its own file. Any existing file
                            // with that path is deleted so the camera writes a fresh one.
                            String imgName = UUID.randomUUID().toString() + ".jpg";
                            image_path = Constants.CAMERAIMG + imgName;
                            File file = new File(image_path);
                            if (file.exists()) {
                                file.delete();
                            }
                            // With EXTRA_OUTPUT set, the camera writes the full image to
                            // image_path. The request 1 branch reads that file and does not look
                            // at the returned intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(file));
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        if (adapter.getData().size() >= IMGMAXSIZE + 1) {
                            Toast.makeText(ClassAddPhoto.this, getString(R.string.canonlyaddupto) + IMGMAXSIZE + getString(R.string.zhangpictures), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String imgName = UUID.randomUUID().toString() + ".jpg";
                            image_path = Constants.CAMERAIMG + imgName;
                            File file = new File(image_path);
                            if (file.exists()) {
                                file.delete();
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(file));
                            startActivityForResult(intent, 1);
                        }
                    }
                } else if (v.getId() == R.id.btn_cancel) {
                }
            }
        }, true);
        // The popup is anchored to the bottom centre of the screen's root view, classaddphoto.
        choiseDialog.showAtLocation((View) this.findViewById(R.id.classaddphoto),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Created on the main thread along with the activity, so its callbacks can touch views. arg1 4
     * means success: set RESULT_OK and close. arg1 -1 means failure. Otherwise what 3 carries an
     * Integer progress value. arg1 is checked before what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 4) {
                CommonTools.showLongToast(ClassAddPhoto.this, "上传照片成功");
                setResult(RESULT_OK, new Intent());
                finish();
                progressDialog.dismiss();
            } else if (msg.arg1 == -1) {
                CommonTools.showLongToast(ClassAddPhoto.this, "上传失败");
                Log.d(TAG, "handleMessage: " +msg.obj);
                progressDialog.dismiss();
            } else if (msg.what == 3) {
                int data = (Integer) msg.obj;
                progressDialog.setProgress(data);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result from any request is ignored, so the list stays unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Reads the captured file through the content resolver twice: first for its bounds, then
        // to decode at reduced size. It copies that bitmap into the media store, requests a scan
        // of the file, and adds the full-size path to the grid.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            File file = new File(image_path);
            try {
                final Uri uri = Uri.fromFile(file);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // This first pass only fills in the image size and returns no bitmap.
                opt.inJustDecodeBounds = true;
                InputStream in = this.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(in, null, opt);
                in.close();
                // The sample size is fixed at 4 whatever bounds were read. A 4000x3000 photo
                // decodes at about 1000x750.
                opt.inSampleSize = 4;
                opt.inJustDecodeBounds = false;
                in = this.getContentResolver().openInputStream(uri);
                Bitmap bm = BitmapFactory.decodeStream(in, null, opt);
                in.close();
                // Only the downsampled bitmap goes into the gallery. The upload still uses the
                // original file at image_path.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), bm, null, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                adapter.addTofirst(image_path);
                adapter.notifyDataSetChanged();
            } catch (IOException e) {
                Log.e("AddCircleInfoActivity", e.getMessage());
            }
        }
        // The picker result replaces the whole list: clear it, re-add "0", then add the returned
        // files last to first. If addTofirst inserts at index 0, files [a, b] give [b, 0] and then
        // [a, b, 0], keeping the picker's order.
        if (requestCode == 2) {
            adapter.getData().clear();
            adapter.getData().add("0");
            Bundle bundle = data.getExtras();
            List<String> list = bundle.getStringArrayList("files");
            for (int i = (list.size() - 1); i >= 0; i--) {
                adapter.addTofirst(list.get(i));
            }
            adapter.notifyDataSetChanged();
        }
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                boolean isCanle = bundle.getBoolean("isCanle", false);
                if (isCanle) {
                    adapter.removeItem(currentOnclickPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Stores the returned url for the next upload, along with a name.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                url = data.getStringExtra("url");
                Log.d(TAG, "onActivityResult: url " + url);
                name = data.getStringExtra("name");
                StringUtils.isEmpty(name);
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path so request 1 can still find the file if the activity was
        // destroyed while the camera was open.
        outState.putString("image_path", image_path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        image_path = savedInstanceState.getString("image_path");
    }

    public void onBackBtn(View v){
        finish();
    }
}
