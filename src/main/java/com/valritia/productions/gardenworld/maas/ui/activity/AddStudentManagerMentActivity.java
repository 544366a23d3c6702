/*
 * Registers a new child and a family member for the current grade class. On start, a background
 * thread fetches relationship options into the grid; the user fills in the form, taps a
 * relationship and can pick and crop a 640×640 avatar. OK validates the form, then either uploads
 * the avatar before saving the child with the returned path, or saves the child without one. A
 * successful child save then saves the family member under the same child id. Worker threads
 * report through numbered messages to one Handler, which runs each next step on the UI thread.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.ClassManagerMentMultPost;
import com.valritia.productions.gardenworld.maas.entity.AddStudentManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.FileUtl;
import com.valritia.productions.gardenworld.maas.utils.GlideRoundTransform;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AddStudentManagerMentActivity extends BaseActivity {
    private TextView tvTitle;
    private RadioGroup radiogroup;
    private RadioButton radiobutton, radiobutton1;
    private Button btnOk;
    private ImageView im_head;
    private EditText et_family_name, et_phone, ed_name;
    private TextView tv_date;
    private FlippingLoadingDialog mLoadingDialog;
    private List<AddStudentManagerInfo> datas;
    private CommonAdapter<AddStudentManagerInfo> adapter;
    private Handler handler;
    private UnSlideGridView gridview;
    /**
     * Image path taken from message 6, trimmed and stored as the child's child_img.
     */
    private String imgurl;
    /**
     * Source image for cropping: the camera's output file, replaced by the picked Uri when the
     * result Intent carries one.
     */
    private Uri fileUri;
    /**
     * Target file for the cropped image; its path becomes filePath once cropping returns.
     */
    private Uri fileCropUri;
    /**
     * Request code shared by camera capture and gallery pick, so both results go on to cropping
     * the same way.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;
    /**
     * Value sent as child_sex: "1" for radiobutton, which is also the default, and "0" for
     * radiobutton1.
     */
    private String sex = "1";
    /**
     * Child id generated on each valid OK press; it is used as child_id for the child and, after
     * message 2, for the family member.
     */
    private String uuid;
    /**
     * Grid item last tapped; it stays null until a tap, which blocks saving. Its expand value and
     * id fill fm_sex and cf_relationship.
     */
    private AddStudentManagerInfo relation = null;
    /**
     * Local path of the cropped avatar; it stays empty when nothing was cropped, and that selects
     * the save without a photo.
     */
    private String filePath = "";

    public AddStudentManagerMentActivity() {
        super(R.layout.activity_addstudentmanagerment);
    }


    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobutton = (RadioButton) findViewById(R.id.radiobutton);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        ed_name = (EditText) findViewById(R.id.ed_name);
        et_family_name = (EditText) findViewById(R.id.et_family_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        et_phone = (EditText) findViewById(R.id.et_phone);
        gridview = (UnSlideGridView) findViewById(R.id.gridview);
        im_head = (ImageView) findViewById(R.id.im_Head);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(R.string.addstudentinformation);
        btnOk.setText(R.string.add);
        datas = new ArrayList<>();
        // Each grid cell shows only the option's smp_name.
        adapter = new CommonAdapter<AddStudentManagerInfo>(this, datas, R.layout.item_addstudentmanagerment) {
            @Override
            public void convert(ViewHolder holder, AddStudentManagerInfo item) {
                holder.setText(R.id.tv_g, item.getSmp_name());
            }
        };
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This reads the field datas, so after message 1 replaces the list, a tap maps to
                // the parsed item at that position.
                relation = datas.get(position);
            }
        });
        im_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicChoiceFormDialog();
            }
        });
        // Built on the UI thread, so it is bound to the main Looper and all view and dialog work
        // from the workers happens there. Codes: 1 options loaded, 2 child saved, 3 family member
        // saved, 4 family member save failed, 5 child save failed, 6 carries an upload result, 7
        // shows the upload-failure text.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (1 == msg.what) {
                    String s = ((BindList) msg.obj).toJsonString();
                    // Round-trips the BindList through JSON to map its rows onto
                    // AddStudentManagerInfo, replacing the list that the grid and its click
                    // listener read.
                    datas = JSONArray.parseArray(s, AddStudentManagerInfo.class);
                    adapter.initDatas(datas);

                } else if (2 == msg.what) {
                    mLoadingDialog.dismiss();
                    // The child now exists, so the family member is saved against the same uuid.
                    // relation is non-null here because OK refuses to start a save without it.
                    SaveAddStudentManagerMent(uuid, et_family_name.getText().toString(), relation.getSmp_expandvalue(), et_phone.getText().toString(), relation.getSmp_id());
                } else if (3 == msg.what) {
                    mLoadingDialog.dismiss();
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.addasuccess));
                    Intent intent = new Intent();
                    // Tells the calling screen that a student was added before closing.
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (4 == msg.what) {
                    // The family member worker already dismissed the dialog, so this case only
                    // shows and prints the error text.
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, (String) msg.obj);

                    System.out.println((String) msg.obj);
                } else if (5 == msg.what) {
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, (String) msg.obj);
                    mLoadingDialog.dismiss();
                } else if (6 == msg.what) {
                    imgurl = (String) msg.obj;
                    // Drops two characters from each end of the returned text (a 12-character
                    // result keeps its middle 8) and then saves the child with it.
                    imgurl = imgurl.substring(2, imgurl.length() - 2);
                    saveChild(uuid, ed_name.getText().toString(), sex, tv_date.getText().toString(), imgurl);
                } else if (7 == msg.what) {
                    mLoadingDialog.dismiss();
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.failuretouploadpictures));

                }
            }
        };
        getAddStudentManagerMent();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so one press shows at most
                // one toast.
                if (ed_name.getText().toString().length() == 0) {
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.pleaseenterthebabysname));
                } else if (et_family_name.getText().toString().length() == 0) {
                    CommonTools.showShortToast(AddStudentManagerMentActivity.this, R.string.pleaseenterparentsname);
                } else if (StringUtils.getText(AddStudentManagerMentActivity.this, R.string.pleaseselectadateofbirth).equals(tv_date.getText().toString())) {
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.pleaseselectadateofbirth));
                } else if (et_phone.getText().toString().length() != 11) {
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.pleaseenterthecorrectcellphone));
                } else if (relation == null) {
                    ToastUtil.showShortToast(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.pleasechoosebabyrelationship));
                } else {
                    // Each attempt gets a fresh id, so retrying after a failure uses a new child
                    // id.
                    uuid = UUID.randomUUID().toString();
                    // Without an avatar the child is saved directly. Otherwise the upload runs
                    // first, and saveChild() is reached through message 6.
                    if (filePath == "") {
                        saveChildWithoutPhoto(uuid, ed_name.getText().toString(), sex, tv_date.getText().toString());
                    } else {
                        SaveChildAddStudentManagerMent();
                    }
                }
            }
        });
        // Keeps sex in step with the radio group; any other checked id leaves the previous value.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton) {
                    sex = "1";
                } else if (checkedId == R.id.radiobutton1) {
                    sex = "0";

                }
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendars = Calendar.getInstance();
                // The picker opens on the current date.
                new DatePickerDialog(AddStudentManagerMentActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String smonthOfYear;
                                String sdayOfMonth;
                                // monthOfYear is zero-based, hence the +1, and month and day are
                                // padded to two digits: monthOfYear 2 with dayOfMonth 5 ends in
                                // -03-05, and monthOfYear 10 with dayOfMonth 12 ends in -11-12.
                                if (monthOfYear + 1 < 10 && dayOfMonth < 10) {
                                    smonthOfYear = "0" + (monthOfYear + 1);
                                    sdayOfMonth = "0" + dayOfMonth;
                                    tv_date.setText(year + "-" + smonthOfYear + "-" + sdayOfMonth);
                                } else if (monthOfYear + 1 < 10 && dayOfMonth >= 10) {
                                    smonthOfYear = "0" + (monthOfYear + 1);
                                    tv_date.setText(year + "-" + smonthOfYear + "-" + dayOfMonth);

                                } else if (monthOfYear + 1 >= 10 && dayOfMonth < 10) {
                                    sdayOfMonth = "0" + dayOfMonth;
                                    tv_date.setText(year + "-" + (monthOfYear + 1) + "-" + sdayOfMonth);
                                } else if (monthOfYear + 1 >= 10 && dayOfMonth >= 10) {
                                    tv_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                }
                            }
                        }
                        , calendars.get(Calendar.YEAR), calendars.get(Calendar.MONTH), calendars
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Loads the relationship options (tag qygx) on a plain thread and posts them as message 1. A
     * failure is only printed, which leaves the grid empty, so relation stays null and OK stays
     * blocked.
     */
    public void getAddStudentManagerMent() {
        new Thread() {
            @Override
            public void run() {

                SqlConds sc = new SqlConds();
                sc.add("tag", "qygx");
                try {
                    BindList bl = Webservice
                            .RetrieveBindList("pub_simplenumber", sc);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bl;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Saves the family member as a new familymember record with its own random fm_id. Success
     * posts 3, which finishes the screen; failure posts 4 with the exception message.
     */
    public void SaveAddStudentManagerMent(final String child_id, final String fm_name, final String fm_sex,
                                          final String cf_telephone, final String cf_relationship) {
        // Replaces the dialog left from the child save, which message 2 dismissed before calling
        // here.
        mLoadingDialog = new FlippingLoadingDialog(AddStudentManagerMentActivity.this, "数据处理中.\t.\t.");

        mLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                BindItem bi = new BindItem();
                bi.put("child_id", child_id);
                bi.put("fm_id", UUID.randomUUID().toString());
                bi.put("fm_name", fm_name);
                bi.put("fm_sex", fm_sex);
                bi.put("cf_telephone", cf_telephone);
                bi.put("cf_relationship", cf_relationship);
                bi.setStatus(StatusType.New);
                try {
                    Webservice.SaveData("familymember", bi);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = true;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    mLoadingDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * 添加孩子
     */
    public void SaveChildAddStudentManagerMent() {
        // Shows the loading dialog, then hands the single avatar path and this Handler to
        // ClassManagerMentMultPost. This dialog stays up through the upload and the child save,
        // and message 2, 5 or 7 dismisses it.
        mLoadingDialog = new FlippingLoadingDialog(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(filePath);
        ClassManagerMentMultPost classManagerMentMultPost = new ClassManagerMentMultPost(filePaths, handler);
        // Each call runs the task on a new cached thread pool and passes no string arguments.
        classManagerMentMultPost.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);


    }


    /**
     * Called from message 6 on the UI thread, it runs the web call on its own thread and reuses
     * the dialog opened before the upload. Success posts 2, which chains the family member save;
     * failure posts 5 with the exception message.
     */
    public void saveChild(final String child_id, final String child_name, final String child_sex, final String child_birthday, final String img_url) {

        new Thread() {
            @Override
            public void run() {
                BindItem bi = new BindItem();
                bi.put("child_id", child_id);
                bi.put("child_name", child_name);
                bi.put("child_sex", child_sex);
                bi.put("child_birthday", child_birthday);
                bi.put("child_img", img_url);
                // gc_id and f_id both take the current grade class id.
                bi.put("gc_id", baseApplication.getGradeClass().getGcId());
                bi.put("f_id", baseApplication.getGradeClass().getGcId());
                bi.setStatus(StatusType.New);
                try {
                    Webservice.SaveData("Child", "0", bi);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = true;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Same save as saveChild() but without child_img. It opens its own loading dialog because no upload
     * step opened one.
     */
    public void saveChildWithoutPhoto(final String child_id, final String child_name, final String child_sex, final String child_birthday) {
        mLoadingDialog = new FlippingLoadingDialog(AddStudentManagerMentActivity.this, StringUtils.getText(AddStudentManagerMentActivity.this, R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                BindItem bi = new BindItem();
                bi.put("child_id", child_id);
                bi.put("child_name", child_name);
                bi.put("child_sex", child_sex);
                bi.put("child_birthday", child_birthday);
                // As in saveChild, gc_id and f_id share the grade class id, and the results use
                // the same codes, 2 and 5.
                bi.put("gc_id", baseApplication.getGradeClass().getGcId());
                bi.put("f_id", baseApplication.getGradeClass().getGcId());
                bi.setStatus(StatusType.New);
                try {
                    Webservice.SaveData("Child", "0", bi);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = true;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    @SuppressLint("ResourceAsColor")
    private void showPicChoiceFormDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        alertDialogBuilder
                .setTitle(StringUtils.getText(AddStudentManagerMentActivity.this, R.string.setavatar))
                .setItems(R.array.camera_gallery,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) { // 切换菜单
                                if (which == 0) {
                                    camera();
                                } else {
                                    photo();
                                }

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The capture is written to this new file because the camera's result Intent may carry no
        // data Uri; onActivityResult then crops from fileUri.
        fileUri = FileUtl.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                fileUri);

        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    private void photo() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Uses the same request code as the camera, so the picked image is cropped the same way.
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * Asks an external crop activity for a 1:1 crop scaled to w×h and written as JPEG to
     * cropFileUri. Because return-data is false, the image is read back from that file rather than
     * from the result Intent, and the result arrives with REQ_SORUCE.
     */
    private void cropImageUri(Uri fileUri, Uri cropFileUri, int w, int h, int REQ_SORUCE) {
        Intent intentCrop = new Intent("com.android.camera.action.CROP");
        intentCrop.setDataAndType(fileUri, "image/*");
        intentCrop.putExtra("crop", "true");
        intentCrop.putExtra("aspectX", 1);
        intentCrop.putExtra("aspectY", 1);
        intentCrop.putExtra("outputX", w);
        intentCrop.putExtra("outputY", h);
        intentCrop.putExtra("scale", true);
        intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, cropFileUri);
        intentCrop.putExtra("return-data", false);
        intentCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intentCrop.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intentCrop, REQ_SORUCE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, which keeps the previous avatar and filePath.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case RESULT_REQUEST_PHOTO:
                    // Gallery results carry the picked Uri; a camera result may not, and then the
                    // file set in camera() is kept.
                    if (data != null && data.getData() != null) {
                        fileUri = data.getData();
                    }
                    fileCropUri = FileUtl.getOutputMediaFileUri();
                    cropImageUri(fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
                    break;
                case RESULT_REQUEST_PHOTO_CROP:
                    // This path is what SaveChildAddStudentManagerMent uploads. Glide shows the
                    // image rounded with radius 50 over a white placeholder.
                    filePath = FileUtl.getFilePathByUri(fileCropUri);
                    Glide.with(this)
                            .load(filePath)
                            .transform(new GlideRoundTransform(this, 50))
                            .placeholder(R.color.white)
                            .crossFade()
                            .into(im_head);
                    break;
                default:
                    break;
            }
        }
    }
}
