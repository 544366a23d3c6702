/*
 * Creates a class album from a name and a set of photos and uploads it with progress. The grid
 * adapter holds photo paths plus a "0" placeholder that opens a bottom popup offering the photo
 * picker (request 2) or the camera (request 1). onActivityResult merges those results into the
 * adapter, and the camera's target path is kept across recreation through the saved instance
 * state. sendCate checks the network and the content, strips the placeholder and hands the paths,
 * class id, name and ouid to CateMultiPost on its own executor. The handler field turns its
 * messages into progress updates, toasts and, on success, a result and finish.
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
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.components.CateMultiPost;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 创建班级相册
 */
public class ClassAddCateActivity extends BaseActivity {
    /**
     * Tag for debug logging of the upload file list.
     */
    private static final String TAG = "sun";
    private EditText cateName;
    private UnSlideGridView img;
    private Button btnOk;
    private TextView title;
    private Editable nameText;
    private String name;

    /**
     * Most photos allowed. The "0" placeholder counts toward the adapter size, so the checks below
     * compare against IMGMAXSIZE + 1.
     */
    private int IMGMAXSIZE = 30;
    private AddCircleBottomImageView choiseDialog;
    private AddImgsAdapter adapter;
    /**
     * Path the camera writes its photo to. onActivityResult needs it again, so it is saved and
     * restored with the instance state.
     */
    private String image_path;
    /**
     * Index of the item removed when request 3 returns with isCanle set.
     */
    private int currentOnclickPosition;
    /**
     * Created anew in each sendCate call. The handler dismisses it, so it must exist before any
     * upload message arrives.
     */
    private ProgressDialog progressDialog;

    public ClassAddCateActivity() {
        super(R.layout.activity_class_add_cate);
    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.tvTitle);
        cateName = (EditText) findViewById(R.id.cate_name);
        img = (UnSlideGridView) findViewById(R.id.cate_img);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    protected void initEvents() {
        title.setText("创建相册");
        adapter = new AddImgsAdapter(this);
        // The "0" entry is a placeholder tile for adding photos, not a file path; the loops below
        // skip it.
        adapter.addTofirst("0");
        img.setAdapter(adapter);
        img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getData().get(position);
                // Only the placeholder tile reacts here; taps on photos do nothing.
                if (path.equals("0")) {
                    addPhoto();
                }
            }
        });
        btnOk.setText("创建");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCate();
            }
        });

    }

    private void sendCate() {
        // The dialog is shown before the checks below, so each early return dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(StringUtils.getText(this, R.string.uploadpleasewaitamoment));
        progressDialog.setIndeterminate(false);
        // Progress runs from 0 to 100, and the handler sets it from upload messages.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (!NetworkUtils.isNetworkAvailable(BaseApplication
                .getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(),
                    R.string.networkconnectionnotopen);
            dismissLoadingDialog();
            progressDialog.dismiss();
            return;
        }
        // Both conditions must hold to refuse, so a name without photos, or photos without a name,
        // is still sent. A size below 2 means only the placeholder is present.
        if (StringUtils.isEmpty(cateName.getText().toString())
                && adapter.getData().size() < 2) {
            CommonTools
                    .showShortToast(this, R.string.emptycontentcannotbereleased);
            progressDialog.dismiss();
            return;
        }

        ArrayList<String> files = new ArrayList<String>();
        // Copies only the real paths, dropping the placeholder.
        for (String path : adapter.getData()) {

            if (path.equals("0")) {
                continue;
            }

            files.add(path);
        }


        cateRequest(files, cateName.getText().toString(), handler, url);
    }

    private void cateRequest(ArrayList<String> resPath, String content, Handler handler, String url) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();

            // gcId comes from the grade class held by the application, and the name is read fresh
            // from the field.
            params.put("gcId", baseApplication.getGradeClass().getGcId());
            params.put("name", cateName.getText().toString());
            params.put("ouid", BaseApplication.getOuId());

            Log.d(TAG, "friendsRequest: resLists " + resPath);

            // CateMultiPost receives the handler and reports progress and outcome through it.
            CateMultiPost worksMultiSend = new CateMultiPost(resPath, params,
                    handler, this);
            // A new cached thread pool is made for each request, so this upload does not queue
            // behind other tasks on a shared executor.
            worksMultiSend
                    .executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        } catch (Exception e) {
            CommonTools
                    .showLongToast(this, "创建失败,请检查网络连接");
            progressDialog.dismiss();
        }

    }

    public void addPhoto() {
        // Hides the soft keyboard, if a view has focus, before the bottom popup is shown.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        choiseDialog = new AddCircleBottomImageView(this, new View.OnClickListener() {
            boolean containMp3 = false;

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_photo) {
                        // Thirty photos plus the placeholder make a size of 31, which blocks
                        // further picks.
                        if (adapter.getData().size() >= IMGMAXSIZE + 1) {
                            CommonTools.showShortToast(ClassAddCateActivity.this, StringUtils.getText(ClassAddCateActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils.getText(ClassAddCateActivity.this, R.string.zhangpictures));
                            return;
                        }
                        Intent intent = new Intent(ClassAddCateActivity.this, ImgGridViewCheckActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes the current photos under selectedList, leaving out the
                        // placeholder and any .mp3 entry.
                        ArrayList<String> oldPhotoList = new ArrayList<String>();
                        for (String photo : adapter.getData()) {
                            if (!photo.equals("0")) {
                                if (!photo.contains(".mp3")) {
                                    oldPhotoList.add(photo);
                                }
                            }
                        }
                        bundle.putStringArrayList("selectedList",
                                oldPhotoList);
                        intent.putExtras(bundle);
                        // Request 2: the picker's result replaces the whole list in
                        // onActivityResult.
                        startActivityForResult(intent, 2);
                } else if (id == R.id.btn_cameia) {
                        containMp3 = false;
                        // An entry ending in .mp3 is not counted as a photo and raises the limit
                        // by one. With one, size 32 blocks the camera; without one, size 31 does.
                        for (String p : adapter.getData()) {
                            if (!p.equals("0") && p.length() >= 4) {
                                if (p.substring(p.length() - 4, p.length()).equals(".mp3")) {
                                    containMp3 = true;
                                }
                            }
                        }
                        if (containMp3) {
                            if (adapter.getData().size() >= IMGMAXSIZE + 2) {
                                CommonTools.showShortToast(ClassAddCateActivity.this, StringUtils.getText(ClassAddCateActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils.getText(ClassAddCateActivity.this, R.string.zhangpictures));
                                return;
                            }
                        } else {
                            if (adapter.getData().size() >= IMGMAXSIZE + 1) {
                                CommonTools.showShortToast(ClassAddCateActivity.this, StringUtils.getText(ClassAddCateActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils.getText(ClassAddCateActivity.this, R.string.zhangpictures));
                                return;
                            }
                        }
                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // A random file name for each shot keeps earlier captures from being
                        // overwritten.
                        String imgName = UUID.randomUUID().toString() + ".jpg";
                        image_path = Constants.CAMERAIMG
                                + imgName;
                        File myCaptureFile = new File(image_path);
                        if (myCaptureFile.exists()) {// 如果文件已存在，先删除
                            myCaptureFile.delete();
                        }
                        // EXTRA_OUTPUT makes the camera save the full image at image_path, so the
                        // result intent itself is not read.
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myCaptureFile));
                        startActivityForResult(intent1, 1);
                }
            }
        }, true);


        choiseDialog.showAtLocation((View) findViewById(R.id.layout_addcate),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK returns here, so the later resultCode checks always pass.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            File currentFile = new File(image_path);
            Uri currentUri = Uri.fromFile(currentFile);
            try {
                //选项设置
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // This first pass reads only the image dimensions and decodes no pixels.
                bitmapOptions.inJustDecodeBounds = true;
                InputStream boundsStream = this.getContentResolver().openInputStream(currentUri);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, bitmapOptions);
                } finally {
                    closeQuietly(boundsStream);
                }

                // A sample size of 4 keeps a quarter of the width and height, one sixteenth of the
                // pixels, for the copy inserted into the media store.
                bitmapOptions.inSampleSize = 4;
                bitmapOptions.inJustDecodeBounds = false;
                InputStream imageStream = this.getContentResolver().openInputStream(currentUri);
                Bitmap map;
                try {
                    map = BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
                } finally {
                    closeQuietly(imageStream);
                }

                // Inserts the reduced bitmap as a new gallery entry, while the scan broadcast
                // registers the original file. The adapter keeps the original full-size path.
                MediaStore.Images.Media.insertImage(
                        this.getContentResolver(), map, null, null);
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, currentUri));
                adapter.addTofirst(image_path);
                adapter.notifyDataSetChanged();
                map = null;
            } catch (FileNotFoundException e) {
                Log.e("AddCircleInfoActivity", e.getMessage());
            }

        }

        if (requestCode == 2) {
            // Rebuilds the list from the picker. The placeholder is put back first, then the
            // returned files are added through addTofirst from last to first.
            adapter.getData().clear();

            adapter.getData().add("0");
            Bundle bundle = data.getExtras();
            ArrayList<String> files = bundle.getStringArrayList("files");
            for (int i = files.size() - 1; i >= 0; i--) {
                adapter.addTofirst(files.get(i));
            }
            adapter.notifyDataSetChanged();

        }

        if (requestCode == 3 && resultCode == RESULT_OK) {
            boolean isCanle = data.getExtras().getBoolean("isCanle", false);
            if (isCanle) {
                adapter.removeItem(currentOnclickPosition);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private String url = "";
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checks run in order: arg1 4 is success, arg1 -1 is failure, what 3 is progress with
            // an Integer in obj, and arg1 -2 means a missing cover. A progress message is read as
            // progress only when its arg1 is neither 4 nor -1.
            if (msg.arg1 == 4) {
                CommonTools.showLongToast(ClassAddCateActivity.this, "创建相册成功");
                // Result code 1 with the launching intent tells the caller that an album was
                // created.
                setResult(1, getIntent());
                finish();
                progressDialog.dismiss();
            } else if (msg.arg1 == -1) {
                CommonTools.showLongToast(ClassAddCateActivity.this, "创建相册失败");
                progressDialog.dismiss();
            } else if (msg.what == 3) {
                int index = (Integer) msg.obj;
                progressDialog.setProgress(index);
            } else if (msg.arg1 == -2) {
                CommonTools.showLongToast(ClassAddCateActivity.this, "请添加相册封面");
                progressDialog.dismiss();
            }
        }
    };

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target path, since this activity can be recreated while the camera app
        // is in front.
        outState.putString("image_path", image_path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        image_path = savedInstanceState.getString("image_path");
    }

    /**
     * Closes a stream without throwing, so a close failure in a finally block cannot replace the
     * decode's own exception. A null stream is accepted and ignored.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
