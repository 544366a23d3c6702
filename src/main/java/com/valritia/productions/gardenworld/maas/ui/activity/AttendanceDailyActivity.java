/*
 * Shows one class's attendance for a given date and timeslot as a paged, pull-to-refresh list, and
 * opens a detail screen for the row that is tapped. Title, date and timeslot come from the
 * launching intent. Each load runs web service call "169" in an AsyncTask that stores the raw
 * reply in the shared result field and then posts a message to mHandler. On the main thread,
 * mHandler advances page and hands the parsed array to the adapter. The page counter and the
 * refustOrMore flag are shared between the list callbacks, the background task and the handler.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.adapter.AttendanceDailyAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

public class AttendanceDailyActivity extends BaseActivity implements XListView.IXListViewListener{

    private TextView tvTitle;
    private XListView listView;

    private  AttendanceDailyAdapter adapter;

    private String date;
    private int page;
    private boolean statusId;
    /**
     * True while a load started by initViews or onRefresh is pending; onRefresh ignores pulls
     * while it is true, and the handler clears it after every reply, whether it succeeded or
     * failed.
     */
    private boolean refustOrMore = true;

    /**
     * Written on the background thread and read by the handler; it holds the concrete data of the
     * latest successful reply.
     */
    private Object result = null;

    private final int COUNT = 10;
    private final Handler mHandler;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Stays -1 when the intent has no timeslot extra; it is passed to the adapter and sent
     * unchanged with every request.
     */
    private int timeslot = -1;

    /**
     * The array from the latest successful reply; on a refresh, its entries are removed from the
     * adapter's bind list before the new array is set.
     */
    private JSONArray jsonArray = null;

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listView = (XListView) findViewById(R.id.listView);
        tvTitle.setText(getIntent().getStringExtra("title"));
        date = getIntent().getStringExtra("date");
        timeslot =  getIntent().getIntExtra("timeslot",-1);
        adapter = new AttendanceDailyAdapter(this,timeslot,imageLoader);
        listView.setAdapter(adapter);

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        page = 0;
        // The first load uses page 0 with num 0, the load-more mode, so nothing is removed from
        // the list beforehand.
        request(date, 0);


        /**
         * ItemClick
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                JSONArray bindList = adapter.getBindList();
                // the list header occupies position 0
                int i = position-1;
                // For example, tapping position 3 reads index 2 of the bind list.
                JSONObject jsonObject = bindList.getJSONObject(i);

                Intent intent = new Intent(AttendanceDailyActivity.this, TeacherDailyActivity.class);
                // Sends the tapped row's OWNER value, the date, the whole list as a string and the
                // row's index.
                intent.putExtra("JSONObject", jsonObject.getString("OWNER"));
                intent.putExtra("date", date);
                intent.putExtra("jsonArray",bindList.toString());
                intent.putExtra("position",i);
                startActivity(intent);
            }
        });
    }

    public  AttendanceDailyActivity() {
        super(R.layout.activity_attendance_daily);
        // The no-argument Handler uses the looper of the thread that builds the activity, so
        // handleMessage runs there; arg1 is 1 for success and 0 for failure, and arg2 carries the
        // request's num.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.arg1) {
                    case 1:
                        onLoad();
                        refustOrMore = false;
                        if (result != null) {
                            // Page advances only after a successful reply with data: after page 0
                            // loads it becomes 1, so the next load-more asks for page 1.
                            page++;
                            // An arg2 of 1 marks a request made by refreshListViewInBackground.
                            if (msg.arg2 == 1){
                                if (jsonArray != null){
                                    if (adapter.getBindList() != null){
                                        adapter.getBindList().removeAll(jsonArray);
                                    }
                                }
                            }
                            jsonArray = JSONArray.parseArray(result.toString());
                            adapter.setBindList(jsonArray);
                            Log.d("jsonArray", "handleMessage: " + jsonArray);
                        }
                        break;
                    case 0:
                        onLoad();
                        refustOrMore = false;
                        // A failure stops the indicators and shows a toast, but leaves page and
                        // the list unchanged.
                        CommonTools.showShortToast(AttendanceDailyActivity.this, R.string.failedtogetdata);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Starts a refresh only when no refresh-mode load is pending; otherwise it just closes the
        // pull header.
        if (!refustOrMore){
            refustOrMore = true;
            refreshListViewInBackground();
        }else{
            onLoad();
        }
    }

    @UiThread
    void refreshListViewInBackground() {
        // Page must be reset before the request because doInBackground reads the page field at the
        // time it runs.
        page = 0;
        request(date, 1);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        Log.d("ItemClick", "onloadmore");
        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        // Uses the page value the handler last advanced; onLoadMore does not check refustOrMore,
        // so a load-more can overlap another request.
        request(date, 0);
    }

    /**
     * Closes both pull indicators and updates the refresh-time label; the handler calls it on
     * every reply.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(StringUtils.getText(AttendanceDailyActivity.this, R.string.just));
    }

    @Override
    protected void initEvents() {

    }

    public void onBackBtn(View view) {
        finish();
    }

    /**
     * The num argument is 1 for a refresh and 0 for the first load or a load-more, and it comes
     * back as msg.arg2; the loading dialog stays up until onPostExecute.
     */
    public void request(final String date, final int num) {
        showLoadingDialog();
        HashMap<String, Object> map = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The request sends type 0, the class id from the application's grade class,
                    // the page, a count of 10, the timeslot and the date.
                    map.put("type", 0);
                    map.put("gcid", baseApplication.getGradeClass().getGcId());
                    map.put("page", page);
                    map.put("count", COUNT);
                    map.put("timeslot",timeslot);
                    map.put("date",date);
                    WebserviceResponse response = Webservice.request("169", map);
                    if (response.getDataType() == GenericIoDataType.EXCEPTION || response == null)
                        return false;
                    result = response.getConcreteDataObject();
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                super.onPostExecute(success);
                dismissLoadingDialog();
                // onPostExecute runs on the main thread; it closes the dialog and passes the
                // outcome to the handler, which does the list update.
                Message message = new Message();
                if (success) {
                    message.arg1 = 1;
                    message.arg2 = num;
                } else {
                    message.arg1 = 0;
                    message.arg2 = 0;
                }
                mHandler.sendMessage(message);
            }
        }, map);
    }



}
