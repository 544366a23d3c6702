/*
 * Lets the user pick up to IMGMAXSIZE pictures and enter a title, then uploads them as an ad that
 * runs from today until three days later. The grid adapter's list holds a "0" marker that acts as
 * the add cell. Tapping the marker runs addPhoto, which opens the multi-image picker (request 2).
 * Tapping a picture opens ImageSingleEditActivity (request 3), whose result can remove that
 * picture. onActivityResult rebuilds or edits the list from these results. The OK button collects
 * the non-marker entries, checks them and the title, and starts GraphicActivityMuitiPost, which
 * reports back through handler messages 1, 2 and 9.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.components.GraphicActivityMuitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * @function:发布图片广告
 */
public class ImageAdActivity extends BaseActivity {

    private EditText etContent;
    private UnSlideGridView gvResource;
    private AddImgsAdapter gadapter;
    private Button btnOk;
    /**
     * Picture limit. The list sizes compared against it include the "0" marker, hence the +1, and
     * +2 when an ".mp3" entry also takes a slot.
     */
    private final int IMGMAXSIZE = 3;
    /**
     * Static path of the camera file. addPhoto sets it, and the request-1 branch of
     * onActivityResult reads it back.
     */
    public static String image_path;
    /**
     * Position of the picture sent to the editor. The request-3 result removes the item at this
     * index.
     */
    private int currentOnclickPosition;

    /**
     * A new dialog is created on each OK press; the handler dismisses it when the upload ends.
     */
    ProgressDialog progressDialog;


    public ImageAdActivity() {
        super(R.layout.activity_imagead);
    }


    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        gvResource = (UnSlideGridView) findViewById(R.id.gridView1);
        btnOk = (Button) findViewById(R.id.btnOk);
        gadapter = new AddImgsAdapter(ImageAdActivity.this);
        // Adds the marker before the adapter is attached, so the grid first shows only the add
        // cell.
        gadapter.getData().add("0");
        gvResource.setAdapter(gadapter);

        TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.publishpictureads);
    }

    @Override
    protected void initEvents() {
        gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Compares the tapped entry with the marker string to tell the add cell from a
                // picture.
                if (gadapter.getData().get(position).equals("0")) {
                    addPhoto();
                } else {

                    // Entries starting with "http" are passed unchanged. Any other entry is a
                    // local path and gets the "file://" prefix. The tapped position is remembered
                    // so request 3 can remove it.
                    if ("http".equals(gadapter.getData().get(position).substring(0, 4))) {
                        Intent intent = new Intent(ImageAdActivity.this, ImageSingleEditActivity.class);
                        intent.putExtra("imgMainUrl", gadapter.getData().get(position));
                        startActivityForResult(intent, 3);
                        currentOnclickPosition = position;
                    } else {
                        Intent intent = new Intent(ImageAdActivity.this, ImageSingleEditActivity.class);
                        intent.putExtra("imgMainUrl", "file://" + gadapter.getData().get(position));
                        startActivityForResult(intent, 3);
                        currentOnclickPosition = position;
                    }
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is shown before the checks, so each early return below has to dismiss
                // it itself.
                progressDialog = new ProgressDialog(ImageAdActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(R.string.uploadpleasewaitamoment);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();


                // Drops the "0" marker, leaving only real picture entries to check and upload.
                ArrayList<String> selectFiles = new ArrayList<String>();
                for (String imgUrl : gadapter.getData()) {
                    if (!imgUrl.equals("0")) {
                        selectFiles.add(imgUrl);
                    }
                }

                if (selectFiles.size() < 1) {
                    CommonTools.showShortToast(ImageAdActivity.this, R.string.pleaseselectpicture);
                    progressDialog.dismiss();
                    return;
                }

                if (StringUtils.isEmpty(etContent.getText().toString())) {
                    CommonTools.showShortToast(ImageAdActivity.this, R.string.pleasefillinthetitle);
                    progressDialog.dismiss();
                    return;
                }
                // bgdate is today and enddate is three days later, both formatted yyyy-MM-dd.
                // Calendar.add rolls into the next month, so day 30 of a 31-day month gives an end
                // date on day 2.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd");
                String bgdate = matter1.format(new Date());
                c.setTime(new Date());
                c.add(Calendar.DATE, 3);//后三天
                String enddate = matter1.format(c.getTime());
                // These three keys go to the uploader together with the file list.
                HashMap<String, Object> inValue = new HashMap<>();
                inValue.put("title", etContent.getText().toString());
                inValue.put("bgdate", bgdate);
                inValue.put("enddate", enddate);

                GraphicActivityMuitiPost gp = new GraphicActivityMuitiPost(selectFiles, inValue, handler);
                // The task runs on a new cached thread pool, and its results come back only
                // through handler.
                gp.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
            }
        });
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * 添加图片
     */
    public void addPhoto() {

        // Hides the keyboard left open by the title field before the picker screen appears.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Looks for an entry ending in ".mp3". The length check keeps the substring from failing
        // on short strings.
        boolean isHas = false;
        for (String imgUrl : gadapter.getData()) {
            if (!imgUrl.equals("0")) {
                if (imgUrl.length() >= 4 && imgUrl.substring(imgUrl.length() - 4, imgUrl
                        .length()).equals(".mp3")) {
                    isHas = true;
                    break;
                }
            }
        }

        // Example: the marker plus three pictures gives size 4 = IMGMAXSIZE + 1, so a toast is
        // shown and nothing opens. With an ".mp3" entry as well, the cut-off is 5.
        if (isHas) {
            if (gadapter.getData().size() >= IMGMAXSIZE + 2) {
                CommonTools.showLongToast(ImageAdActivity.this, StringUtils
                        .getText(ImageAdActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils
                        .getText(ImageAdActivity.this, R.string.zhangpictures));
                return;
            }
        } else {
            if (gadapter.getData().size() >= IMGMAXSIZE + 1) {
                CommonTools.showLongToast(ImageAdActivity.this, StringUtils
                        .getText(ImageAdActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils
                        .getText(ImageAdActivity.this, R.string.zhangpictures));
                return;
            }
        }

        // The picker receives the current pictures, without the marker or ".mp3" entries, so it
        // can show them as already chosen.
        Intent intent = new Intent(ImageAdActivity.this, ImgGridViewimgActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> selectedList = new ArrayList<>();
        for (String item : gadapter.getData()) {
            if ((!item.equals("0")) && (!item.contains(".mp3"))) {
                selectedList.add(item);
            }
        }
        bundle.putStringArrayList("selectedList", selectedList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);

        if (isHas) {
            if (gadapter.getData().size() >= IMGMAXSIZE + 2) {
                CommonTools.showLongToast(ImageAdActivity.this, StringUtils
                        .getText(ImageAdActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils
                        .getText(ImageAdActivity.this, R.string.zhangpictures));
                return;
            }
        } else {
            if (gadapter.getData().size() >= IMGMAXSIZE + 1) {
                CommonTools.showLongToast(ImageAdActivity.this, StringUtils
                        .getText(ImageAdActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils
                        .getText(ImageAdActivity.this, R.string.zhangpictures));
                return;
            }
        }

        // Builds a random .jpg name under Constants.CAMERAIMG, and deletes any file already at
        // that path so the new photo starts fresh.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        image_path = Constants.CAMERAIMG + fileName;
        File imagePathFile = new File(image_path);
        if (imagePathFile.exists()) {
            imagePathFile.delete();
        }
    }


    /**
     * Any result other than RESULT_OK returns first. Because of this, the resultCode tests in the
     * branches below always pass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //返回键则直接返回(防止返回键时图片仍再次添加)
        if (resultCode != RESULT_OK) {
            return;
        }
        //拍照返回
        if (requestCode == 1 && resultCode == RESULT_OK) {
            File file = new File(image_path);
            try {
                Uri uri = Uri.fromFile(file);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the bounds. The second decodes with inSampleSize 4, so a
                // 4000x3000 photo becomes a 1000x750 bitmap.
                options.inJustDecodeBounds = true;
                InputStream boundsIn = getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(boundsIn, null, options);
                closeQuietly(boundsIn);
                options.inSampleSize = 4;
                options.inJustDecodeBounds = false;
                InputStream bitmapIn = getContentResolver().openInputStream(uri);
                Bitmap bm = BitmapFactory.decodeStream(bitmapIn, null, options);
                closeQuietly(bitmapIn);
                // Saves the reduced bitmap to the media store and asks the scanner to index the
                // file, then adds the full-size file path to the grid.
                MediaStore.Images.Media.insertImage(getContentResolver(), bm,
                        null, null);
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                gadapter.addTofirst(image_path);
                gadapter.notifyDataSetChanged();
            } catch (FileNotFoundException e) {
                Log.e("AddCircleInfoActivity", e.getMessage());
            }

        }
        // The picker result replaces the whole selection. The list is cleared, the marker is put
        // back, and each returned path goes through addTofirst. The result must carry a "files"
        // list.
        if (requestCode == 2) {
            gadapter.getData().clear();
            gadapter.getData().add("0");
            ArrayList<String> files = intent.getExtras().getStringArrayList("files");
            for (String str : files) {
                gadapter.addTofirst(str);
            }
            gadapter.notifyDataSetChanged();

        }

        //图片单个编辑返回
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // isCanle true means the user chose to drop the picture, so the entry at the
            // remembered position is removed.
            boolean isCanle = intent.getExtras().getBoolean("isCanle", false);
            if (isCanle) {
                gadapter.removeItem(currentOnclickPosition);
                gadapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Ignores a null stream and swallows close failures, so a failed close does not stop the
     * decode steps.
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

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. The upload
     * task's messages therefore reach the dialog on that thread. 1 shows success and finishes the
     * screen, 2 shows failure and keeps it open.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                CommonTools.showShortToast(ImageAdActivity.this, R.string.releasesuccess);
                progressDialog.dismiss();
                finish();
            } else if (message.what == 2) {
                CommonTools.showShortToast(ImageAdActivity.this, R.string.publishfailure);
                progressDialog.dismiss();

            } else if (message.what == 9) {
                // The payload must be an Integer. Its range matches the dialog's max of 100.
                int progress = (Integer) message.obj;

                progressDialog.setProgress(progress);
            }


        }
    };


}
