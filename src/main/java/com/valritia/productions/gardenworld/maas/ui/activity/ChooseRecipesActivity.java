/*
 * Shows one day's menu in five meal grids and lets the user step between days, add dishes, share
 * the day and publish it. A date change first runs updateTitle, which rewrites the shared calendar
 * c and the three date labels. getHttpResponce then posts the date read back from tvTd. The reply
 * reaches mHandler, which splits the rows by their tag into five map lists plus matching image-URL
 * lists for the FoodAdapter grids, and keeps the raw rows in data. Publishing saves every row of
 * data with isused set to 1, and returning from the add-dish screen (request code 100) reloads the
 * same day.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.FoodAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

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

/**
 * 类功能：选择每日食谱添加功能，把选择好的菜名列表上传
 * 包 名 称: com.valritia.productions.gardenworld.maas.ui.activity
 */
public class ChooseRecipesActivity extends BaseActivity implements FoodAdapter.AddImageDrawable {

    private TextView tvTitle;
    private TextView tvTd;
    private TextView tvYd;
    private TextView tvTod;
    /**
     * Read-count label: set to the zero-count text on each successful reply, then overwritten from
     * the first row's readnum when rows arrive.
     */
    private TextView PV;

    private ImageView issue;

    private ImageView fenX;

    private LinearLayout layRight;
    private LinearLayout layLeft;
    private LinearLayout laybrackfastadd;

    private LinearLayout laylunchadd;

    private RelativeLayout rlayCenter;
    private DateWindow datepicker;
    /**
     * Both formats use the same pattern; dateFormat builds request and extra strings, while
     * dateFormat02 parses and formats the on-screen labels, so a label round-trips between them
     * unchanged.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * One calendar is shared by updateTitle and the date picker callback; each user first sets its
     * time, so a value left behind by the other never leaks into the result.
     */
    Calendar c = Calendar.getInstance();
    /**
     * Strings in yyyy-MM-dd form for the day after, the selected day and the day before, rewritten
     * together by every updateTitle call.
     */
    private String currentTod;
    private String currentTd;
    private String currentYd;
    private UnSlideGridView gvBrackfast;
    private UnSlideGridView gvBrackfastadd;

    private UnSlideGridView gvLunch;
    private UnSlideGridView gvLunchadd;

    private UnSlideGridView gvSuper;
    /**
     * Image URLs, each built as PssUrlConstants.DOWNLOAD_IMG plus the row's cbImg, kept
     * index-aligned with the matching data list below.
     */
    ArrayList<String> imgsBreakfast = new ArrayList<String>();
    ArrayList<String> imgsBreakfastAdd = new ArrayList<String>();
    ArrayList<String> imgsLunch = new ArrayList<String>();
    ArrayList<String> imgsLunchAdd = new ArrayList<String>();
    ArrayList<String> imgsSupper = new ArrayList<String>();


    /**
     * One list per meal grid, each entry holding the keys id, cb_name and cb_img copied from a
     * reply row; filled only in mHandler case 3.
     */
    List<HashMap<String, String>> dataBreakfast = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> dataBreakfastadd = new ArrayList<HashMap<String, String>>();

    List<HashMap<String, String>> dataLunch = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> dataLunchadd = new ArrayList<HashMap<String, String>>();


    List<HashMap<String, String>> dataSupper = new ArrayList<HashMap<String, String>>();
    private FoodAdapter adapterB;
    private FoodAdapter adapterBadd;

    private FoodAdapter adapterL;
    private FoodAdapter adapterLadd;
    private FoodAdapter adapterS;
    private Button btnOk;
    /**
     * Raw reply rows as maps; null until a non-empty reply is parsed, and read by the back-button
     * checks and by addFoodDetail when publishing.
     */
    List<Map> data;

    /**
     * Cleared on every load and refilled with the id of each reply row, including rows whose tag
     * is missing or null, then handed to the add-dish screen.
     */
    private ArrayList<String> currentFoodid = new ArrayList<String>();//当前页面所有食谱的id

    /**
     * The layout id goes to BaseActivity, which is expected to inflate it before initViews runs.
     */
    public ChooseRecipesActivity() {
        super(R.layout.activity_choserecipes_layout);
    }

    @Override
    protected void initActivity() {
        super.initActivity();
    }

    @Override
    protected void initViews() {
        // The two extra-course containers are kept so mHandler can set their visibility after each
        // reply.
        laybrackfastadd = (LinearLayout) findViewById(R.id.laybrackfastadd);

        laylunchadd = (LinearLayout) findViewById(R.id.laylunchadd);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        gvBrackfast = (UnSlideGridView) findViewById(R.id.gvBrackfast);
        gvBrackfastadd = (UnSlideGridView) findViewById(R.id.gvBrackfastadd);

        gvLunch = (UnSlideGridView) findViewById(R.id.gvLunch);
        gvLunchadd = (UnSlideGridView) findViewById(R.id.gvLunchadd);

        gvSuper = (UnSlideGridView) findViewById(R.id.gvSuper);
        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);

        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
        PV = (TextView) findViewById(R.id.PV);
        issue = (ImageView) findViewById(R.id.issue);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setText("菜品");
        // Opens the dish editor with plain startActivity, so returning from it does not trigger
        // the reload in onActivityResult.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ChooseRecipesActivity.this, FoodEditActivity.class);
                startActivity(in);
            }
        });
        fenX = (ImageView) findViewById(R.id.fenX);
        tvTitle.setText("选菜发布食谱");
        // The third argument gives each adapter its grid position 0 to 4, in the same order as the
        // tags zc, zd, wc, wd and the supper fallback; the activity is also passed as the
        // add-image callback.
        adapterB = new FoodAdapter(this, imageLoader, foodOptions, 0, this);
        adapterBadd = new FoodAdapter(this, imageLoader, foodOptions, 1, this);
        adapterL = new FoodAdapter(this, imageLoader, foodOptions, 2, this);

        adapterLadd = new FoodAdapter(this, imageLoader, foodOptions, 3, this);
        adapterS = new FoodAdapter(this, imageLoader, foodOptions, 4, this);
        gvBrackfast.setAdapter(adapterB);
        gvBrackfastadd.setAdapter(adapterBadd);
        gvLunch.setAdapter(adapterL);

        gvLunchadd.setAdapter(adapterLadd);
        gvSuper.setAdapter(adapterS);

        try {
            // The labels must be set before the first load, because later navigation and reloads
            // read the day from tvTd; passing mode 2 centres the labels on today.
            this.updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
            this.getHttpResponce(dateFormat.format(new Date()));
        } catch (Exception e) {
            // A parse failure here only logs, which leaves the labels and grids empty.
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
     * Routes the toolbar, share and publish clicks; any exception in a branch shows a data-error
     * toast and closes the activity.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.layLeft) {//左侧工具栏
                    // currentTod holds the day after the shown day D, and mode 0 steps it back
                    // three times to give D, D-1 and D-2, so the middle label becomes D-1; the
                    // request then reads that new middle label.
                    updateTitle(currentTod, 0);
                    getHttpResponce(dateFormat.format(dateFormat02.parse(tvTd.getText()
                            .toString())));
                } else if (id == R.id.rlayCenter) {//中间工具栏
                    // The picker callback builds an unpadded year-month-day string; updateTitle
                    // mode 2 re-formats it through the calendar, so the labels always show the
                    // padded form.
                    datepicker = new DateWindow(ChooseRecipesActivity.this,
                            new IPickDate() {

                                @Override
                                public void onPickDate(int year, int month, int day) {
                                    try {
                                        String date = year + "-"
                                                + month + "-" + day;
                                        updateTitle(date, 2);
                                        // c is reset from the picked date here because updateTitle
                                        // mode 2 has just moved it one day past the selection.
                                        c.setTime(dateFormat.parse(year + "-"
                                                + month + "-" + day));
                                        getHttpResponce(dateFormat.format(c.getTime()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelPickDate() {
                                }
                            });

                    // The popup is anchored at the centre of the view with id fooddtl from this
                    // layout.
                    datepicker.showAtLocation(
                            (View) ChooseRecipesActivity.this.findViewById(R.id.fooddtl), Gravity.CENTER,
                            0, 0);
                } else if (id == R.id.layRight) {
                    // currentYd holds the day before the shown day D, and mode 1 steps it forward
                    // three times to D, D+1 and D+2, making D+1 the new middle label that the
                    // request then loads.
                    updateTitle(currentYd, 1);
                    getHttpResponce(dateFormat.format(dateFormat02.parse(tvTd.getText()
                            .toString())));
                } else if (id == R.id.fenX) {
                    // Sharing needs a network connection and at least one non-empty meal list; if
                    // all five lists are empty, a no-menu toast ends the click.
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        CommonTools.showShortToast(ChooseRecipesActivity.this, R.string.networkconnectionnotopen);
                        return;
                    }
                    if (dataBreakfast == null || dataBreakfast.size() == 0) {
                        if (dataBreakfastadd == null || dataBreakfastadd.size() == 0) {
                            if (dataLunch == null || dataLunch.size() == 0) {
                                if (dataLunchadd == null || dataLunchadd.size() == 0) {
                                    if (dataSupper == null || dataSupper.size() == 0) {
                                        CommonTools.showShortToast(ChooseRecipesActivity.this, R.string.nottofindthedietaryinformationtoday);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // The share page URL carries the user id, the selected day currentTd and the
                    // URL-encoded nickname; the same link is used for both the title link and the
                    // content link.
                    ShareSDK.initSDK(ChooseRecipesActivity.this);
                    OnekeyShare oks = new OnekeyShare();
                    oks.setNotification(R.drawable.push_24,
                            getString(R.string.app_name));
                    // title标题
                    oks.setTitle(currentTd + "日的营养膳食");
                    oks.setTitleUrl(BaseApplication.getInstance()
                            .getString(R.string.share_baseurl)
                            + "static/html/md/simplefood/foodDay.html?ouid="
                            + BaseApplication.getOuId()
                            + "&date="
                            + currentTd
                            + "&title="
                            + getUTF8XMLString(BaseApplication.getNkName()));
                    oks.setUrl(BaseApplication.getInstance()
                            .getString(R.string.share_baseurl)
                            + "static/html/md/simplefood/foodDay.html?ouid="
                            + BaseApplication.getOuId()
                            + "&date="
                            + currentTd
                            + "&title="
                            + getUTF8XMLString(BaseApplication.getNkName()));
                    // text是分享文本
                    oks.setText(BaseApplication.getNkName() + "分享");
                    // The share image is a fixed resource URL, not one of the dish images.
                    oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                    // 启动分享GUI
                    oks.show(ChooseRecipesActivity.this);
                } else if (id == R.id.issue) {
                    //提交入库
                    addFoodDetail();
                }
            } catch (Exception e) {
                // Any failure in a click branch, such as an unparsable label, toasts and then
                // kills this activity through AppManager.
                e.printStackTrace();
                CommonTools.showShortToast(ChooseRecipesActivity.this, R.string.dataexception);
                AppManager.getInstance().killActivity(ChooseRecipesActivity.this);
            }
        }
    }

    /**
     * Clears all day state at once, so a new request never shows the old day's rows, even if it
     * fails. It then posts the session, org id and date, and passes the result to mHandler as a
     * message: arg1 2 for no network, 3 for success with the data object, and 0 for failure with
     * the error text.
     */
    public void getHttpResponce(String date) throws ParseException {
        this.dataBreakfast.clear();
        this.dataBreakfastadd.clear();
        this.dataLunch.clear();
        this.dataLunchadd.clear();
        this.dataSupper.clear();
        this.currentFoodid.clear();
        // Resetting data to null makes the back button finish straight away until a new reply
        // arrives.
        this.data = null;
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
            return;
        }

        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("ouId", BaseApplication.getOuId());
        // Parsing and re-formatting normalises the date string, so an input such as an unpadded
        // picker value is sent in padded yyyy-MM-dd form; an unparsable value throws
        // ParseException to the caller.
        params.add("date",
                dateFormat.format(dateFormat.parse(date)).toString());
        GenericResponseHandler ghandler = new GenericResponseHandler(
                this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                // The count is reset to its zero text first, so an empty day does not keep the
                // previous day's count.
                ChooseRecipesActivity.this.PV.setText(StringUtils.getText(ChooseRecipesActivity.this, R.string.browse0times));
                Message msg = new Message();
                msg.arg1 = 3;
                msg.obj = response.getConcreteDataObject();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                Message msg2 = new Message();
                msg2.arg1 = 0;
                msg2.obj = errorMsg;
                mHandler.sendMessage(msg2);
            }
        });
        // The call is asynchronous; the grids change only when mHandler receives the reply
        // message.
        HttpClientUtil
                .asyncPost(PssUrlConstants.FOOD_QUERYDAY, params, ghandler);
    }

    /**
     * Created during activity construction, so handleMessage runs on the main thread, where the
     * views and adapters can be touched; the arg1 value picks the action.
     */
    private Handler mHandler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void handleMessage(Message msg) {

            int index = msg.arg1;
            switch (index) {
                case 0:
                    CommonTools.showShortToast(ChooseRecipesActivity.this,
                            R.string.pleasetryagain);
                    break;
                case 1:
                    //没有当日餐谱
                    CommonTools.showShortToast(ChooseRecipesActivity.this,
                            R.string.nonutritionalrecipestoday);
                    break;
                case 2:
                    CommonTools.showShortToast(ChooseRecipesActivity.this, R.string.networkunavailable);
                    break;
                case 3:
                    // A null payload blanks every grid by giving all five adapters null lists, and
                    // leaves data null.
                    if (msg.obj == null) {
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
                    } else {
                        // The payload is parsed twice: once as JSON objects to split by tag, and
                        // once as plain maps kept in data for the back-button check and for
                        // publishing.
                        JSONArray jsonArrayStr = JSONArray.parseArray(msg.obj.toString());
                        data = JSONArray
                                .parseArray(msg.obj.toString(), Map.class);
                        // The lists are cleared again here, so a reply replaces the one before it.
                        // The image lists are cleared only here, so they only reset when a
                        // non-null result arrives.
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
                        // Walks every row: the first row sets the read count, every row adds its
                        // id to currentFoodid, and only rows with a non-null tag reach a grid.
                        for (int i = 0; i < jsonArrayStr.size(); i++) {
                            JSONObject jsonObject = jsonArrayStr.getJSONObject(i);
                            // readnum is read only from the first row, so the label shows index
                            // 0's value even when rows differ.
                            if (i == 0)
                                PV.setText(StringUtils.getText(ChooseRecipesActivity.this, R.string.browse) + jsonObject.get("readnum") + StringUtils.getText(ChooseRecipesActivity.this, R.string.second));
                            currentFoodid.add(jsonObject.getString("id"));
                            // A row with no tag key or a null tag is still counted in
                            // currentFoodid and data, but it appears in no grid.
                            if (jsonObject.containsKey("tag")) {
                                if (jsonObject.getString("tag") != null) {
                                    if (jsonObject.getString("tag").equals("zc")) {
                                        HashMap map = new HashMap();
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("cb_name", jsonObject.getString("cbName"));
                                        map.put("cb_img", jsonObject.getString("cbImg"));
                                        dataBreakfast.add(map);
                                        // Each image list grows in step with its map list, so
                                        // index i of imgsBreakfast is the image of
                                        // dataBreakfast.get(i). The adapters are handed both lists
                                        // as a pair.
                                        imgsBreakfast.add(PssUrlConstants.DOWNLOAD_IMG
                                                + jsonObject.getString("cbImg"));
                                    } else if (jsonObject.getString("tag").equals("zd")) {
                                        HashMap map = new HashMap();
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("cb_name", jsonObject.getString("cbName"));
                                        map.put("cb_img", jsonObject.getString("cbImg"));
                                        dataBreakfastadd.add(map);
                                        imgsBreakfastAdd.add(PssUrlConstants.DOWNLOAD_IMG
                                                + jsonObject.getString("cbImg"));
                                    } else if (jsonObject.getString("tag").equals("wc")) {
                                        HashMap map = new HashMap();
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("cb_name", jsonObject.getString("cbName"));
                                        map.put("cb_img", jsonObject.getString("cbImg"));
                                        dataLunch.add(map);
                                        imgsLunch.add(PssUrlConstants.DOWNLOAD_IMG
                                                + jsonObject.getString("cbImg"));
                                    } else if (jsonObject.getString("tag").equals("wd")) {
                                        HashMap map = new HashMap();
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("cb_name", jsonObject.getString("cbName"));
                                        map.put("cb_img", jsonObject.getString("cbImg"));
                                        dataLunchadd.add(map);
                                        imgsLunchAdd.add(PssUrlConstants.DOWNLOAD_IMG
                                                + jsonObject.getString("cbImg"));
                                    } else {
                                        // Any tag other than zc, zd, wc or wd falls through to the
                                        // supper list, so a new or misspelled tag shows up under
                                        // supper.
                                        HashMap map = new HashMap();
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("cb_name", jsonObject.getString("cbName"));
                                        map.put("cb_img", jsonObject.getString("cbImg"));
                                        dataSupper.add(map);
                                        imgsSupper.add(PssUrlConstants.DOWNLOAD_IMG
                                                + jsonObject.getString("cbImg"));
                                    }
                                }
                            }

                        }
                        // Each adapter receives its map list and its image list as an
                        // index-aligned pair, and every adapter is notified after all five have
                        // been set.
                        adapterB.setDatas(dataBreakfast, imgsBreakfast);
                        // The extra-course adapters get new lists only when their list has
                        // entries; both branches make the container visible.
                        if (dataBreakfastadd != null && dataBreakfastadd.size() > 0) {
                            laybrackfastadd.setVisibility(View.VISIBLE);
                            adapterBadd.setDatas(dataBreakfastadd, imgsBreakfastAdd);
                            adapterBadd.notifyDataSetChanged();
                        } else {
                            laybrackfastadd.setVisibility(View.VISIBLE);
                        }

                        adapterL.setDatas(dataLunch, imgsLunch);
                        if (dataLunchadd != null && dataLunchadd.size() > 0) {
                            laylunchadd.setVisibility(View.VISIBLE);

                            adapterLadd.setDatas(dataLunchadd, imgsLunchAdd);

                            adapterLadd.notifyDataSetChanged();
                        } else {
                            laylunchadd.setVisibility(View.VISIBLE);
                        }

                        // Supper has no extra-course grid, so its lists are always set directly.
                        adapterS.setDatas(dataSupper, imgsSupper);
                        adapterB.notifyDataSetChanged();
                        adapterL.notifyDataSetChanged();
                        adapterS.notifyDataSetChanged();
                        adapterBadd.notifyDataSetChanged();
                        adapterLadd.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request code 100 is used only by addImageBackGround; on RESULT_OK, the day shown in tvTd is
     * reloaded so newly added dishes appear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        // A label that fails to parse only prints the stack trace, so the grids
                        // keep the stale data.
                        this.getHttpResponce(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Back from the on-screen button: with no rows, or with any row whose isused equals 1, the day
     * counts as handled and the activity closes; otherwise a dialog asks whether to publish first.
     */
    public void onBackBtn(View view) {
        if (data == null || data.size() == 0) {
            finish();
            return;
        } else {
            for (int i = 0; i < data.size(); i++) {
                // The value is cast to Integer, which matches how the JSON parser returns whole
                // numbers; a row with isused 1 ends the check early.
                if ((Integer) data.get(i).get("isused") == 1) {
                    finish();
                    return;
                }
            }
            // The confirm button publishes through addFoodDetail, which finishes only on success;
            // the other button closes without saving. Each button acts only while the shared
            // dialog is still showing.
            MessageDialog.confirmDialog(this,
                    StringUtils.getText(this, R.string.prompt),
                    StringUtils.getText(this, R.string.publishmenu),
                    new View.OnClickListener() {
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
    }

    /**
     * Same rule as onBackBtn, applied to the system back key, so both exits prompt for an
     * unpublished day in the same way.
     */
    @Override
    public void onBackPressed() {
        if (data == null || data.size() == 0) {
            finish();
            return;
        } else {
            for (int i = 0; i < data.size(); i++) {
                if ((Integer) data.get(i).get("isused") == 1) {
                    finish();
                    return;
                }
            }
            MessageDialog.confirmDialog(this, StringUtils.getText(this, R.string.prompt), StringUtils.getText(this, R.string.publishmenu),
                    new View.OnClickListener() {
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
    }

    /**
     * @param date
     * @param index 0:表示是前一天 1表示的后一天 2表示的今天
     */
    public void updateTitle(String date, int index) throws ParseException {
        // Rewrites currentYd, currentTd and currentTod and their labels from one date. Modes 0 and
        // 1 step three days from the given date, in opposite directions, and mode 2 centres on it.
        // The middle label shows the full yyyy-MM-dd, while the side labels drop the first five
        // characters, so YYYY-MM-DD becomes MM-DD.
        switch (index) {
            case 0:// 更新--前一天
                // For mode 0 the caller passes the day after the shown day, so the three backward
                // steps land on the old day, the new middle day and the day before it.
                c.setTime(dateFormat02.parse(date));
                c.add(Calendar.DATE, -1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));

                c.add(Calendar.DATE, -1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));

                c.add(Calendar.DATE, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:// 更新--后一天
                // For mode 1 the caller passes the day before the shown day, so the three forward
                // steps give the old day, the new middle day and the day after it.
                c.setTime(dateFormat02.parse(date));
                c.add(Calendar.DATE, +1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));

                c.add(Calendar.DATE, +1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));

                c.add(Calendar.DATE, +1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:// 更新当前选中的是今天
                currentTd = date;
                // Re-formatting the parsed date normalises the middle value; for example, an
                // unpadded picker string comes back zero-padded.
                c.setTime(dateFormat02.parse(currentTd));
                currentTd = dateFormat02.format(c.getTime());
                c.add(Calendar.DATE, -1);
                currentYd = dateFormat02.format(c.getTime());
                // The calendar is now one day before the selection, so adding two days reaches the
                // day after it.
                c.add(Calendar.DATE, +2);
                currentTod = dateFormat02.format(c.getTime());

                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a URL query value: the text is turned into UTF-8 bytes and back, then percent-encoded
     * as UTF-8, so spaces become plus signs and non-ASCII characters become percent escapes. A
     * null argument is appended as the text null, and an encoding failure returns an empty string.
     */
    public static String getUTF8XMLString(String xml) {
        StringBuffer sb = new StringBuffer();
        sb.append(xml);
        String xmString = "";
        String xmlUTF8 = "";
        try {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android,
            // so the text is normally unchanged.
            xmString = new String(sb.toString().getBytes("UTF-8"));
            xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
            System.out.println("utf-8 编码：" + xmlUTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return xmlUTF8;
    }

    //提交入库
    private void addFoodDetail() {
        // The loading dialog opens before the task and is closed in onPostExecute on both
        // outcomes. The params map is passed through unused by doInBackground's body.
        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // Runs through BaseActivity.putAsyncTask, so the save happens off the main thread and the
        // result returns to onPostExecute on it.
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    BindList settingList = new BindList();
                    // Sends every row of data, not only the tagged ones. If nothing has loaded,
                    // data is null, and the exception is caught and reported as a failed publish.
                    for (int i = 0; i < data.size(); i++) {
                        BindItem Dtlitem = new BindItem();
                        Dtlitem.put("id", data.get(i).get("id"));
                        Dtlitem.put("date", data.get(i).get("date"));
                        Dtlitem.put("tag", data.get(i).get("tag"));
                        Dtlitem.put("cbName", data.get(i).get("cbName"));
                        Dtlitem.put("cbImg", data.get(i).get("cbImg"));
                        // The reply's cbId key is stored under cb_id, while the other fields keep
                        // the names used in the reply.
                        Dtlitem.put("cb_id", data.get(i).get("cbId"));
                        Dtlitem.put("orderno", data.get(i).get("orderno"));
                        // Marking every row isused 1 is what makes later back presses close
                        // without the publish prompt once the day is reloaded.
                        Dtlitem.put("isused", 1);
                        Dtlitem.setStatus(StatusType.New);
                        settingList.add(Dtlitem);
                    }
                    // All rows are saved as new records in one call under the FoodSimpleFood name;
                    // any exception from it turns into a false result.
                    Webservice.SaveData("FoodSimpleFood", settingList);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // On success the activity closes; on failure it stays open with a retry toast, so
                // the user can publish again.
                if (isSuccess) {
                    dismissLoadingDialog();
                    CommonTools.showShortToast(ChooseRecipesActivity.this,
                            R.string.releasesuccess);
                    finish();
                } else {
                    dismissLoadingDialog();
                    CommonTools.showShortToast(ChooseRecipesActivity.this,
                            R.string.pleasetryagain);
                }
            }
        }, params);
    }

    //点击添加的回调
    @Override
    public void addImageBackGround(String addobject, int number) {
        // FoodAdapter calls this when its add tile is tapped, passing the meal tag and a count.
        // The tag is mapped to a position 0 to 4, in the same order as the adapters' indices, and
        // the screen is opened with request code 100 so the day reloads on return.
        Intent intent = new Intent(ChooseRecipesActivity.this, FoodDeatailAddActivity.class);
        try {
            // The date comes from the middle label, converted to request form; if parsing fails,
            // the extra is simply left out.
            intent.putExtra("date", dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An unrecognised tag adds neither numberSize nor selectCbTagPosition, but the screen
        // still opens with the date and the id list.
        if ("zc".equals(addobject)) {
            intent.putExtra("numberSize", number);
            intent.putExtra("selectCbTagPosition", 0);
        } else if ("zd".equals(addobject)) {
            intent.putExtra("numberSize", number);
            intent.putExtra("selectCbTagPosition", 1);
        } else if ("wc".equals(addobject)) {
            intent.putExtra("numberSize", number);
            intent.putExtra("selectCbTagPosition", 2);
        } else if ("wd".equals(addobject)) {
            intent.putExtra("numberSize", number);
            intent.putExtra("selectCbTagPosition", 3);
        } else if ("wanc".equals(addobject)) {
            intent.putExtra("numberSize", number);
            intent.putExtra("selectCbTagPosition", 4);
        }
        // The ids of every row on the shown day go along, including rows outside any grid, so the
        // add screen receives the full set already on this day.
        intent.putStringArrayListExtra("currentFoodid", currentFoodid);
        startActivityForResult(intent, 100);
    }
}
