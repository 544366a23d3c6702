/*
 * Lets the user pick dishes from a cookbook and add them to one meal slot of a given day. At start
 * it reads the day, the slot index, and the count of rows the day already has from the launching
 * intent. It then loads the cookbook twice: once to build the category list, and once to fill the
 * grid with one category or with the results of a name search. Each tap on a grid cell toggles a
 * dish and records its id in strData and its row in checkedRows. Confirm turns those records into
 * checkListData and starts one background save per dish. pendingSaves and saveFailed track the
 * saves, and the last one to finish closes the screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 具体添加食物菜单activity
 */
public class FoodDeatailAddActivity extends BaseActivity {

    private GridView gridview;
    private TextView txtSure;
    private GridviewAdapter gridAdapter;
    /**
     * Rows currently shown in the grid. Each map holds id (the cookbook cb_id), cb_img, cbc_id,
     * cbc_name, cb_name and a Boolean checkFlag. All three loaders build rows with these keys.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * Rebuilt from strData and checkedRows on every confirm. addFoodDetail reads it by index.
     */
    private List<HashMap<String, Object>> checkListData = new ArrayList<HashMap<String, Object>>();//最终需要插入的数据
    /**
     * Index into both cbNameData and cbTagData. It comes from the intent (default 0) and changes
     * when a slot is picked in the dialog. It must be 0 to 4, or the lookups at initView and
     * addFoodDetail throw.
     */
    private int selectCbTagPosition = 0;
    private AutoCompleteTextView atvSearch;
    private LinearLayout layNewmail;
    /**
     * Category names and ids are parallel arrays: the entry at index i of each describes the same
     * category. Both stay null until getFoodDataAll receives at least one row.
     */
    private String[] cateNameData;
    private String[] cateIdData;//菜单类别Id
    private RelativeLayout layFoodType1, layFoodType2;
    private TextView txtFoodType1, txtFoodType2;
    /**
     * Parallel arrays with five entries each: the label shown for a meal slot and the tag code
     * saved with it.
     */
    private String[] cbNameData, cbTagData;
    /**
     * Day string from the intent. It is parsed with dateFormat, so it must match yyyy-MM-dd.
     */
    private String date;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ArrayList<String> hasFoodid = null;//当日已有的菜单
    /**
     * Key is the dish id and value is the grid position at the time it was checked. LinkedHashMap
     * keeps the order of checking, which confirm relies on. The position value is not read by
     * confirm.
     */
    private Map<String, Integer> strData = new LinkedHashMap<String, Integer>();//选择的食物
    /**
     * Dish id to the row map as it was when the dish was checked. Entries are added and removed
     * together with strData.
     */
    private Map<String, HashMap<String, Object>> checkedRows = new HashMap<String, HashMap<String, Object>>();
    /**
     * Saves still running in the current batch. It is set to the batch size before any save starts
     * and decremented in each onPostExecute on the UI thread.
     */
    private int pendingSaves = 0;
    /**
     * Becomes true once any save in the batch fails and stays true until the next confirm resets
     * it.
     */
    private boolean saveFailed = false;
    /**
     * Number of rows the day already holds. Saved orderno values continue from it.
     */
    private int numberSize = 0;//表内包含数据的数目
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with arg1 0 shows its obj, cast to String, as a long toast. Other arg1
            // values are ignored.
            switch (msg.arg1) {
                case 0:
                    CommonTools.showLongToast(FoodDeatailAddActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public FoodDeatailAddActivity() {
        // BaseActivity receives the layout resource through the constructor.
        super(R.layout.activity_food_detail_add);
    }

    @Override
    protected void initViews() {
        // The widgets must be bound first, because initView uses gridview, atvSearch and the type
        // labels.
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Overload without arguments. The calls inside pass an id and so reach the framework's
     * findViewById(int).
     */
    public void findViewById() {
        gridview = (GridView) this.findViewById(R.id.gridviewItem);
        atvSearch = (AutoCompleteTextView) this.findViewById(R.id.atvSearch);

        layNewmail = (LinearLayout) this.findViewById(R.id.layNewmail);

        layFoodType1 = (RelativeLayout) this.findViewById(R.id.layFoodType1);
        layFoodType2 = (RelativeLayout) this.findViewById(R.id.layFoodType2);
        txtFoodType1 = (TextView) this.findViewById(R.id.txtFoodType1);
        txtFoodType2 = (TextView) this.findViewById(R.id.txtFoodType2);
        txtSure = (TextView) this.findViewById(R.id.txtSure);
    }

    public void initView() {
        Intent intent = getIntent();
        date = intent.getStringExtra("date");
        // numberSize defaults to 0, so without this extra the new rows are numbered from 1.
        numberSize = intent.getIntExtra("numberSize", 0);
        selectCbTagPosition = intent.getIntExtra("selectCbTagPosition", 0);
        hasFoodid = intent.getStringArrayListExtra("currentFoodid");
        atvSearch.setHint(StringUtils.getText(this, R.string.theinputmenu));
        // Labels for the five meal slots, in the same order as the tags below.
        cbNameData = new String[]{
                StringUtils.getText(this, R.string.breakfast),
                StringUtils.getText(this, R.string.abitearlier),
                StringUtils.getText(this, R.string.lunch),
                StringUtils.getText(this, R.string.afternoonsnack),
                StringUtils.getText(this, R.string.dinner)
        };
        cbTagData = new String[]{"zc", "zd", "wc", "wd", "wanc"};
        // The adapter reads listData directly, so every change to that list must be followed by
        // notifyDataSetChanged.
        gridAdapter = new GridviewAdapter();
        gridview.setAdapter(gridAdapter);

        //默认查询全部菜单
        getFoodDataAll();

        // One ClickListener class serves all four views and branches on the view id.
        layFoodType1.setOnClickListener(new ClickListener());
        layFoodType2.setOnClickListener(new ClickListener());
        layNewmail.setOnClickListener(new ClickListener());
        txtSure.setOnClickListener(new ClickListener());
        // Default category label. getFoodDataAll may replace it when the matching category
        // arrives.
        txtFoodType1.setText(StringUtils.getText(this, R.string.breakfast));
        txtFoodType2.setText(StringUtils.getText(this, R.string.staplefood));
        // Overwrites the breakfast label set two lines above with the slot chosen by the caller.
        txtFoodType1.setText(cbNameData[selectCbTagPosition]);
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.txtSure) {//确定
                // Cleared first so that pressing confirm again does not submit the same dishes
                // twice.
                checkListData.clear();
                // strData keeps the order in which dishes were checked, so rows are submitted and
                // numbered in that order. Each entry's row is the one that was checked, even if
                // listData has been reloaded since.
                for (Map.Entry<String, Integer> entry : strData.entrySet()) {
                    checkListData.add(checkedRows.get(entry.getKey()));
                }
                // Checks run in order: the slot index first, then an empty selection, and only
                // then the save.
                if (selectCbTagPosition < 0) {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.pleasechoosetheclassificationofmeals);
                } else if (checkListData.size() == 0) {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.pleasechoosedishes);
                } else {
                    showLoadingDialog();
                    // The counter is set before any task starts. With three dishes it starts at 3,
                    // and only the third onPostExecute brings it to 0.
                    pendingSaves = checkListData.size();
                    saveFailed = false;
                    // One background save is started per selected dish. Each gets its index, which
                    // sets its order number.
                    for (int i = 0; i < checkListData.size(); i++) {//依次提交已选的菜品
                        // addFoodDetail builds its parameter map on this thread, so it takes the
                        // slot selected at the moment confirm is pressed.
                        addFoodDetail(i);
                    }
                }
            } else if (viewId == R.id.layNewmail) {//查询，按名称
                // The keyboard is hidden only when a view has focus, because getCurrentFocus may
                // return null.
                if (FoodDeatailAddActivity.this.getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(FoodDeatailAddActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The emptiness check uses the trimmed text, but the search below gets the text as
                // typed, spaces included.
                if ("".equals(atvSearch.getText().toString().trim())) {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.pleaseenterthename);
                } else {
                    getFoodDataByName(atvSearch.getText().toString());
                }
            } else if (viewId == R.id.layFoodType1) {//选择食物类别 早餐，午餐......
                if (cbNameData.length > 0) {
                    new AlertDialog.Builder(FoodDeatailAddActivity.this).setTitle(StringUtils.getText(FoodDeatailAddActivity.this, R.string.pleasechoosetheclassificationofmeals)).setItems(cbNameData, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            txtFoodType1.setText(cbNameData[which]);
                            // The new slot is used by the next confirm. Rows already in the grid
                            // are not reloaded.
                            selectCbTagPosition = which;
                        }
                    }).show();
                } else {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.nofoodclassificationinformation);

                }
            } else if (viewId == R.id.layFoodType2) {//选择食物类别 主菜，副菜，.....
                // cateNameData is still null until the category load has produced rows.
                if (cateNameData == null) {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.nomenucategoryinformation);
                } else {
                    if (cateNameData.length > 0) {
                        new AlertDialog.Builder(FoodDeatailAddActivity.this).setTitle(StringUtils.getText(FoodDeatailAddActivity.this, R.string.pleaseselectmenucategory)).setItems(cateNameData, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                txtFoodType2.setText(cateNameData[which]);
                                // The chosen index picks the id from the parallel array, and the
                                // grid is reloaded with that category.
                                getFoodDataByCateId(cateIdData[which]);
                            }
                        }).show();
                    } else {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.nomenucategoryinformation);

                    }
                }
            }
        }
    }

    /**
     * 向服务器提交所要添加餐点数据
     *
     * @param position 已选菜品的序号
     */
    private void addFoodDetail(final int position) {
        // The map is filled here on the UI thread and passed to the task as params[0].
        final Map<String, Object> param = new HashMap<String, Object>();
        try {
            // If the day does not parse, the stack trace is printed and the map has no date entry,
            // so a null date is put on the saved item.
            param.put("date", dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Tag code for the current slot, for example zc when the index is 0.
        param.put("tag", cbTagData[selectCbTagPosition]);
        param.put("cb_name", checkListData.get(position).get("cb_name"));
        param.put("cb_img", checkListData.get(position).get("cb_img"));
        // The row's id key holds the cookbook cb_id, and it is saved under cb_id.
        param.put("cb_id", checkListData.get(position).get("id"));

        AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    BindItem updateItem = new BindItem();
                    // Each save gets a fresh random id, so every dish becomes a new record even if
                    // the same dish already exists for that day.
                    updateItem.put("id", UUID.randomUUID().toString());
                    updateItem.put("date", params[0].get("date"));
                    // toString on a missing value throws a NullPointerException. It is caught
                    // below and the save counts as failed. The loaders store cb_img as an empty
                    // string rather than null.
                    updateItem.put("tag", params[0].get("tag").toString());
                    updateItem.put("cbName", params[0].get("cb_name").toString());
                    updateItem.put("cbImg", params[0].get("cb_img").toString());
                    updateItem.put("cb_id", params[0].get("cb_id").toString());
                    // Orders continue after the existing rows. With numberSize 4 and three dishes
                    // at positions 0, 1 and 2, the orderno values are 5, 6 and 7.
                    updateItem.put("orderno", numberSize + 1 + position);
                    updateItem.put("isused", 0);
                    // The New status marks the item for insertion by Webservice.SaveData.
                    updateItem.setStatus(StatusType.New);
                    Webservice.SaveData("FoodSimpleFood", updateItem);
                } catch (Exception e) {
                    // Any exception during building or saving reports false to onPostExecute
                    // instead of crashing the task.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (!aBoolean) {
                    // One failure marks the whole batch, but the remaining saves still run and
                    // count down.
                    saveFailed = true;
                }
                pendingSaves--;
                if (!saveFailed) {
                    // Only the last save to finish closes the screen; earlier ones show nothing.
                    // If any save failed, the retry message is shown instead.
                    if (pendingSaves == 0) {
                        dismissLoadingDialog();
                        addReminder();
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.addasuccess);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (pendingSaves == 0) {
                    dismissLoadingDialog();
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.pleasetryagain);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        putAsyncTask(asyncTask, param);
    }

    /**
     * Posts the session id, ou id and grade class id to the food reminder URL. It is called only
     * after every save in a batch succeeds. Both callbacks are empty, so the reply is ignored
     * either way.
     */
    public void addReminder() {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
            }

            @Override
            public void onFailure(String errorInfo, String errorType) {
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("gc_id", baseApplication.getGradeClass().getGcId());
        GenericResponseHandler handler = new GenericResponseHandler(FoodDeatailAddActivity.this, datahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_FOOD_REMINDER, params, handler);
    }


    /**
     * 从菜谱中获取所有大类数据
     */
    @SuppressWarnings("unchecked")
    private void getFoodDataAll() {
        // The loading dialog shown here is dismissed in onPostExecute on both the success and the
        // failure path.
        showLoadingDialog();
        AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    SqlConds cond = new SqlConds();
                    // An SqlConds with no conditions added is passed for the CookBook table.
                    getlist = Webservice.RetrieveBindList("CookBook", cond);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                dismissLoadingDialog();
                if (aBoolean) {
                    if (getlist != null && getlist.size() > 0) {
                        // A local map from category id to category name, which hides the field of
                        // the same name. Rows that share a cbc_id collapse into one entry, and the
                        // last name wins.
                        HashMap<String, String> strData = new HashMap<>();
                        for (int i = 0; i < getlist.size(); i++) {
                            HashMap<String, Object> mapTemp = new HashMap<String, Object>();
                            mapTemp.put("id", getlist.get(i).get("cb_id").toString());
                            if (getlist.get(i).get("cb_img") == null || "".equals(getlist.get(i).get("cb_img"))) {
                                mapTemp.put("cb_img", "");
                            } else {
                                mapTemp.put("cb_img", getlist.get(i).get("cb_img").toString());
                            }
                            mapTemp.put("cbc_id", getlist.get(i).get("cbc_id").toString());
                            mapTemp.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            mapTemp.put("cb_name", getlist.get(i).get("cb_name").toString());
                            mapTemp.put("checkFlag", false);
                            strData.put(getlist.get(i).get("cbc_id").toString(), getlist.get(i).get("cbc_name").toString());
                        }
                        // The arrays follow HashMap iteration order, so the order of the dialog
                        // entries is not fixed by the data order.
                        if (strData.size() > 0) {
                            cateNameData = new String[strData.size()];
                            cateIdData = new String[strData.size()];
                            int s = 0;
                            for (Map.Entry<String, String> entry : strData.entrySet()) {
                                Object key = entry.getKey();
                                Object val = entry.getValue();
                                if (s < strData.size()) {
                                    cateIdData[s] = key.toString();
                                    cateNameData[s] = val.toString();
                                    // The category whose name equals this literal sets the staple
                                    // label and fills the grid. If no category matches, the grid
                                    // stays empty until the user picks one.
                                    if ("主食".equals(val.toString())) {
                                        txtFoodType2.setText(StringUtils.getText(FoodDeatailAddActivity.this, R.string.staplefood));
                                        getFoodDataByCateId(key.toString());
                                    }
                                }
                                s++;
                            }
                        }
                    } else {
                        // No rows: the category arrays stay null, and the category dialog then
                        // reports that there are no categories.
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.nomenu);
                    }
                } else {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.pleasetryagain);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        putAsyncTask(asyncTask, null);
    }


    /**
     * 从菜谱中按名称获取数据
     */
    @SuppressWarnings("unchecked")
    private void getFoodDataByName(String bpName) {
        // The list is emptied before the request returns. Selections in strData are kept across
        // reloads, together with the rows that were checked.
        listData.clear();
        gridAdapter.notifyDataSetChanged();
        final Map<String, Object> param = new HashMap<String, Object>();
        param.put("name", bpName);
        AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    SqlConds cond = new SqlConds();
                    // Wrapping the text in percent signs makes this a substring match on cb_name.
                    cond.add("cb_name", "like", "%" + params[0].get("name").toString() + "%");
                    getlist = Webservice.RetrieveBindList("CookBook", cond);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    // When nothing matches, only a toast is shown. The screen stays open with the
                    // grid already cleared.
                    if (getlist != null && getlist.size() > 0) {
                        for (int i = 0; i < getlist.size(); i++) {
                            HashMap<String, Object> mapTemp = new HashMap<String, Object>();
                            mapTemp.put("id", getlist.get(i).get("cb_id").toString());
                            if (getlist.get(i).get("cb_img") == null || "".equals(getlist.get(i).get("cb_img"))) {
                                mapTemp.put("cb_img", "");
                            } else {
                                mapTemp.put("cb_img", getlist.get(i).get("cb_img").toString());
                            }
                            mapTemp.put("cbc_id", getlist.get(i).get("cbc_id").toString());
                            mapTemp.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            mapTemp.put("cb_name", getlist.get(i).get("cb_name").toString());
                            // Reloaded rows start unchecked, even for a dish still recorded in
                            // strData from before.
                            mapTemp.put("checkFlag", false);
                            listData.add(mapTemp);
                        }
                        if (listData.size() > 0) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.nomenu);
                    }
                } else {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.pleasetryagain);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        putAsyncTask(asyncTask, param);
    }


    /**
     * 根据条件 获取数据
     */
    @SuppressWarnings("unchecked")
    private void getFoodDataByCateId(String cateId) {
        // The list is emptied here and the grid is refreshed at once.
        listData.clear();
        gridAdapter.notifyDataSetChanged();
        final Map<String, Object> param = new HashMap<String, Object>();
        param.put("cbc_id", cateId);
        AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // A category id equal to this fixed literal loads the table without
                    // conditions. Any other id filters on cbc_id.
                    if ("全部".equals(params[0].get("cbc_id").toString())) {
                        getlist = Webservice.RetrieveBindList("CookBook");
                    } else {
                        SqlConds cond = new SqlConds();
                        cond.add("cbc_id", params[0].get("cbc_id").toString());
                        getlist = Webservice.RetrieveBindList("CookBook", cond);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    if (getlist != null && getlist.size() > 0) {
                        for (int i = 0; i < getlist.size(); i++) {
                            HashMap<String, Object> mapTemp = new HashMap<String, Object>();
                            mapTemp.put("id", getlist.get(i).get("cb_id").toString());
                            if (getlist.get(i).get("cb_img") == null || "".equals(getlist.get(i).get("cb_img"))) {
                                mapTemp.put("cb_img", "");
                            } else {
                                mapTemp.put("cb_img", getlist.get(i).get("cb_img").toString());
                            }
                            mapTemp.put("cbc_id", getlist.get(i).get("cbc_id").toString());
                            mapTemp.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            mapTemp.put("cb_name", getlist.get(i).get("cb_name").toString());
                            mapTemp.put("checkFlag", false);
                            listData.add(mapTemp);
                        }
                        if (listData.size() > 0) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Unlike the name search, an empty result or a failure here closes the
                        // screen.
                        CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.nomenu);
                        finish();
                    }
                } else {
                    CommonTools.showShortToast(FoodDeatailAddActivity.this, R.string.pleasetryagain);
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        putAsyncTask(asyncTask, param);
    }


    /**
     * Caches the views of a grid cell in its tag, so a recycled cell skips the lookups.
     */
    public static class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView tvHaved;//是否是已有
        CheckBox checkbox;
        LinearLayout layGridviewItem;
    }

    public void onBackBtn(View view) {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        this.finish();
    }

    public class GridviewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from listData by position, so this method returns no object.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new cell is inflated only when there is no recycled one to reuse.
            if (convertView == null) {
                convertView = View.inflate(FoodDeatailAddActivity.this, R.layout.grid_item_food, null);
                holder = new ViewHolder();

                holder.imgHead = (ImageView) convertView
                        .findViewById(R.id.imgHead);
                holder.txtName = (TextView) convertView
                        .findViewById(R.id.txtName);
                holder.tvHaved = (TextView) convertView
                        .findViewById(R.id.tvHaved);

                holder.checkbox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                holder.layGridviewItem = (LinearLayout) convertView
                        .findViewById(R.id.layGridviewItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image URL is DOWNLOAD_IMG followed by cb_img. A dish with no image has an empty
            // cb_img, so the base URL is requested alone and the failure callback shows the
            // default picture.
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + listData.get(position).get("cb_img"), holder.imgHead, new ImageLoadingListener() {
                Bitmap headBitmap = null;

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The default food picture, with corners rounded at radius 20, is shown while
                    // loading and again if loading fails.
                    headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.food_default);
                    holder.imgHead.setImageBitmap(ImageTool.toRoundCorner(headBitmap, 20));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.food_default);
                    holder.imgHead.setImageBitmap(ImageTool.toRoundCorner(headBitmap, 20));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The downloaded bitmap gets the same corner rounding as the placeholder.
                    holder.imgHead.setImageBitmap(ImageTool.toRoundCorner(bitmap, 20));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            holder.txtName.setText(listData.get(position).get("cb_name").toString());
            // The check state comes from the row's checkFlag, so a recycled cell never keeps the
            // state of the row it showed before.
            holder.checkbox.setChecked((Boolean) listData.get(position).get("checkFlag"));
            // The whole cell toggles the dish. The listener is attached again on each getView so
            // that it captures the current position.
            holder.layGridviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking clears the row flag and removes the dish id from both checkedRows
                    // and strData, so confirm no longer submits it.
                    if (holder.checkbox.isChecked()) {
                        holder.checkbox.setChecked(false);
                        listData.get(position).put("checkFlag", false);
                        checkedRows.remove(listData.get(position).get("id"));
                        if (strData != null && strData.size() > 0) {
                            // Removal goes through the iterator, because removing from the map
                            // during a for-each loop would throw ConcurrentModificationException.
                            for (Iterator<Map.Entry<String, Integer>> iter = strData.entrySet().iterator(); iter.hasNext(); ) {
                                Map.Entry<String, Integer> entry = iter.next();
                                String activeName = entry.getKey();
                                if (activeName.equals(listData.get(position).get("id"))) {
                                    iter.remove();
                                }
                            }
                        }
                    } else {
                        holder.checkbox.setChecked(true);
                        listData.get(position).put("checkFlag", true);
                        // The loaders stored the id as a String, which the cast expects. Checking
                        // a dish already in strData again, as after a reload, keeps its first
                        // place in the LinkedHashMap order and only updates its position and row.
                        String listId = (String) listData.get(position).get("id");
                        // The row is kept for the confirm step, so a later reload of listData
                        // does not change it.
                        strData.put(listId, position);
                        checkedRows.put(listId, listData.get(position));
                    }
                }
            });
            return convertView;
        }
    }
}
