/*
 * Edits one child record that arrives in the launching intent: name, sex, birthday, avatar and the
 * list of family members. The same screen can also save the record, register or reset a family
 * member's password, or delete the child. Each network call runs on its own background thread and
 * reports back to one Handler through a message code; the handler shows a toast and, on most
 * success codes, finishes the screen. A save normally calls change directly. After a new avatar
 * has been cropped, the image is uploaded first, and change is called from message code 6 with the
 * image name the upload returns. Row edits in the family list are written back into the shared
 * static family list, and the save loop reads that list.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.ClassManagerMentMultPost;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerChild;
import com.valritia.productions.gardenworld.maas.entity.StudentManagerFamily;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.FileUtl;
import com.valritia.productions.gardenworld.maas.utils.GlideRoundTransform;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * initEvents reads every view that initViews looks up, so initViews must have run before it.
 */
public class changeStudentManagerMentActivity extends BaseActivity {
    private TextView tvTitle;
    private EditText ed_name;
    private RadioGroup radiogroup;
    private RadioButton radiobutton, radiobutton1;
    private UnSlideListView listview;
    private TextView date;
    private Button btnOk;
    private ImageView im_Head;
    Button delect;
    /**
     * Taken from the static StudentManagerMentActivity.family in initEvents. If it is null or
     * empty, no list adapter is set and every save sends an empty family list.
     */
    private List<StudentManagerFamily> family;

    /**
     * Created in initEvents on the UI thread, so handleMessage runs there even though the threads
     * below post to it. The upload task is handed the same handler.
     */
    private Handler handler;

    /**
     * Both the camera and the gallery launch use this code. In onActivityResult, fileUri is
     * replaced with the returned intent's data whenever an intent comes back.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;  //选择图片的请求码
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;  //裁剪图片的请求码
    /**
     * Set in camera() before launch so the capture is written there. It is a field because it must
     * survive until onActivityResult starts the crop.
     */
    private Uri fileUri;//图片文件路径
    /**
     * Created just before the crop is launched and read back when the crop result arrives, so the
     * two steps must run in that order.
     */
    private Uri fileCropUri;//裁剪后图片文件路径

    private StudentManagerChild datas; //学生基本信息
    /**
     * Starts as the child's current image name. Message 6 replaces it with the uploaded name, and
     * every save sends it as child_img.
     */
    private String imgurl = "";
    /**
     * Keeps its initial empty value until a crop result assigns it. The save button checks it to
     * decide whether an upload must run before change.
     */
    private String filePath = "";
    /**
     * "1" goes with radiobutton and "0" with radiobutton1. The radio group listener keeps it in
     * step, and it is sent as child_sex.
     */
    private String sex = "1";
    /**
     * The save loops read this list to build the family maps, field by field.
     */
    private List<StudentManagerFamily> newdatas;//新的数据集合

    public changeStudentManagerMentActivity() {
        super(R.layout.activity_changestudentmanagerment);
    }

    @Override
    protected void initViews() {
        ed_name = (EditText) findViewById(R.id.ed_name);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobutton = (RadioButton) findViewById(R.id.radiobutton);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        listview = (UnSlideListView) findViewById(R.id.listview);
        date = (TextView) findViewById(R.id.et_family_name);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        im_Head = (ImageView) findViewById(R.id.im_Headxg);
        delect = (Button) findViewById(R.id.delect);
    }

    /**
     * Has the signature of a view click handler. It closes the screen without saving and without
     * setting a result.
     */
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(StringUtils.getText(this, R.string.modifystudentinformation));
        // The launching intent must carry this extra. If it does not, datas stays null and the
        // first getter call below throws.
        datas = (StudentManagerChild) getIntent().getSerializableExtra("StudentManagerChild");
        family = StudentManagerMentActivity.family;//家长列表

        // newdatas and family are now the same list object as StudentManagerMentActivity.family.
        // Row edits through family.set are therefore what the save loop reads, and they also show
        // in the other activity's static list.
        newdatas = family;

        //基本信息初始化
        ed_name.setText(datas.getChild_name());
        imgurl = datas.getChild_img();

        // A stored sex other than "0" or "1" leaves both radio buttons as the layout set them, and
        // leaves sex at its default "1".
        if ("0".equals(datas.getChild_sex())) {
            sex = "0";
            radiobutton.setChecked(false);
            radiobutton1.setChecked(true);
        } else if ("1".equals(datas.getChild_sex())) {
            sex = "1";
            radiobutton.setChecked(true);
            radiobutton1.setChecked(false);
        }

        // Shows the stored birthday as it is. The date picker below later replaces it with a
        // zero-padded year-month-day string.
        date.setText(datas.getChild_birthday());
        delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog();
            }
        });


        // Loads the current avatar as a circle from the download base plus the stored image name.
        // The name drawable shows while loading and on error.
        Picasso.with(this).load(PssUrlConstants.DOWNLOAD_IMG + datas.getChild_img())
                .transform(new CircleTransform())
                .placeholder(R.drawable.name)
                .error(R.drawable.name).into(im_Head);

        im_Head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPicChoiceFormDialog();
            }
        });

        btnOk.setText(StringUtils.getText(this, R.string.save));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // filePath keeps its initial value until a crop result assigns it. So after a
                // cropped avatar the save goes through the upload, whose message 6 calls change;
                // otherwise change is called right away.
                if (filePath != "") {
                    SaveChildAddStudentManagerMent();//修改头像
                } else {
                    // Each family row becomes one map with fm_id, fm_name and cf_telephone taken
                    // from newdatas. That list already holds any entries replaced by the row text
                    // watchers.
                    if (newdatas != null && newdatas.size() > 0) {
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        for (int i = 0; i <= newdatas.size() - 1; i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("fm_id", newdatas.get(i).getFm_id());//家长id
                            map.put("fm_name", newdatas.get(i).getFm_name());//家长姓名
                            map.put("cf_telephone", newdatas.get(i).getCf_telephone());//家长手机号
                            list.add(map);
                        }
                        // The child part is one comma-separated string of key:value pairs, built
                        // in this fixed order. For example:
                        // child_sex:1,child_name:…,child_id:…,child_birthday:…,child_img:….
                        change(list, "child_sex:" + sex + ",child_name:" + ed_name.getText().toString() + ",child_id:" + datas.getChild_id()
                                + ",child_birthday:" + date.getText().toString() + ",child_img:" + imgurl);//这个里面放基本信息
                    } else {
                        change(new ArrayList<Map<String, String>>(), "child_sex:" + sex + ",child_name:" + ed_name.getText().toString()
                                + ",child_id:" + datas.getChild_id() + ",child_birthday:" + date.getText().toString() + ",child_img:" + imgurl);//这个里面放基本信息
                    }
                }
            }
        });

        // Codes 1, 2 and 4 are the password reset, save and registration successes, and each
        // closes the screen with RESULT_OK. Code 8 closes after a delete without setting a result.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    CommonTools.showShortToast(changeStudentManagerMentActivity.this, R.string.resetpasswordsuccessfully);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (msg.what == 2) {
                    CommonTools.showShortToast(changeStudentManagerMentActivity.this, R.string.modifysuccess);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (msg.what == 3) {
                    // Code 3 carries the exception message from the password and save requests as
                    // its text.
                    CommonTools.showLongToast(changeStudentManagerMentActivity.this, (String) msg.obj);
                } else if (msg.what == 4) {
                    CommonTools.showShortToast(changeStudentManagerMentActivity.this, R.string.registeredaccountsuccess);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (msg.what == 6) {
                    // None of this class's own threads sends codes 6 or 7. They can only come from
                    // the ClassManagerMentMultPost task that SaveChildAddStudentManagerMent gives
                    // this handler. Both codes dismiss the loading dialog opened there.
                    mLoadingDialog.dismiss();
                    imgurl = (String) msg.obj;
                    // Drops the first two and last two characters of the upload reply. A
                    // 12-character reply keeps characters 2 through 9. A reply shorter than four
                    // characters makes substring throw.
                    imgurl = imgurl.substring(2, imgurl.length() - 2);
                    // From here the save runs exactly as the button's direct branch does, now with
                    // the newly uploaded name as child_img.
                    if (newdatas != null && newdatas.size() > 0) {
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        for (int i = 0; i <= newdatas.size() - 1; i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("fm_id", newdatas.get(i).getFm_id());//家长id
                            map.put("fm_name", newdatas.get(i).getFm_name());//家长姓名
                            map.put("cf_telephone", newdatas.get(i).getCf_telephone());//家长手机号
                            list.add(map);
                        }
                        change(list, "child_sex:" + sex + ",child_name:" + ed_name.getText().toString()
                                + ",child_id:" + datas.getChild_id() + ",child_birthday:" + date.getText().toString() + ",child_img:" + imgurl);//这个里面放基本信息
                    } else {
                        change(new ArrayList<Map<String, String>>(), "child_sex:" + sex + ",child_name:" + ed_name.getText().toString()
                                + ",child_id:" + datas.getChild_id() + ",child_birthday:" + date.getText().toString() + ",child_img:" + imgurl);//这个里面放基本信息
                    }
                } else if (msg.what == 7) {
                    mLoadingDialog.dismiss();
                    CommonTools.showShortToast(changeStudentManagerMentActivity.this, R.string.failuretouploadpictures);
                } else if (msg.what == 8) {
                    // Unlike the other success codes, a delete success finishes without calling
                    // setResult.
                    CommonTools.showShortToast(changeStudentManagerMentActivity.this, R.string.deletesuccess);
                    finish();
                } else if (msg.what == 9) {
                    CommonTools.showShortToast(changeStudentManagerMentActivity.this, R.string.deletefailed);
                }
            }
        };

        // The adapter is set only when there are family rows. With none, the list view stays empty
        // and the register and reset buttons never appear.
        if (newdatas != null && newdatas.size() > 0) {
            // The adapter works over newdatas, the same list the row watchers change with set. A
            // rebind therefore shows the replaced entries.
            listview.setAdapter(new CommonAdapter<StudentManagerFamily>(this, newdatas, R.layout.item_changestudentmanagerment) {
                @Override
                public void convert(ViewHolder holder, final StudentManagerFamily t) {
                    // A null name or phone is shown as empty text, so the EditText never receives
                    // null.
                    if (t.getFm_name() == null) {
                        holder.setEditText(R.id.name, "");
                    } else {
                        holder.setEditText(R.id.name, t.getFm_name());
                    }
                    if (t.getCf_telephone() == null) {
                        holder.setEditText(R.id.phone, "");
                    } else {
                        holder.setEditText(R.id.phone, t.getCf_telephone());
                    }

                    holder.setText(R.id.pass, t.getAppPass());

                    // The position is captured so that the listeners below write to this row's
                    // index in the shared list.
                    final int postion = holder.getposition();  //ListView中item的位置

                    final EditText et_phone = (EditText) holder.getView(R.id.phone); //取得对应item的手机号

                    final EditText et_name = (EditText) holder.getView(R.id.name);  //取得对应item的姓名


                    // The watcher is attached on touch-down rather than at bind time, so the text
                    // that setEditText puts in during binding never writes to the list. Each later
                    // touch-down adds one more watcher, and all of them write the same row.
                    et_phone.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                et_phone.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        if (!editable.toString().equals(t.getFm_name())) {
                                            // The replacement holds only fm_id, the typed phone
                                            // and the name field's current text. Those are the
                                            // three fields the save loop reads.
                                            StudentManagerFamily StudentManagerFamily = new StudentManagerFamily();
                                            StudentManagerFamily.setFm_id(t.getFm_id());
                                            StudentManagerFamily.setCf_telephone(editable.toString());
                                            StudentManagerFamily.setFm_name(et_name.getText().toString());
                                            family.set(postion, StudentManagerFamily);
                                        }
                                    }
                                });
                            }
                            // Returning false passes the touch on to the EditText, so it still
                            // takes focus and places the cursor.
                            return false;
                        }
                    });

                    // Works the same way for the name field: the watcher attaches on the first
                    // touch-down, so binding text is not written back.
                    et_name.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                et_name.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        // Compares with the name stored at this row right now, so
                                        // typing back the same name leaves the entry as it is.
                                        if (!editable.toString().equals(family.get(postion).getFm_name())) {
                                            StudentManagerFamily StudentManagerFamily = new StudentManagerFamily();
                                            StudentManagerFamily.setFm_id(t.getFm_id());
                                            StudentManagerFamily.setCf_telephone(et_phone.getText().toString());
                                            StudentManagerFamily.setFm_name(editable.toString());
                                            family.set(postion, StudentManagerFamily);
                                        }
                                    }
                                });
                            }
                            return false;
                        }
                    });

                    final Button change = (Button) holder.getView(R.id.tv_btn);
                    final TextView pass = (TextView) holder.getView(R.id.pass);//密码
                    // The label depends only on whether the password text is empty. The click
                    // handler below picks the request by comparing the label with the same two
                    // strings, so the two must stay in step.
                    if (pass.getText().length() == 0) {
                        change.setText(StringUtils.getText(changeStudentManagerMentActivity.this, R.string.registeredaccount));
                    } else {
                        change.setText(StringUtils.getText(changeStudentManagerMentActivity.this, R.string.resetpassword));
                    }

                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both branches send a one-element list holding this row's child_id
                            // and fm_id. Registration goes to redisterPass (request 651) and reset
                            // goes to changepass (request 652).
                            if (StringUtils.getText(changeStudentManagerMentActivity.this, R.string.registeredaccount).equals(change.getText().toString())) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("child_id", t.getChild_id());//学生id
                                map.put("fm_id", t.getFm_id());//家长id

                                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                list.add(map);
                                redisterPass(list); //注册密码
                            } else if (StringUtils.getText(changeStudentManagerMentActivity.this, R.string.resetpassword).equals(change.getText().toString())) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("child_id", t.getChild_id());//学生id
                                map.put("fm_id", t.getFm_id());//家长id
                                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                list.add(map);
                                changepass(list);//重置密码
                            }
                        }
                    });
                }
            });
        }

        // Keeps sex in step with the checked button. Any other id leaves sex unchanged.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radiobutton) {
                    sex = "1";
                } else if (i == R.id.radiobutton1) {
                    sex = "0";
                }
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date from the Calendar, not on the child's stored
                // birthday.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(changeStudentManagerMentActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Pads month and day to two digits. For example, month index 2 and day 5
                        // give 03 and 05, while month index 10 and day 20 give 11 and 20.
                        month = month + 1;  //月是从0 开始的,所以要加1
                        String mm = null;    //月份
                        String dd = null;    //日
                        if (month < 10 && day < 10) {
                            mm = "0" + month;
                            dd = "0" + day;
                            date.setText(year + "-" + mm + "-" + dd);
                        } else if (month < 10 && day >= 10) {
                            mm = "0" + month;
                            date.setText(year + "-" + mm + "-" + day);
                        } else if (month >= 10 && day < 10) {
                            dd = "0" + day;
                            date.setText(year + "-" + month + "-" + dd);
                        } else if (month >= 10 && day >= 10) {
                            date.setText(year + "-" + month + "-" + day);
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * 重置密码
     */
    public void changepass(final List<Map<String, String>> fmId) {
        // Sends request 652 with the maps under fm_maps, off the UI thread. The decoded reply is
        // posted as code 1; any exception, including one from decoding, posts code 3.
        new Thread() {
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("fm_maps", fmId);
                try {
                    String json = Base64Util.decode(Webservice.request("652", map).getDataContent()); //同时传过去多个fmid重置密码
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 注册密码
     */
    public void redisterPass(final List<Map<String, String>> fmId) {
        // Same pattern as changepass, but with request 651. Success posts code 4 and shows the
        // registered-account toast before the screen closes.
        new Thread() {
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("fm_maps", fmId);
                try {
                    String json = Base64Util.decode(Webservice.request("651", map).getDataContent()); //同时传过去多个fmid注册密码
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }


    /**
     * 修改接口
     *
     * @param family
     * @param child
     */
    public void change(final List<Map<String, String>> family, final String child) {

        // Sends request 1602 with the child string under child and the family maps under family.
        // The Base64 decode is inside the try, so an undecodable reply is reported as code 3 just
        // like a network failure.
        new Thread() {
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("child", child);
                map.put("family", family);
                try {
                    String json = Base64Util.decode(Webservice.request("1602", map).getDataContent());
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // On failure code 3 is posted with the exception message.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 上传图片
     */
    public void SaveChildAddStudentManagerMent() {
        // Kept in mLoadingDialog so that handler codes 6 and 7 can dismiss it when the upload
        // ends.
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
        mLoadingDialog.show();
        ArrayList<String> params = new ArrayList<>();
        params.add(filePath);
        // Uploads the single cropped file on a new cached thread pool, created on each call. The
        // task receives this handler for its result codes.
        new ClassManagerMentMultPost(params, handler).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 上传头像方式选择窗
     */
    @SuppressLint("ResourceAsColor")
    private void showPicChoiceFormDialog() {
        // Item 0 of the camera_gallery array opens the camera; any other item opens the gallery.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringUtils.getText(this, R.string.setavatar)
        ).setItems(R.array.camera_gallery, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    camera();
                } else {
                    photo();
                }
            }
        });
        builder.create().show();
    }

    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is written to this new file URI, which onActivityResult then passes to the
        // crop step.
        fileUri = FileUtl.getOutputMediaFileUri();
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * No output URI is set here, so the picked image's URI arrives as the data of the result
     * intent.
     */
    private void photo() {
        Intent intent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * Asks the crop action for a square 1:1 crop scaled to outputX by outputY. The result is
     * written as JPEG into file instead of returned as data, and it comes back under requestCode.
     */
    private void cropImageUri(Uri uri, Uri file, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("output", file);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Cancelled or failed results are ignored, so filePath and the avatar keep their earlier
        // values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_REQUEST_PHOTO:
                    // Whenever a result intent comes back, its data replaces fileUri; otherwise
                    // the camera's own output URI is used.
                    if (imageReturnIntent != null) {
                        //从相册选择后返回
                        fileUri = imageReturnIntent.getData();
                    }
                    //裁剪相片
                    fileCropUri = FileUtl.getOutputMediaFileUri();
                    // Crops to 640 by 640 and writes into the new fileCropUri; the result returns
                    // with the crop request code.
                    cropImageUri(fileUri, fileCropUri, 640, 640, RESULT_REQUEST_PHOTO_CROP);
                    break;
                case RESULT_REQUEST_PHOTO_CROP:
                    // Setting filePath here is what sends the next save through the upload. Glide
                    // then shows the cropped file with a corner radius of 50.
                    filePath = FileUtl.getFilePathByUri(fileCropUri);  //返回图片路径
                    Glide.with(this)
                            .load(filePath)
                            .transform(new GlideRoundTransform(this, 50))     //圆角大小
                            .into(im_Head);
                    break;
            }
        }
    }

    /**
     * Deletes the child by id on a background thread. It saves a BindItem marked Delete through
     * Webservice.SaveData under the name Child. Success posts code 8 and failure posts code 9.
     */
    public void delet() {
        new Thread() {
            public void run() {
                super.run();
                BindItem params = new BindItem();
                params.put("child_id", datas.getChild_id());
                params.setStatus(StatusType.Delete);
                try {
                    Webservice.SaveData("Child", "1", params);
                    Message m = new Message();
                    m.what = 8;
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 9;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }
        }.start();
    }

    /**
     * Asks for confirmation first. Only the positive button calls delet; the negative button just
     * closes the dialog.
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringUtils.getText(this, R.string.prompt));
        builder.setMessage(StringUtils.getText(this, R.string.confirmdelete));
        builder.setPositiveButton(StringUtils.getText(this, R.string.determine), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delet();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringUtils.getText(this, R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
}
