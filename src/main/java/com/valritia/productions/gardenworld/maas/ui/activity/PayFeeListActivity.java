/*
 * Shows one month of class fee records in a pull-to-refresh list, with three month labels that
 * step back or forward one month or open a year-month picker. updateTitle works out the middle,
 * previous and next months on the shared Calendar and stores them as "yyyy-MM" strings.
 * getRefreshHttpResponse and getOnLoadHttpResponse then read the middle month and call webservice
 * 2017 on a background thread. Replies come back as coded messages to MyHandler, which replaces or
 * extends the adapter's list and closes the loading dialog. A popup list under the mail icon
 * offers adding a fee or sending a fee reminder through webservice 2029.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.PayFeeActivityEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费页面
 *
 */
public class PayFeeListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Static, so the page counter is shared by every instance of this screen. A refresh sets it to
     * 1, and each successful load-more reply adds 1. So the Nth successful load-more after a
     * refresh asks for startpage N, while the refresh itself asks for 0.
     */
    private static int page = 1;// 下一页
    private XListView lvMain;
    private TextView tvTitle; // 标题
    private TextView tvYd; // 月-1
    private TextView tvTd; // 月
    private TextView tvTod; // 月+1
    private LinearLayout layLeft; // 左导航
    private RelativeLayout rlayCenter; // 中导航
    private LinearLayout layRight; // 右导航
    private ImageView mail_new;
    private MyHandler handler;
    /**
     * Shared by updateTitle and the date picker callback. Each updateTitle call first sets it from
     * a parsed month, so its earlier value does not matter, but it ends on the last month
     * computed.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * The "yyyy-MM" pattern both parses and formats the month strings here. The final values of
     * currentTd, currentYd and currentTod come from format, giving a year, a dash and a two-digit
     * month, which the substring(5) and substring(5, 7) calls rely on.
     */
    private // 日期格式化对象
            SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy-MM");
    private DateWindow datepicker;
    private CommonAdapter<PayFeeActivityEntity> adapter;
    private List<PayFeeActivityEntity> datas;
    private FlippingLoadingDialog mLoadingDialog;
    /**
     * Month shown in the middle label. Both request methods read their year and month from it, so
     * it must be set before either runs.
     */
    private String currentTd;
    /**
     * Month shown in the left label; the right arrow passes it to updateTitle with type 1.
     */
    private String currentYd;
    /**
     * Month shown in the right label; the left arrow passes it to updateTitle with type 0.
     */
    private String currentTod;
    private ListView listview;
    private List<String> liststr = new ArrayList<String>();
    /**
     * 0 while the popup action list is hidden, 1 while it is shown. Other actions hide the list
     * and set it back to 0, so the next tap on the mail icon opens it.
     */
    private int judge = 0;

    public PayFeeListActivity() {
        super(R.layout.activity_payfee);
    }

    /**
     * Finds the views. initEvents uses tvTitle, listview, mail_new and lvMain, so this must run
     * before it.
     */
    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
        mail_new = (ImageView) findViewById(R.id.mail_new);
        // All three month controls share this activity's onClick, which tells them apart by view
        // id.
        layLeft.setOnClickListener(this);
        rlayCenter.setOnClickListener(this);
        layRight.setOnClickListener(this);
        // ====下拉刷新和上拉加载共有
        lvMain = (XListView) findViewById(R.id.lvMain);
        // 设置下拉刷新和上拉加载的监听
        lvMain.setXListViewListener(this);
        // 启用上拉加载
        lvMain.setPullLoadEnable(true);
        // 启用下拉刷新
        lvMain.setPullRefreshEnable(true);
        // The popup action list starts hidden; mail_new toggles it.
        listview = (ListView) findViewById(R.id.listview);
        listview.setVisibility(View.GONE);
    }

    /**
     * Sets up the popup actions, the handler, the loading dialog and the fee adapter, then shows
     * the current month and starts the first refresh. The handler and dialog must exist before
     * getRefreshHttpResponse, which uses both.
     */
    @Override
    protected void initEvents() {
        tvTitle.setText("校园缴费");

        // Item order matters: onItemClick maps position 0 to adding a fee and position 1 to the
        // reminder.
        liststr.add("添加缴费");
        liststr.add("催促交费");
        listview.setAdapter(new ListAdapter(liststr));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        // 添加交费

                        Intent intent = new Intent(PayFeeListActivity.this,
                                PayFeeStudentActivity.class);
                        // Passed as the string "1", not as an int.
                        intent.putExtra("judge", "1");
                        startActivity(intent);

                        break;
                    case 1:

                        reminderNote();
                        break;
                    default:
                        break;
                }
                // Whatever was tapped, the popup closes and judge returns to 0.
                listview.setVisibility(View.GONE);
                judge = 0;
            }
        });
        // Built on this thread, so messages sent from the worker threads are handled here, where
        // the views can be touched.
        handler = new MyHandler(this);
        datas = new ArrayList<PayFeeActivityEntity>();
        mLoadingDialog = new FlippingLoadingDialog(PayFeeListActivity.this,
                "数据处理中.	.	.");

        mail_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle: the first tap shows the list and the next hides it.
                if (judge == 0) {
                    listview.setVisibility(View.VISIBLE);
                    judge = 1;
                } else {
                    listview.setVisibility(View.GONE);
                    judge = 0;
                }

            }
        });

        adapter = new CommonAdapter<PayFeeActivityEntity>(
                PayFeeListActivity.this, datas, R.layout.item_payfee) {

            @Override
            public void convert(ViewHolder holder, final PayFeeActivityEntity t) {
                // pf_amt is kept as a view so its color can be set along with its text.
                TextView view = holder.getView(R.id.pf_amt);
                holder.setText(R.id.pf_name, t.getPrepay().getChildName());
                holder.setText(R.id.pf_class, t.getPrepay().getGcName());
                holder.setText(R.id.pf_date, t.getPrepay().getCrdate());
                // An amount equal to 0 shows "未缴费" in greenyellow; any other amount shows the
                // value followed by "元" in black.
                if ((Float.valueOf(t.getPrepay().getPayAmt()) == null)
                        || (Float.valueOf(t.getPrepay().getPayAmt()) == 0f)) {
                    holder.setText(R.id.pf_amt, "未缴费");
                    view.setTextColor(getResources().getColor(R.color.greenyellow));
                } else {
                    holder.setText(R.id.pf_amt, t.getPrepay().getPayAmt() + "元");
                    view.setTextColor(getResources().getColor(R.color.black));
                }
                holder.setText(R.id.pf_text, t.getPrepay().getNote());
                LinearLayout ll = holder.getView(R.id.ll_pay);
                // Set on every bind. setOnClickListener replaces any earlier listener on the view,
                // so the tap acts on the entity t bound here.
                ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listview.setVisibility(View.GONE);
                        judge = 0;
                        // Only an unpaid entry (amount 0) opens PayFeeCompActivity, with the whole
                        // entity serialized under "datas"; a paid entry does nothing.
                        if ((Float.valueOf(t.getPrepay().getPayAmt()) == null)
                                || (Float
                                .valueOf(t.getPrepay().getPayAmt()) == 0f)) {

                            Intent intent = new Intent(PayFeeListActivity.this,
                                    PayFeeCompActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("datas", t);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            return;
                        }
                    }
                });
            }
        };
        lvMain.setAdapter(adapter);

        // Formats the current time as "yyyy-MM" and, with type 2, makes it the middle month. For
        // example "2024-05" gives left "04", middle "2024-05" and right "06".
        try {
            // 初始化默认月份
            updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        getRefreshHttpResponse();
    }

    /**
     * Handles the three month controls. Each click hides the popup and replaces datas with an
     * empty list before changing month; the adapter itself is updated only when the refresh reply
     * arrives. Any exception shows a toast and closes this activity through AppManager.
     */
    @Override
    public void onClick(View v) {
        listview.setVisibility(View.GONE);
        datas = new ArrayList<PayFeeActivityEntity>();
        judge = 0;
        try {
            int id = v.getId();
            // 前一个月
            if (id == R.id.layLeft) {
                updateTitle(currentTod, 0);
                getRefreshHttpResponse();
            }
            // 弹出控件
            else if (id == R.id.rlayCenter) {

                // 自定义年月控件
                datepicker = new DateWindow(PayFeeListActivity.this,
                        new IPickDate() {

                            @Override
                            public void onPickDate(int year, int month,
                                                   int day) {
                                try {
                                    // The month is joined without padding, for example "2024-5".
                                    // updateTitle's type 2 parses and reformats it to "2024-05". A
                                    // ParseException skips the calendar update and the refresh.
                                    String date = year + "-" + month;
                                    updateTitle(date, 2);
                                    // Resets c to the picked month, since updateTitle left it on
                                    // the following month.
                                    c.setTime(dateFormat02.parse(date));
                                    getRefreshHttpResponse();
                                } catch (ParseException e) {

                                }
                            }

                            @Override
                            public void onCancelPickDate() {

                            }
                        });
                datepicker
                        .showAtLocation(
                                (View) PayFeeListActivity.this.findViewById(R.id.monthAttendanceTeacher),
                                Gravity.CENTER, 0, 0);
            }
            // 后一个月
            else if (id == R.id.layRight) {
                // Next month: passing the left month with type 1 steps every label forward by one.
                // For example 2024-04 | 2024-05 | 2024-06 becomes 2024-05 | 2024-06 | 2024-07.
                updateTitle(currentYd, 1);
                getRefreshHttpResponse();
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonTools.showShortToast(PayFeeListActivity.this,
                    R.string.failedtogetdata);
            AppManager.getInstance().killActivity(PayFeeListActivity.this);
        }

    }

    /**
     * Pull-down: restarts paging for the middle month and closes the popup.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getRefreshHttpResponse();
        listview.setVisibility(View.GONE);
        judge = 0;
    }

    /**
     * Pull-up: asks for the next page of the same month. page is not advanced here but in
     * MyHandler when the reply arrives.
     */
    @Override
    public void onLoadMore() {
        getOnLoadHttpResponse();
        listview.setVisibility(View.GONE);
        judge = 0;
    }

    /**
     * 标题更新
     *
     * @param mbTitle 标题
     * @param type    0=前,1=后,2=当前(初始化)
     * @throws ParseException
     */
    public void updateTitle(String mbTitle, int type) throws ParseException {
        // Types 0 and 1 take a neighbouring label's month and walk c three steps, rewriting all
        // three strings; type 2 takes the middle month directly. The side labels show only the
        // two-digit month (from index 5), while the middle label shows the whole "yyyy-MM". Any
        // other type changes nothing.
        switch (type) {
            case 0:// 向前时的滑动逻辑
                c.setTime(dateFormat02.parse(mbTitle));
                c.add(Calendar.MONTH, -1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));

                c.add(Calendar.MONTH, -1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));

                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:// 向后滑的逻辑
                c.setTime(dateFormat02.parse(mbTitle));
                c.add(Calendar.MONTH, 1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));

                c.add(Calendar.MONTH, 1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));

                c.add(Calendar.MONTH, 1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:
                // currentTd is assigned and then reparsed and reformatted, which normalizes it;
                // for example "2024-5" becomes "2024-05".
                currentTd = mbTitle;
                c.setTime(dateFormat02.parse(currentTd));
                currentTd = dateFormat02.format(c.getTime());
                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                // Adding 2 moves from the previous month past the middle one to the next. Calendar
                // rolls the year over, so a middle month of 2024-12 gives 2024-11 and 2025-01.
                c.add(Calendar.MONTH, 2);
                currentTod = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
        }
    }

    /**
     * Refreshes on every start, so coming back from PayFeeCompActivity or PayFeeStudentActivity
     * reloads the month's list; the popup is closed too.
     */
    @Override
    protected void onStart() {
        listview.setVisibility(View.GONE);
        judge = 0;
        getRefreshHttpResponse();
        super.onStart();

    }

    /**
     * 刷新方法
     */
    public void getRefreshHttpResponse() {
        // Resets paging so the next load-more starts after this first page.
        page = 1;
        // MyHandler dismisses the dialog for either outcome, codes 1 and 3.
        mLoadingDialog.show();
        new Thread() {
            WebserviceResponse response = null;
            // These field initializers run on the calling thread when the Thread object is built,
            // so they read currentTd at request time, and updateTitle must already have set it. A
            // null or short value throws here, outside the try in run(). Example: currentTd
            // "2024-05" gives year 2024 and mo 5, the month in the middle view.
            int year = Integer.parseInt(currentTd.substring(0, 4));// 年份
            int mo = Integer.parseInt(currentTd.substring(5, 7));// 月份
            String strData = null;

            @Override
            public void run() {

                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Pads one-digit months: 2024 and 5 give "2024-05-01", and 2024 and 11 give
                    // "2024-11-01".
                    if (mo >= 10) {
                        map.put("bgdate", year + "-" + mo + "-01");
                    } else {
                        map.put("bgdate", year + "-0" + mo + "-01");
                    }
                    map.put("enddate", DateFormatUtil.getLastDayOfMonth(year,
                            mo));
                    map.put("gcid", baseApplication.getGradeClass().getGcId()); // 班级ID
                    // Ten records per page; load-more uses the same size.
                    map.put("count", 10);
                    map.put("startpage", 0);
                    map.put("tag", "0,1");
                    // Runs on this worker thread. Any exception here, including a failure from a
                    // null response, is reported as code 3.
                    response = Webservice.request("2017", map);
                    strData = response.getConcreteOtherDataObject();

                    // Result codes for MyHandler: 1 is refresh data, 3 is refresh failure. Load
                    // more uses 2 and 4, and the fee reminder 5.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = strData;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * 加载更多方法
     */
    public void getOnLoadHttpResponse() {
        // Unlike refresh, page is left as it is. The month is read from currentTd when this thread
        // object is built, in the same way as in the refresh.
        mLoadingDialog.show();
        new Thread() {
            WebserviceResponse response = null;
            int year = Integer.parseInt(currentTd.substring(0, 4));// 年份
            int mo = Integer.parseInt(currentTd.substring(5, 7));// 月份
            String strData = null;

            @Override
            public void run() {

                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (mo >= 10) {
                        map.put("bgdate", year + "-" + mo + "-01");
                    } else {
                        map.put("bgdate", year + "-0" + mo + "-01");
                    }
                    map.put("enddate", DateFormatUtil.getLastDayOfMonth(year,
                            mo));
                    map.put("gcid", baseApplication.getGradeClass().getGcId()); // 班级ID
                    map.put("count", 10);
                    // page starts at 1 and goes up only when a load-more reply arrives (code 2).
                    // Every refresh resets it.
                    map.put("startpage", page);
                    response = Webservice.request("2017", map);
                    strData = response.getConcreteOtherDataObject();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = strData;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    // ==============自定义Handler方法=============
    private class MyHandler extends Handler {
        /**
         * Checked at the top of handleMessage; once the activity has been collected, messages are
         * dropped.
         */
        WeakReference<PayFeeListActivity> activityReference;

        public MyHandler(PayFeeListActivity activity) {
            this.activityReference = new WeakReference<PayFeeListActivity>(
                    activity);
        }

        /**
         * Runs on the thread that built the handler. Every branch closes the loading dialog, and
         * codes 1 to 4 also stop the matching pull indicator.
         */
        @Override
        public void handleMessage(Message msg) {
            final PayFeeListActivity theActivity = activityReference.get();
            if (theActivity == null)
                return;
            // 刷新
            if (msg.what == 1) {
                // A refresh replaces the whole list. An empty reply leaves it empty; otherwise the
                // JSON array is parsed into entities.
                datas = new ArrayList<PayFeeActivityEntity>();
                lvMain.stopRefresh();
                mLoadingDialog.dismiss();
                // 判断StrData是不是空字符串
                if (StringUtils.isEmpty((String) msg.obj)) {

                } else {
                    // 用JSON将response中的数据加入到集合中
                    List<PayFeeActivityEntity> entities = JSONArray
                            .parseArray((String) msg.obj,
                                    PayFeeActivityEntity.class);
                    datas = entities;
                }
                adapter.initDatas(datas);
            }
            // 加载更多
            else if (msg.what == 2) {
                lvMain.stopLoadMore();
                mLoadingDialog.dismiss();
                // Advanced before the reply is checked, so an empty page still moves the counter
                // on.
                page++;
                if (StringUtils.isEmpty((String) msg.obj)) {

                } else {
                    List<PayFeeActivityEntity> entities = JSONArray
                            .parseArray((String) msg.obj,
                                    PayFeeActivityEntity.class);
                    // Appended to what is shown; the datas field is not updated here.
                    adapter.addDatas(entities);
                }
            }
            // 刷新异常
            else if (msg.what == 3) {
                // A failed refresh clears the list rather than keeping the rows shown before.
                datas = new ArrayList<PayFeeActivityEntity>();
                lvMain.stopRefresh();
                mLoadingDialog.dismiss();
                adapter.initDatas(datas);
            }
            // 加载更多异常
            else if (msg.what == 4) {
                // A failed load-more keeps the rows already shown and leaves page unchanged, so
                // the next pull-up asks for the same page.
                lvMain.stopLoadMore();
                mLoadingDialog.dismiss();
            }
            // 催费结果，arg1 是提示文字
            else if (msg.what == 5) {
                mLoadingDialog.dismiss();
                CommonTools.showShortToast(theActivity, msg.arg1);
            }
        }
    }

    public void onBackBtn(View view) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Removes messages already queued from worker threads before the activity is torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Sends a fee reminder for the current class through webservice 2029 on a worker thread. It
     * uses the application's user id, the user name and a fixed subject. A reply of "1" counts as
     * success; any other reply or an exception shows a failure or retry message through code 5.
     */
    public void reminderNote() {
        mLoadingDialog.show();
        new Thread() {
            WebserviceResponse response = null;
            String strData = null;

            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("gcid", baseApplication.getGradeClass().getGcId());// 班级id
                    map.put("sender_addr", baseApplication.getUserId_2());// 发件人
                    map.put("subject", "催费通知");// 邮件主题
                    map.put("sender", baseApplication.getUserName());// 联系人名字
                    response = Webservice.request("2029", map);
                    strData = response.getConcreteOtherDataObject();
                    // Written as "1".equals so that a null strData counts as failure instead of
                    // throwing.
                    if ("1".equals(strData)) {
                        handler.sendMessage(handler.obtainMessage(5, R.string.submitsuccess, 0));
                    } else {
                        handler.sendMessage(handler.obtainMessage(5, R.string.submitfailed, 0));
                    }
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(5, R.string.pleasetryagain, 0));
                }
            }
        }.start();
    }

    /**
     * Adapter for the popup action list. Rows use item_payfeelistview with a cached holder, so a
     * recycled row skips findViewById.
     */
    public class ListAdapter extends BaseAdapter {
        private List<String> lists;
        public ListAdapter(List<String> lists) {
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position, not the string; onItemClick works from the position alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PayFeeListActivity.this)
                        .inflate(R.layout.item_payfeelistview, null);
                holder = new Holder();
                holder.tv = (TextView) convertView.findViewById(R.id.tvcontent);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tv.setText("" + lists.get(position));
            return convertView;
        }

        class Holder {
            TextView tv;
        }



    }

}
