/*
 * Shows one day's recipe as five image grids (breakfast main and side, lunch main and side,
 * supper), lets the user page or pick the day, add dishes with a photo, share the day, and publish
 * the day's rows. A day load posts the date to the food query endpoint, and the network callback
 * hands the JSON payload to mHandler. mHandler sorts rows by their tag string into parallel map
 * and image-URL lists and feeds them to the five FoodAdapter instances. Adding a dish runs a
 * dialog, then the camera or gallery, a multipart upload and a Webservice save on a worker thread,
 * each step reporting back through mHandler codes; a successful save reloads the shown day.
 * Publishing resaves every loaded row with isused set to 1, and leaving asks to publish when no
 * loaded row has isused 1.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.FoodDetailMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.FoodAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.ChooseRecipesDialog;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 食谱
 */
@SuppressLint("SimpleDateFormat")
public class FoodDetailActivity extends BaseActivity implements
        FoodAdapter.AddImageDrawable {
    private LinearLayout layRight;
    private RelativeLayout rlayCenter;
    private LinearLayout layLeft;
    private ImageView addImage;
    private LinearLayout layNewmail;
    private TextView tvTitle;
    private TextView tvYd;//前一天
    private TextView tvTd;//当天
    private TextView tvTod;//后一天
    private UnSlideGridView gvBrackfast;//早餐主餐
    private UnSlideGridView gvBrackfastadd;//早餐副餐
    private UnSlideGridView gvLunch;//午餐主餐
    private UnSlideGridView gvLunchadd;//午餐副餐
    private UnSlideGridView gvSuper;//晚餐
    private LinearLayout laybrackfastadd;
    private LinearLayout laylunchadd;
    /**
     * Built in initViews, one per grid; mHandler replaces their data after every load.
     */
    private FoodAdapter adapterB;
    private FoodAdapter adapterBadd;
    private FoodAdapter adapterL;
    private FoodAdapter adapterLadd;
    private FoodAdapter adapterS;
    /**
     * Both formats use yyyy-MM-dd, so parsing with one and formatting with the other, as the click
     * handlers do, only normalizes a date string, for example one with an unpadded month or day,
     * into ten zero-padded characters.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared calendar stepped by updateTitle and by the date picker callback; each use in this
     * class sets its time before stepping it.
     */
    Calendar c = Calendar.getInstance();
    private DateWindow datepicker;
    /**
     * Image URL lists kept in step with the map lists.
     */
    ArrayList<String> imgsBreakfast = new ArrayList<String>();
    ArrayList<String> imgsBreakfastAdd = new ArrayList<String>();
    ArrayList<String> imgsLunch = new ArrayList<String>();
    ArrayList<String> imgsLunchAdd = new ArrayList<String>();
    ArrayList<String> imgsSupper = new ArrayList<String>();
    /**
     * One map per row with keys id, cb_name and cb_img; mHandler appends to a map list and to the
     * image list of the same meal in the same step, so index i of both describes the same dish.
     */
    List<HashMap<String,String>> dataBreakfast = new ArrayList<HashMap<String,String>>();
    List<HashMap<String,String>> dataBreakfastadd = new ArrayList<HashMap<String,String>>();
    List<HashMap<String,String>> dataLunch = new ArrayList<HashMap<String,String>>();
    List<HashMap<String,String>> dataLunchadd = new ArrayList<HashMap<String,String>>();
    List<HashMap<String,String>> dataSupper = new ArrayList<HashMap<String,String>>();
    private ImageView fenX;
    private ImageView issue;
    /**
     * Shows the view count: set to a zero-times text on every successful load, then overwritten
     * from the first row's readnum when the payload has rows.
     */
    private TextView PV;

    /**
     * updateTitle keeps all three in yyyy-MM-dd form; currentTd also dates shared links and newly
     * added dishes.
     */
    private String currentTod;// 后一天
    private String currentTd;// 当天
    private String currentYd;// 前一天
    private ChooseRecipesDialog dialog;//手动添加食谱
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, one for the
     * camera and one for the gallery picker.
     */
    private final static int LOCATION = 1000;//!<获取本地相机正确状态码
    private final static int LOCATIONPICK = 2000; // !<获取本地图片片相机状态码
    /**
     * Set to the camera output file before the camera starts, emptied if the camera returns
     * without RESULT_OK, and set from the media store path after a gallery pick; the OK button
     * refuses to upload while it is empty.
     */
    private String image_path = ""; //!< 上传图片
    /**
     * Written by the OK button on the UI thread and read later by the save thread in
     * addFoodDetail(String).
     */
    private String thedishesName;//!< 菜的名字
    /**
     * Tag of the grid whose add cell was tapped; it is stored with the new dish, so the reload
     * sorts the dish back into a grid by this tag.
     */
    private String choseTag = "";
    /**
     * Raw rows of the last loaded day as parsed maps, null after an empty payload; back navigation
     * checks their isused values and publishing resends all of them.
     */
    private List<Map> data;
    private int dataSize;
    /**
     * Ids of every row of the last load, including rows without a tag that appear in no grid.
     */
    private ArrayList<String> currentFoodid = new ArrayList<String>();

    public FoodDetailActivity() {
        super(R.layout.activity_food_detail);
    }

    @Override
    protected void initActivity() {
        super.initActivity();
    }
    /**
     * Binds views, builds one FoodAdapter per meal grid, centres the header on today and loads it,
     * then wires the five clickable views to MyOnClickListener; a failure in this first load is
     * only logged.
     */
    @Override
    protected void initViews() {
        laybrackfastadd = (LinearLayout) findViewById(R.id.laybrackfastadd);
        laylunchadd = (LinearLayout) findViewById(R.id.laylunchadd);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gvBrackfast = (UnSlideGridView) findViewById(R.id.gvBrackfast);
        gvBrackfastadd = (UnSlideGridView) findViewById(R.id.gvBrackfastadd);
        gvLunch = (UnSlideGridView) findViewById(R.id.gvLunch);
        gvLunchadd = (UnSlideGridView) findViewById(R.id.gvLunchadd);
        gvSuper = (UnSlideGridView) findViewById(R.id.gvSuper);

        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        // INVISIBLE rather than GONE, so the area stays hidden but still takes its layout space.
        layNewmail.setVisibility(View.INVISIBLE);

        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
        PV = (TextView) findViewById(R.id.PV);
        issue = (ImageView) findViewById(R.id.issue);
        fenX = (ImageView) findViewById(R.id.fenX);

        tvTitle.setText("手动发布食谱");
        // Each adapter gets a distinct int from 0 to 4 in the order of the grids it serves, and
        // this activity as its AddImageDrawable callback.
        adapterB = new FoodAdapter(this, imageLoader, foodOptions,0,this);
        adapterBadd = new FoodAdapter(this, imageLoader, foodOptions,1,this);
        adapterL = new FoodAdapter(this, imageLoader, foodOptions,2,this);
        adapterLadd = new FoodAdapter(this, imageLoader, foodOptions,3,this);
        adapterS = new FoodAdapter(this, imageLoader, foodOptions,4,this);

        gvBrackfast.setAdapter(adapterB);
        gvBrackfastadd.setAdapter(adapterBadd);
        gvLunch.setAdapter(adapterL);
        gvLunchadd.setAdapter(adapterLadd);
        gvSuper.setAdapter(adapterS);

        try {
            // Mode 2 makes today the centre date and sets its neighbours; the fetch that follows
            // also uses today, so header and grids agree.
            updateTitle(dateFormat02.format(Long.valueOf(System.currentTimeMillis())), 2);
            getHttpResponce(dateFormat.format(new Date()));
        } catch (Exception e) {
            Log.e("FoodDetailActivity", e.getMessage());
        }

        layLeft.setOnClickListener(new MyOnClickListener());
        rlayCenter.setOnClickListener(new MyOnClickListener());
        layRight.setOnClickListener(new MyOnClickListener());
        fenX.setOnClickListener(new MyOnClickListener());
        issue.setOnClickListener(new MyOnClickListener());
    }

    @Override
    protected void initEvents() {

    }
    /**
     * Clears the meal map lists and ids, then posts sid, ouId and the date to the day query. Views
     * are never touched here directly; results arrive as mHandler messages: arg1 3 with the
     * payload on success, 0 with the response text on failure, 2 when offline. The date is parsed
     * and reformatted, so an unparseable string throws ParseException before any request is made.
     */
    public void getHttpResponce(String date) throws ParseException {
        dataBreakfast.clear();
        dataBreakfastadd.clear();
        dataLunch.clear();
        dataLunchadd.clear();
        dataSupper.clear();
        currentFoodid.clear();

        // Offline exits before any request, after the lists have already been cleared.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("sid", BaseApplication.getSessionId());
        requestParams.add("ouId", BaseApplication.getOuId());
        requestParams.add("date", dateFormat.format(dateFormat.parse(date)).toString());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        // Resetting the count text first means a day without rows shows zero
                        // views; the handler overwrites it when a first row exists.
                        PV.setText(StringUtils.getText(FoodDetailActivity.this, R.string.browse0times));
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.obj = response.getConcreteDataObject();
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String url, String response) {
                        Message msg = new Message();
                        msg.arg1 = 0;
                        msg.obj = response;
                        mHandler.sendMessage(msg);
                    }
                });
        HttpClientUtil.asyncPost(PssUrlConstants.FOOD_QUERYDAY, requestParams,
                responseHandler);
    }

    // 点击返回按钮
    public void onBackBtn(View view) {
        // Leaves at once when nothing was loaded or when any loaded row already has isused 1; only
        // a day whose rows are all unpublished triggers the publish prompt. For rows with isused
        // 0, 0, 1, the loop finishes on the third check.
        if (data == null || data.size() == 0) {
            finish();
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if ((Integer) data.get(i).get("isused") == 1) {
                finish();
                return;
            }
        }
        // Confirm publishes through addFoodDetail(), which finishes the activity itself on
        // success; cancel just finishes. Both buttons act only while the shared
        // MessageDialog.dialogDel is showing, so a second tap after dismissal does nothing.
        MessageDialog.confirmDialog(this, StringUtils.getText(this, R.string.prompt),
                StringUtils.getText(this, R.string.publishmenu), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MessageDialog.dialogDel.isShowing()) {
                            MessageDialog.dialogDel.dismiss();
                            addFoodDetail();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MessageDialog.dialogDel.isShowing()) {
                            MessageDialog.dialogDel.dismiss();
                            finish();
                        }
                    }
                });
    }

    // 点击返回键
    @Override
    public void onBackPressed() {
        // Same rules as onBackBtn, so the hardware back key and the on-screen back button behave
        // alike; finish() is used instead of super.onBackPressed.
        if (data == null || data.size() == 0) {
            finish();
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if ((Integer) data.get(i).get("isused") == 1) {
                finish();
                return;
            }
        }
        MessageDialog.confirmDialog(this, StringUtils.getText(this, R.string.prompt),
                StringUtils.getText(this, R.string.publishmenu) , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MessageDialog.dialogDel.isShowing()) {
                            MessageDialog.dialogDel.dismiss();
                            addFoodDetail();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MessageDialog.dialogDel.isShowing()) {
                            MessageDialog.dialogDel.dismiss();
                            finish();
                        }
                    }
                });
    }

    /**
     * Routes the five clickable views by id. Any exception, including a ParseException from the
     * date text, shows a data-error toast and removes this activity through AppManager.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.issue) {
                    addFoodDetail();
                } else if (id == R.id.layLeft) {
                    // Mode 0 with the current next-day date moves the whole window one day back;
                    // tvTd then already holds the new centre date, which drives the fetch.
                    updateTitle(currentTod, 0);
                    getHttpResponce(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                } else if (id == R.id.rlayCenter) {
                    datepicker = new DateWindow(FoodDetailActivity.this, new IPickDate() {
                        @Override
                        public void onPickDate(int year, int month, int day) {
                            try {
                                // The picked numbers are joined without padding; SimpleDateFormat
                                // parses leniently by default, so it accepts one-digit parts, and
                                // updateTitle reformats them to yyyy-MM-dd.
                                String tv = year + "-" + month + "-"
                                        + day;
                                updateTitle(tv, 2);
                                // updateTitle leaves c one day after the picked date, so it is
                                // reset to the picked date before the fetch.
                                c.setTime(dateFormat.parse(year + "-" + month
                                        + "-" + day));
                                getHttpResponce(dateFormat.format(c.getTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelPickDate() {

                        }
                    });
                    // The picker pops up centred over the root view R.id.fooddtl.
                    datepicker.showAtLocation((View) findViewById(R.id.fooddtl),
                            Gravity.CENTER, 0, 0);
                } else if (id == R.id.layRight) {
                    // Mode 1 with the previous-day date moves the window one day forward.
                    updateTitle(currentYd, 1);
                    getHttpResponce(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                } else if (id == R.id.fenX) {
                    // Sharing needs a network and at least one non-empty meal list from the last
                    // load.
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        CommonTools.showShortToast(FoodDetailActivity.this, R.string.networkconnectionnotopen);
                        return;
                    }
                    if ((dataBreakfast == null || dataBreakfast.size() == 0) && (dataBreakfastadd == null || dataBreakfastadd.size() == 0) && (dataLunch == null || dataLunch.size() == 0) && (dataLunchadd == null || dataLunchadd.size() == 0) && (dataSupper == null || dataSupper.size() == 0)) {
                        CommonTools.showShortToast(FoodDetailActivity.this, R.string.nottofindthedietaryinformationtoday);
                        return;
                    }
                    ShareSDK.initSDK(FoodDetailActivity.this);
                    OnekeyShare oks = new OnekeyShare();
                    oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
                    oks.setTitle(currentTd + "日的营养膳食");

                    // The link points at the server page for BaseApplication.getOuId() and the
                    // centre date, with the nickname URL-encoded as the page title; the same link
                    // serves as the title link and as the content link.
                    oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "static/html/md/simplefood/foodDay.html?ouid=" + BaseApplication.getOuId() + "&date=" + currentTd + "&title=" + getUTF8XMLString(BaseApplication.getNkName()));
                    oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "static/html/md/simplefood/foodDay.html?ouid=" + BaseApplication.getOuId() + "&date=" + currentTd + "&title=" + getUTF8XMLString(BaseApplication.getNkName()));
                    oks.setText(BaseApplication.getNkName() + "分享");
                    oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                    oks.show(FoodDetailActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonTools.showShortToast(FoodDetailActivity.this, R.string.dataexception);
                AppManager.getInstance().killActivity(FoodDetailActivity.this);
            }
        }
    }
    /**
     * Recomputes the three header dates from text in yyyy-MM-dd form. Mode 0 expects the next-day
     * date T and sets next to T-1, centre to T-2 and previous to T-3: the old window shifted back
     * one day. Mode 1 expects the previous-day date Y and sets previous to Y+1, centre to Y+2 and
     * next to Y+3: a shift forward. Mode 2 makes text the centre. Any other tag changes nothing.
     */
    public void updateTitle(String text, int tag) throws ParseException {
        switch (tag) {
            case 0:// 前移一天
                c.setTime(dateFormat02.parse(text));
                c.add(Calendar.DATE, -1);
                currentTod = dateFormat02.format(c.getTime());
                // substring(5) drops the four-digit year and its dash, so the side labels show
                // MM-dd while the centre label shows the whole ten-character date.
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                c.add(Calendar.DATE, -1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.DATE, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:// 后移一天
                c.setTime(dateFormat02.parse(text));
                c.add(Calendar.DATE, 1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                c.add(Calendar.DATE, 1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.DATE, 1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:
                currentTd = text;
                // Parsing then formatting pads a picked date, for example one with a one-digit
                // month, into yyyy-MM-dd before the neighbours are derived from it.
                c.setTime(dateFormat02.parse(currentTd));
                currentTd = dateFormat02.format(c.getTime());
                c.add(Calendar.DATE, -1);
                currentYd = dateFormat02.format(c.getTime());
                // Adding 2 after stepping back 1 lands one day after the centre, leaving c on that
                // next day.
                c.add(Calendar.DATE, 2);
                currentTod = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
        }
    }
    /**
     * UTF8转换并进行URL编码
     * @param s 原字符串
     * @return 编码后的字符串
     */
    public static String getUTF8XMLString(String s) {
        // Turns the string into UTF-8 bytes, rebuilds a String from them with the platform default
        // charset, then percent-encodes it as UTF-8. On Android, whose default charset is UTF-8,
        // the round trip returns the same text. URLEncoder turns a space into + and each non-ASCII
        // character into one %XX per UTF-8 byte, for instance three for most CJK characters. A
        // null argument is appended as the text null, and on UnsupportedEncodingException the
        // result is the empty string.
        StringBuffer sb = new StringBuffer();
        sb.append(s);
        String xmString = "";
        String xmlUTF8 = "";
        try {
            xmString = new String(sb.toString().getBytes("UTF-8"));
            xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
            System.out.println("utf-8 编码：" + xmlUTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return xmlUTF8;
    }

    /**
     * Created as an instance field without a Looper argument, it binds to the thread that
     * constructs the activity, the main thread. Network callbacks, the upload and the save threads
     * use it to get view work onto that thread. msg.arg1 selects the action: 0 retry toast, 1
     * no-recipes toast, 2 offline toast, 3 new day payload, 4 uploaded image URL to save, 5 save
     * succeeded, 6 save failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 0:
                    CommonTools.showShortToast(FoodDetailActivity.this, R.string.pleasetryagain);
                    break;
                case 1:
                    CommonTools.showShortToast(FoodDetailActivity.this, R.string.nonutritionalrecipestoday);
                    break;
                case 2:
                    CommonTools.showShortToast(FoodDetailActivity.this, R.string.networkunavailable);
                    break;
                case 3:
                    // A null payload empties all five grids and clears the data field.
                    if (msg.obj == null) {
                        data = null;
                        adapterB.setDatas(null, null);
                        adapterBadd.setDatas(null, null);
                        adapterL.setDatas(null, null);
                        adapterLadd.setDatas(null, null);
                        adapterS.setDatas(null, null);
                        adapterB.notifyDataSetChanged();
                        adapterBadd.notifyDataSetChanged();
                        adapterL.notifyDataSetChanged();
                        adapterLadd.notifyDataSetChanged();
                        adapterS.notifyDataSetChanged();
                        return;
                    }

                    // The payload is parsed twice: as JSON objects to sort into grids, and as
                    // plain maps kept in data for the back check and publishing.
                    JSONArray json = JSONArray.parseArray(msg.obj.toString());
                    data = JSONArray.parseArray(msg.obj.toString(),Map.class);

                    // Map and image lists of every meal are emptied here, so a repeated load does
                    // not append to the previous day.
                    dataBreakfast.clear();
                    dataBreakfastadd.clear();
                    dataLunch.clear();
                    dataLunchadd.clear();
                    dataSupper.clear();
                    currentFoodid.clear();
                    imgsBreakfast.clear();
                    imgsBreakfastAdd.clear();
                    imgsLunch.clear();
                    imgsLunchAdd.clear();
                    imgsSupper.clear();
                    for(int i=0;i<json.size();i++){
                        JSONObject objJson = json.getJSONObject(i);
                        // Only the first row's readnum feeds the view-count text; the count in any
                        // other row is ignored.
                        if(i==0){
                            PV.setText(StringUtils.getText(FoodDetailActivity.this, R.string.browse) + objJson.get("readnum") + StringUtils.getText(FoodDetailActivity.this, R.string.second));
                        }

                        currentFoodid.add(objJson.getString("id"));

                        // Rows without a tag or with a null tag are recorded in currentFoodid but
                        // placed in no grid.
                        if(objJson.containsKey("tag")&&objJson.getString("tag") != null){

                            // zc, zd, wc and wd fill the first four grids; any other tag,
                            // including wanc from addImageBackGround, goes to supper. Each image
                            // URL is DOWNLOAD_IMG followed by the row's cbImg.
                            if(objJson.getString("tag").equals("zc")){
                                HashMap<String,String> map = new HashMap<String,String>();
                                map.put("id", objJson.getString("id"));
                                map.put("cb_name", objJson.getString("cbName"));
                                map.put("cb_img", objJson.getString("cbImg"));
                                dataBreakfast.add(map);
                                imgsBreakfast.add(PssUrlConstants.DOWNLOAD_IMG + objJson.getString("cbImg"));
                            }else if(objJson.getString("tag").equals("zd")){
                                HashMap<String,String> map = new HashMap<String,String>();
                                map.put("id", objJson.getString("id"));
                                map.put("cb_name", objJson.getString("cbName"));
                                map.put("cb_img", objJson.getString("cbImg"));
                                dataBreakfastadd.add(map);
                                imgsBreakfastAdd.add(PssUrlConstants.DOWNLOAD_IMG + objJson.getString("cbImg"));
                            }else if(objJson.getString("tag").equals("wc")){
                                HashMap<String,String> map = new HashMap<String,String>();
                                map.put("id", objJson.getString("id"));
                                map.put("cb_name", objJson.getString("cbName"));
                                map.put("cb_img", objJson.getString("cbImg"));
                                dataLunch.add(map);
                                imgsLunch.add(PssUrlConstants.DOWNLOAD_IMG + objJson.getString("cbImg"));
                            }else if(objJson.getString("tag").equals("wd")){
                                HashMap<String,String> map = new HashMap<String,String>();
                                map.put("id", objJson.getString("id"));
                                map.put("cb_name", objJson.getString("cbName"));
                                map.put("cb_img", objJson.getString("cbImg"));
                                dataLunchadd.add(map);
                                imgsLunchAdd.add(PssUrlConstants.DOWNLOAD_IMG + objJson.getString("cbImg"));
                            }else{
                                HashMap<String,String> map = new HashMap<String,String>();
                                map.put("id", objJson.getString("id"));
                                map.put("cb_name", objJson.getString("cbName"));
                                map.put("cb_img", objJson.getString("cbImg"));
                                dataSupper.add(map);
                                imgsSupper.add(PssUrlConstants.DOWNLOAD_IMG + objJson.getString("cbImg"));
                            }
                        }
                    }

                    adapterB.setDatas(dataBreakfast, imgsBreakfast);
                    if(dataBreakfastadd!=null&&dataBreakfastadd.size()>0){
                        laybrackfastadd.setVisibility(View.VISIBLE);
                        adapterBadd.setDatas(dataBreakfastadd, imgsBreakfastAdd);
                        adapterBadd.notifyDataSetChanged();
                    }else{
                        laybrackfastadd.setVisibility(View.VISIBLE);
                    }

                    adapterL.setDatas(dataLunch, imgsLunch);
                    if(dataLunchadd!=null&&dataLunchadd.size()>0){
                        laylunchadd.setVisibility(View.VISIBLE);
                        adapterLadd.setDatas(dataLunchadd, imgsLunchAdd);
                        adapterLadd.notifyDataSetChanged();
                    }else{
                        laylunchadd.setVisibility(View.VISIBLE);
                    }
                    adapterS.setDatas(dataSupper, imgsSupper);
                    // All five adapters are notified at the end, so the grids redraw after every
                    // list has been rebuilt.
                    adapterB.notifyDataSetChanged();
                    adapterL.notifyDataSetChanged();
                    adapterS.notifyDataSetChanged();

                    adapterBadd.notifyDataSetChanged();
                    adapterLadd.notifyDataSetChanged();
                    break;
                case 4:
                    // msg.obj carries the uploaded image URL as a String; saving it as a new row
                    // starts a worker thread.
                    String imgurl = (String) msg.obj;
                    addFoodDetail(imgurl);
                    break;
                case 5:
                    // After a successful save the add dialog closes and the centre date shown in
                    // tvTd is reloaded, so the new dish appears in the grid matching choseTag.
                    CommonTools.showLongToast(FoodDetailActivity.this, "保存图片成功");
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    try {
                        getHttpResponce(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:
                    CommonTools.showLongToast(FoodDetailActivity.this, "保存图片失败");
                    break;
            }      }

    };
    //保存手动方法
    private void addFoodDetail() {
        // Publishes the loaded day: a background task copies every row of data into a BindItem
        // with isused 1 and status New, and saves the whole list as FoodSimpleFood in one call.
        // props is an empty map handed to putAsyncTask together with the task.
        showLoadingDialog();
        Map<String,Object> props = new HashMap<String, Object>();
        AsyncTask<Map<String,Object>, Integer, Boolean> task = new AsyncTask<Map<String,Object>, Integer, Boolean>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    BindList datas = new BindList();
                    // data is read on the worker thread; if it is null, the size call throws, the
                    // catch returns false and the user sees the retry toast.
                    for (int i = 0; i < data.size(); i++) {
                        BindItem item = new BindItem();
                        item.put("id",data.get(i).get("id"));
                        item.put("date",data.get(i).get("date"));
                        item.put("tag",data.get(i).get("tag"));
                        item.put("cbName",data.get(i).get("cbName"));
                        item.put("cbImg", data.get(i).get("cbImg"));
                        // The row's cbId is stored under cb_id; the other keys keep the names they
                        // had in the payload.
                        item.put("cb_id", data.get(i).get("cbId"));
                        item.put("orderno",data.get(i).get("orderno"));
                        item.put("isused", 1);
                        item.setStatus(StatusType.New);
                        datas.add(item);
                    }
                    Webservice.SaveData("FoodSimpleFood", datas);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);
                // Success closes the activity, so publishing from the back prompt also leaves the
                // screen; failure keeps it open for another try.
                if(b){
                    dismissLoadingDialog();
                    CommonTools.showShortToast(FoodDetailActivity.this, R.string.releasesuccess);
                    finish();
                }else{
                    dismissLoadingDialog();
                    CommonTools.showShortToast(FoodDetailActivity.this, R.string.pleasetryagain);
                }
            }
        };
        putAsyncTask(task, props);


    }
    /**
     * Called back by a FoodAdapter with its grid's tag when its add cell is tapped. A known tag is
     * stored in choseTag, and an unknown tag leaves the previous value. The method then builds the
     * add-dish dialog with a dish name field, a tappable image and OK and cancel buttons.
     */
    @Override
    public void addImageBackGround(String tag, int position) {
        if ("zc".equals(tag)) {
            choseTag = "zc";

        } else if ("zd".equals(tag)) {
            choseTag = "zd";

        } else if ("wc".equals(tag)) {
            choseTag = "wc";

        } else if ("wd".equals(tag)) {
            choseTag = "wd";
        } else if ("wanc".equals(tag)) {
            choseTag = "wanc";
        }
        // 当点击Item项的时候需要绑定是那个Item
        dialog = new ChooseRecipesDialog(FoodDetailActivity.this);
        dialog.setAdapter(new ChooseRecipesDialog.ChooseRecipesDialogAdapter() {
            @Override
            public View getView(Context context) {
                View view = View.inflate(context, R.layout.dialog_fooddetail_layout, null);
                // 菜的名字
                final EditText thedishes = (EditText) view.findViewById(R.id.thedishes);
                // addImage is a field so that onActivityResult can show the photo in whichever
                // dialog was built last.
                addImage = (ImageView) view.findViewById(R.id.imageView);
                addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second dialog, anchored at the bottom, offers camera, gallery or
                        // cancel; each choice dismisses it first.
                        final ChooseRecipesDialog alertDialog = new ChooseRecipesDialog(FoodDetailActivity.this);
                        alertDialog.setAdapter(new ChooseRecipesDialog.ChooseRecipesDialogAdapter() {
                            @Override
                            public View getView(Context context) {
                                View view = View.inflate(context, R.layout.dialog_alertdialog_layout, null);
                                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                                TextView shootingpictures = (TextView) view.findViewById(R.id.shootingpictures);
                                TextView localphotos = (TextView) view.findViewById(R.id.localphotos);
                                shootingpictures.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // A random name under Constants.CAMERAIMG gives each photo
                                        // its own path. EXTRA_OUTPUT asks the camera to write the
                                        // full image there, and image_path is set before launch so
                                        // onActivityResult knows where to read it.
                                        String phoneName = UUID.randomUUID().toString() + ".jpg";
                                        image_path = Constants.CAMERAIMG + phoneName;
                                        File mCurrentPhotoFile = new File(
                                                image_path);
                                        if (mCurrentPhotoFile.exists()) {
                                            mCurrentPhotoFile.delete();
                                        }
                                        cameraintent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(mCurrentPhotoFile));
                                        startActivityForResult(cameraintent,
                                                LOCATION);
                                    }
                                });
                                localphotos.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        Intent intent = new Intent(
                                                Intent.ACTION_PICK);
                                        // Any image MIME type can be picked; the result arrives
                                        // under LOCATIONPICK.
                                        intent.setType("image/*");
                                        startActivityForResult(intent,
                                                LOCATIONPICK);
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                                return view;
                            }

                            @Override
                            public int getGravity() {
                                return Gravity.BOTTOM;
                            }
                        });
                    }
                });
                Button ok = (Button) view.findViewById(R.id.bt_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both an image path and a non-empty name are required before upload; the
                        // name is checked only by its raw length.
                        if (StringUtils.isEmpty(image_path)) {
                            CommonTools.showLongToast(FoodDetailActivity.this, "请选择图片");
                            return;
                        }
                        if (thedishes.getText().toString().length() == 0) {
                            CommonTools.showLongToast(FoodDetailActivity.this, "请输入菜名");
                            return;
                        }

                        // 菜的名字
                        thedishesName = thedishes.getText().toString();
                        CommonTools.showLongToast(FoodDetailActivity.this, "正在上传...请等待!");
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(image_path);

                        // The upload runs on a new cached thread pool and is given mHandler to
                        // report back; message 4 in mHandler takes an image URL and saves the row.
                        new FoodDetailMultiPost(list, mHandler).executeOnExecutor(Executors
                                .newCachedThreadPool());
                    }
                });
                Button cancel = (Button) view.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return view;
            }

            @Override
            public int getGravity() {
                return Gravity.CENTER;
            }
        });

    }
    /**
     * Saves one new dish as a single row on a plain thread: a fresh UUID id, the centre date,
     * choseTag, the name from the OK button, the uploaded image URL, orderno one past dataSize,
     * isused 0 and status New. The outcome goes back as message 5 or 6, because views may only be
     * touched on the main thread.
     */
    private void addFoodDetail(final String imgurl) {
        new Thread() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                super.run();
                BindItem bindItem = new BindItem();
                bindItem.put("id", UUID.randomUUID().toString());
                bindItem.put("date", currentTd.substring(0, currentTd.length()));
                bindItem.put("tag", choseTag);
                bindItem.put("cbName", thedishesName);
                bindItem.put("cbImg", imgurl);
                bindItem.put("orderno", dataSize + 1);
                // isused 0 marks the row unpublished, which is what makes the back prompt offer
                // publishing for the day.
                bindItem.put("isused", 0);
                bindItem.setStatus(StatusType.New);
                try {
                    Webservice.SaveData("FoodSimpleFood", bindItem);
                    Message msg = new Message();
                    msg.arg1 = 5;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.arg1 = 6;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Closes a stream for the finally blocks in onActivityResult; null is ignored and a close
     * failure is only printed.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture forgets the prepared path, so OK cannot upload a file the
        // camera never wrote.
        if (requestCode == LOCATION && resultCode != Activity.RESULT_OK) {
            image_path = "";
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LOCATION) {
                // 本地相机
                File mCurrentPhotoFile = new File(image_path);
                try {
                    Uri imageUri = Uri.fromFile(mCurrentPhotoFile);
                    // 构造一个选项集。
                    // 其 inJustDecodeBounds 设为 true 的解码将返回 null（没有位图），
                    // 但 out... 字段仍会被填充，并且可以使用
                    // 相应的图片数据。
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inJustDecodeBounds = true;
                    InputStream boundsStream = getContentResolver().openInputStream(imageUri);
                    try {
                        BitmapFactory.decodeStream(boundsStream, null, bitmapOptions);
                    } finally {
                        closeQuietly(boundsStream);
                    }
                    // The sample size is fixed at 4 whatever bounds were read, so each side
                    // shrinks to a quarter: a 4000 by 3000 photo decodes to 1000 by 750, a
                    // sixteenth of the pixels. Only the preview uses this bitmap; the upload reads
                    // the file at image_path.
                    bitmapOptions.inSampleSize = 4;
                    bitmapOptions.inJustDecodeBounds = false;
                    Bitmap mPicture;
                    // A second stream is opened because the bounds pass has consumed the first.
                    InputStream pictureStream = getContentResolver().openInputStream(imageUri);
                    try {
                        mPicture = BitmapFactory.decodeStream(pictureStream, null, bitmapOptions);
                    } finally {
                        closeQuietly(pictureStream);
                    }
                    addImage.setImageBitmap(mPicture);
                } catch (FileNotFoundException e) {
                    Log.e("AddCircleInfoActivity", e.getMessage());
                }
            } else if (requestCode == LOCATIONPICK) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                // Glide shows the picked image as a preview, while the file path for upload comes
                // from the media store DATA column below.
                Glide.with(this).load(uri).into(addImage);
                Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null,
                        null, null);
                // 按我个人理解 这个是获得用户选择的图片的索引值
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                cursor.moveToFirst();
                // 最后根据索引值获取图片路径
                image_path = cursor.getString(column_index);

				Log.d("tag", uri.toString());
            }
        }
    }

}
