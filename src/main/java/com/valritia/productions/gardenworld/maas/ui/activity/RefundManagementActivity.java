/*
 * Shows one month of refund records for the current grade class, fetched from web service request
 * "2017" ten rows at a time into a pull-to-refresh XListView. Month navigation keeps three yyyy-MM
 * strings (currentYd, currentTd, currentTod) and the shared Calendar in step through updateTitle.
 * currentTd is the month every query uses. Each request runs on its own Thread and posts a Message
 * to MyHandler, which updates the adapter: codes 1 and 3 for a refresh, 2 and 4 for a page load. A
 * small popup ListView offers adding a payment or sending a fee reminder through request "2029".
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
 * 校园退费
 */
public class RefundManagementActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Created in initEvents for this screen; it must exist before any request method calls
     * show().
     */
    private FlippingLoadingDialog mLoadingDialog;
    private TextView tvTitle;
    private TextView tvYd;
    private TextView tvTd;
    private TextView tvTod;
    private ImageView mail_new;
    private LinearLayout layRight;
    private LinearLayout layLeft;
    private RelativeLayout rlayCenter;
    private DateWindow datepicker;
    private MyHandler handler;
    /**
     * Shared by updateTitle and the date picker callback. updateTitle leaves it moved away from
     * the month it parsed, so each caller sets it from a parsed string before adding months.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * Every month string uses this yyyy-MM pattern, so the query threads can take the year from
     * substring(0, 4) and the month from substring(5, 7) of currentTd.
     */
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy-MM");
    private XListView lvMain;
    private CommonAdapter<PayFeeActivityEntity> adapter;
    private List<PayFeeActivityEntity> datas;
    /**
     * Next startpage for a load-more request. It is static, so it is shared by every instance of
     * this activity. A refresh resets it to 1, and only a successful load-more reply advances it.
     */
    private static int page = 1;

    /**
     * Popup menu of two actions. It starts hidden and is hidden again after a menu tap, a row tap,
     * a month change, a refresh or a page load.
     */
    private ListView listview;
    private List<String> liststr = new ArrayList<String>();
    /**
     * Months shown by tvTod, tvTd and tvYd. layLeft passes currentTod and layRight passes
     * currentYd to updateTitle to shift the window one month.
     */
    private String currentTod;
    private String currentTd;
    private String currentYd;
    private int judge = 0;

    public RefundManagementActivity() {
        super(R.layout.activity_payfee);
    }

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
        layLeft.setOnClickListener(this);
        rlayCenter.setOnClickListener(this);
        layRight.setOnClickListener(this);
        lvMain = (XListView) findViewById(R.id.lvMain);
        lvMain.setXListViewListener(this);
        // Pull down calls onRefresh and pull up calls onLoadMore.
        lvMain.setPullLoadEnable(true);
        lvMain.setPullRefreshEnable(true);
        listview = (ListView) findViewById(R.id.listview);
        listview.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("校园退费");
        liststr.add("添加缴费");
        liststr.add("催促交费");
        listview.setAdapter(new ListAdapter(liststr));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions match the order the items were added to liststr above, so reordering
                // that list changes which action a row runs.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(RefundManagementActivity.this, PayFeeStudentActivity.class);
                        intent.putExtra("judge", "1");
                        startActivity(intent);
                        break;
                    case 1:
                        reminderNote();
                        break;
                }
                listview.setVisibility(View.GONE);
                judge = 0;
            }
        });

        // Must exist before any request thread finishes, since each thread posts its result here.
        handler = new MyHandler(this);
        datas = new ArrayList<PayFeeActivityEntity>();
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");

         /*
        点击添加学生
         */
        mail_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RefundManagementActivity.this, PayFeeStudentActivity.class);
                intent.putExtra("judge", "2");
                // Started for a result with request code 100 and judge "2", unlike the popup's
                // plain start with judge "1".
                startActivityForResult(intent, 100);
            }
        });
        adapter = new CommonAdapter<PayFeeActivityEntity>(RefundManagementActivity.this, datas, R.layout.item_payfee) {

            @Override
            public void convert(ViewHolder holder, final PayFeeActivityEntity t) {
                TextView view = (TextView) holder.getView(R.id.pf_amt);
                holder.setText(R.id.pf_name, t.getPrepay().getChildName());
                holder.setText(R.id.pf_class, t.getPrepay().getGcName());
                holder.setText(R.id.pf_date, t.getPrepay().getCrdate());

                // An amount of zero marks the record as not yet refunded and shows "未退费" in
                // green-yellow. Any other amount is shown followed by 元 in black.
                if (Float.valueOf(t.getPrepay().getPayAmt()) == null || Float.valueOf(t.getPrepay().getPayAmt()) == 0) {
                    holder.setText(R.id.pf_amt, "未退费");
                    view.setTextColor(getResources().getColor(R.color.greenyellow));
                } else {
                    holder.setText(R.id.pf_amt, t.getPrepay().getPayAmt() + "元");
                    view.setTextColor(getResources().getColor(R.color.black));
                }
                holder.setText(R.id.pf_text, t.getPrepay().getNote());

                ((LinearLayout) holder.getView(R.id.ll_pay)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listview.setVisibility(View.GONE);
                        judge = 0;
                        // Only unrefunded rows (amount zero) open PayFeeCompActivity, passing the
                        // whole entity as the serializable extra "datas". Tapping a refunded row
                        // only hides the popup.
                        if (Float.valueOf(t.getPrepay().getPayAmt()) == null || Float.valueOf(t.getPrepay().getPayAmt()) == 0) {
                            Intent intent = new Intent(RefundManagementActivity.this, PayFeeCompActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("datas", t);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });


            }
        };


        lvMain.setAdapter(adapter);
        try {
            // Centres the window on the current month M, with M-1 and M+1 beside it, before the
            // first query reads currentTd.
            updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //首先加载数据
        getRefreshHttpResponse();
    }


    @Override
    public void onClick(View v) {
        listview.setVisibility(View.GONE);
        datas = new ArrayList<PayFeeActivityEntity>();
        judge = 0;
        // Any exception in this block, such as a month string that does not parse, shows a toast
        // and closes the activity.
        try {
            int id = v.getId();
            if (id == R.id.layLeft) {
                // Shifts back one month. Starting from currentTod M+1, case 0 gives Tod M, Td M-1
                // and Yd M-2, and the refresh then queries M-1.
                updateTitle(this.currentTod, 0);
                getRefreshHttpResponse();
            } else if (id == R.id.rlayCenter) {
                datepicker = new DateWindow(this, new IPickDate() {
                    @Override
                    public void onPickDate(int year, int month, int day) {
                        try {
                            // The month is joined without padding. updateTitle's case 2 reformats
                            // it through dateFormat02, so currentTd still has the two-digit month
                            // the query threads cut out.
                            String time = year + "-" + month;
                            updateTitle(time, 2);
                            // Resets c to the picked month, because case 2 leaves it one month
                            // later.
                            c.setTime(dateFormat02.parse(time));
                            getRefreshHttpResponse();
                        } catch (ParseException e) {
                        }
                    }

                    @Override
                    public void onCancelPickDate() {
                    }
                });
                datepicker.showAtLocation((View) findViewById(R.id.monthAttendanceTeacher), Gravity.CENTER, 0, 0);
            } else if (id == R.id.layRight) {
                // Shifts forward one month. Starting from currentYd M-1, case 1 gives Yd M, Td M+1
                // and Tod M+2, so the refresh queries M+1.
                updateTitle(this.currentYd, 1);
                getRefreshHttpResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonTools.showShortToast(this, R.string.failedtogetdata);
            AppManager.getInstance().killActivity(this);
        }

    }

    @Override
    public void onRefresh() {
        page = 1;
        getRefreshHttpResponse();
        listview.setVisibility(View.GONE);
        judge = 0;
    }

    @Override
    public void onLoadMore() {
        // Does not change page. The reply handler advances it only on success, so a page that
        // failed is requested again next time.
        getOnLoadHttpResponse();
        listview.setVisibility(View.GONE);
        judge = 0;
    }

    /**
     * 根据flag来 来更新
     * flag=0==往前移动月份
     * flag=1==往后移动月份
     * flag=2==设置为指定日期
     */
    public void updateTitle(String datatime, int flag) throws ParseException {
        // Cases 0 and 1 walk c one month at a time from the given month, filling the three labels
        // in the direction of travel. Case 2 centres the window on the given month, moving c back
        // one month and then forward two to get its neighbours.
        switch (flag) {
            case 0:
                c.setTime(dateFormat02.parse(datatime));
                c.add(Calendar.MONTH, -1);
                currentTod = dateFormat02.format(c.getTime());
                // Side labels show only the MM part (from index 5). tvTd shows the full yyyy-MM
                // text.
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                c.add(Calendar.MONTH, -1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:
                c.setTime(dateFormat02.parse(datatime));
                c.add(Calendar.MONTH, +1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                c.add(Calendar.MONTH, +1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.MONTH, +1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:
                currentTd = datatime;
                c.setTime(dateFormat02.parse(currentTd));
                // Formatting the parsed date turns input such as an unpadded month into yyyy-MM.
                // The query threads rely on this when they read substring(5, 7).
                currentTd = dateFormat02.format(c.getTime());
                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                c.add(Calendar.MONTH, 2);
                currentTod = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
        }
    }

    @Override
    protected void onStart() {
        // Refreshes each time the activity becomes visible, so returning from
        // PayFeeStudentActivity or PayFeeCompActivity reloads the current month.
        listview.setVisibility(View.GONE);
        judge = 0;
        getRefreshHttpResponse();
        super.onStart();
    }

    public void getRefreshHttpResponse() {
        // Set to 1 because this request fetches startpage 0, so the next load-more asks for
        // startpage 1.
        page = 1;
        mLoadingDialog.show();
        new Thread() {
            // These field initialisers run on the calling thread when the Thread object is
            // created. year and mo are therefore taken from currentTd before run() starts, and a
            // later month change does not alter a request already under way.
            WebserviceResponse response = null;
            // 查询当前显示的月份
            int year = Integer.parseInt(currentTd.substring(0, 4));
            int mo = Integer.parseInt(currentTd.substring(5, 7));
            String strData = null;

            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Zero-pads single-digit months: mo 3 gives "<year>-03-01" and mo 11 gives
                    // "<year>-11-01". enddate is that month's last day from DateFormatUtil.
                    if (mo >= 10) {
                        params.put("bgdate", year + "-" + mo + "-01");
                    } else {
                        params.put("bgdate", year + "-0" + mo + "-01");
                    }
                    params.put("enddate", DateFormatUtil.getLastDayOfMonth(year, mo));
                    params.put("gcid", baseApplication.getGradeClass().getGcId());
                    // Asks for ten rows starting at page 0. The tag of -1 is sent only by this
                    // refresh request, not by load-more.
                    params.put("count", 10);
                    params.put("startpage", 0);
                    params.put("tag", -1);
                    response = Webservice.request("2017", params);

                    // Only the reply's data string is passed on. An exception anywhere above,
                    // including a null response, becomes message 3 carrying the exception text.
                    strData = response.getConcreteOtherDataObject();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = strData;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }
        }.start();

    }

    public void getOnLoadHttpResponse() {
        mLoadingDialog.show();
        new Thread() {
            WebserviceResponse response = null;
            // 查询当前显示的月份
            int year = Integer.parseInt(currentTd.substring(0, 4));
            int mo = Integer.parseInt(currentTd.substring(5, 7));
            String strData = null;

            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    if (mo >= 10) {
                        params.put("bgdate", year + "-" + mo + "-01");
                    } else {
                        params.put("bgdate", year + "-0" + mo + "-01");
                    }

                    params.put("enddate", DateFormatUtil.getLastDayOfMonth(year, mo));
                    params.put("gcid", baseApplication.getGradeClass().getGcId());
                    params.put("count", 10);
                    // Uses the current page. Success posts code 2, after which the handler
                    // advances page. Failure posts code 4 and leaves page unchanged.
                    params.put("startpage", page);
                    response = Webservice.request("2017", params);
                    strData = response.getConcreteOtherDataObject();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = strData;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }
        }.start();

    }

    /**
     * Bound to the looper of the thread that runs initEvents, so handleMessage can update views.
     * It holds the activity only weakly and drops messages once the activity is gone.
     */
    private class MyHandler extends Handler {

        WeakReference<RefundManagementActivity> activityReference;

        public MyHandler(RefundManagementActivity activity) {
            activityReference = new WeakReference<RefundManagementActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RefundManagementActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            List<PayFeeActivityEntity> results;
            if (msg.what == 1) {
                // A null or empty refresh reply clears datas and the adapter's current rows.
                datas = new ArrayList<PayFeeActivityEntity>();
                // Refresh reply: ends the pull-down animation and hides the dialog, then replaces
                // the adapter's rows with the parsed list.
                lvMain.stopRefresh();
                mLoadingDialog.dismiss();
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    results = JSONArray.parseArray((String) msg.obj, PayFeeActivityEntity.class);
                    datas = results;
                }
                adapter.initDatas(datas);
            } else if (msg.what == 2) {
                lvMain.stopLoadMore();
                mLoadingDialog.dismiss();
                // Advanced even when the reply is empty, so an empty page is not requested again.
                page++;
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    results = JSONArray.parseArray((String) msg.obj, PayFeeActivityEntity.class);
                    adapter.addDatas(results);
                }
            } else if (msg.what == 3) {
                // A failed refresh empties the list rather than leaving the previous month's rows
                // on screen.
                datas = new ArrayList<PayFeeActivityEntity>();
                lvMain.stopRefresh();
                mLoadingDialog.dismiss();
                adapter.initDatas(datas);
            } else if (msg.what == 4) {
                // A failed load-more keeps the rows and page as they are.
                lvMain.stopLoadMore();
                mLoadingDialog.dismiss();
            }
        }

    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops queued result messages so none reach handleMessage after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends a fee reminder for the current grade class through request "2029", with the user's
     * name and id as sender. A reply of "1" shows the success toast; any other reply shows the
     * failure toast, and an exception shows the try-again toast.
     */
    public void reminderNote() {
        mLoadingDialog.show();
        new Thread() {
            WebserviceResponse response = null;
            String strData = null;

            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("gcid", baseApplication.getGradeClass().getGcId());
                    params.put("sender_addr", baseApplication.getUserId_2());
                    params.put("subject", "催费通知");
                    params.put("sender", baseApplication.getUserName());
                    response = Webservice.request("2029", params);
                    strData = response.getConcreteOtherDataObject();
                    if ("1".equals(strData)) {
                        mLoadingDialog.dismiss();
                        CommonTools.showShortToast(RefundManagementActivity.this, R.string.submitsuccess);
                    } else {
                        mLoadingDialog.dismiss();
                        CommonTools.showShortToast(RefundManagementActivity.this, R.string.submitfailed);
                    }

                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    //发送失败
                    CommonTools.showShortToast(RefundManagementActivity.this, R.string.pleasetryagain);
                }
            }
        }.start();
    }

    /**
     * listView适配器
     */
    public class ListAdapter extends BaseAdapter {

        private List<String> lists;

        public ListAdapter(List<String> lists) {
            super();
            this.lists = lists;
        }

        @Override
        public int getCount() {
            // One row per string in lists. getItem and getItemId both return the position rather
            // than the string.
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=null;
            // Inflates item_payfeelistview once per row view and caches its TextView in a Holder
            // tag, so recycled views skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(RefundManagementActivity.this).inflate(R.layout.item_payfeelistview, null);
                holder =new Holder();
                holder.tv = (TextView) convertView.findViewById(R.id.tvcontent);
                convertView.setTag(holder);
            }else {
                holder =(Holder) convertView.getTag();
            }
            // 设置数据
            holder.tv.setText("" + lists.get(position));
            return convertView;
        }

        class Holder {
            TextView tv;
        }
    }
}
