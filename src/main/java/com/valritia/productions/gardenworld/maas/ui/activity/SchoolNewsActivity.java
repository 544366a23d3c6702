/*
 * Shows a pull-to-refresh list of campus news and a popup for adding posts. Refresh and load-more
 * each run a Webservice query on a new thread. Each posts its result to mHandler as a Message
 * whose arg1 code picks the reaction: 1 replaces the list, 3 appends a page and 2 reports failure.
 * Codes 4 and 5, which this class never sends, remove an item or reload after publishing.
 * pageCount is shared by the loaders and the handler and holds the next page to request.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.SchoolNewsEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.SchoolNewsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.NewsPopWindows;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>Title: 校园新闻</p>
 */
public class SchoolNewsActivity extends BaseActivity implements XListView.IXListViewListener {


    private XListView listView;
    private List<SchoolNewsEntity> datas = new ArrayList<SchoolNewsEntity>();
    private SchoolNewsAdapter adapter;
    private TextView tvTitle;
    /**
     * Next page for load-more. A refresh always fetches page 1, so the count starts at 2 and a
     * refresh resets it to 2; each appended page raises it by one.
     */
    private int pageCount = 2;
    private NewsPopWindows windows;
    private LinearLayout layNewmail;

    public SchoolNewsActivity() {
        super(R.layout.activity_payprint);
    }

    @Override
    protected void initViews() {
        listView = (XListView) findViewById(R.id.listView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);

    }

    @Override
    protected void initEvents() {
        tvTitle.setText(R.string.campusnews);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The adapter is handed mHandler, the only route shown by which codes 4 and 5 can reach
        // handleMessage, since this class never sends them.
        adapter = new SchoolNewsAdapter(this, datas, R.layout.item_schoolnews,mHandler);
        listView.setAdapter(adapter);

        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, and its listener dismisses whatever the
                // windows field holds, which is the popup just shown.
                windows = new NewsPopWindows(SchoolNewsActivity.this);
                windows.setOnClickListener(new NewsPopWindows.NewsPopWindowss() {

                    @Override
                    public void ClickbBtn_livevideo() {
                        Intent intent = new Intent(SchoolNewsActivity.this, NewsAddRecordActivity.class);
                        // Both add options use request code 2; when the opened page closes,
                        // onResume fetches page 1 again.
                        startActivityForResult(intent, 2);
                        windows.dismiss();
                    }

                    @Override
                    public void ClickBtn_video() {
                        Intent intent = new Intent(SchoolNewsActivity.this, NewsAddCircleInfoActivity.class);
                        startActivityForResult(intent, 2);
                        windows.dismiss();
                    }

                    @Override
                    public void ClickBtn_cancel() {
                        windows.dismiss();
                    }
                });
                //显示窗口
                windows.showAtLocation((View) SchoolNewsActivity.this.findViewById(R.id.layAddNews),
                        Gravity.BOTTOM  , 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground, including the first start, fetches page 1 from the
        // server.
        refreshNewsList();
    }

    /**
     * Created along with the activity, so handleMessage runs on that thread; the worker threads
     * only send messages and never touch the adapter or list view themselves.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (!StringUtils.isEmpty((String) msg.obj)) {
                        // On a refresh result the whole list is replaced and pageCount goes back
                        // to 2, so the next load-more asks for page 2.
                        List<SchoolNewsEntity> infos = JSONArray.parseArray((String) msg.obj, SchoolNewsEntity.class);
                        adapter.initDatas(infos);
                        pageCount = 2;
                        listView.stopRefresh();
                    }
                    break;
                case 2:
                    // Both loaders report failure with this one code, so the refresh indicator and
                    // the load-more indicator are both stopped.
                    CommonTools.showLongToast(SchoolNewsActivity.this, "请求失败");
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                case 3:
                    // arg2 is the page that was requested; a result for a page other than the
                    // current next page is out of date and is not appended.
                    if (msg.arg2 != pageCount) {
                        // Example: a load-more for page 3 starts with pageCount 3, then a refresh
                        // finishes and sets pageCount to 2. The page-3 result arrives with arg2 3,
                        // no longer matches, and is dropped instead of being appended after page
                        // 1.
                        listView.stopLoadMore();
                        break;
                    }
                    if (!StringUtils.isEmpty((String) msg.obj)) {
                        List<SchoolNewsEntity> infos = JSONArray.parseArray((String) msg.obj, SchoolNewsEntity.class);
                        adapter.addDatas(infos);
                        // Only a non-empty page advances pageCount; otherwise the next load-more
                        // requests the same page again.
                        pageCount = pageCount + 1;
                        listView.stopLoadMore();
                    }
                    break;
                case 4:
                    CommonTools.showLongToast(SchoolNewsActivity.this, "删除成功");
                    // msg.obj carries an Integer that adapter.remove uses to choose the entry.
                    adapter.remove((Integer) msg.obj);
                    break;
                case 5:
                    CommonTools.showLongToast(SchoolNewsActivity.this, "发布成功");
                    // After a publish, page 1 is fetched again, and on success that also resets
                    // pageCount.
                    refreshNewsList();
                    break;
            }
        }
    };

    public void refreshNewsList() {

        // Queries NewsTitle rows with state 1, sorted by crdate descending, always page 1. The
        // JSON text of the page content is sent back as code 1, and any exception as code 2.
        new Thread() {
            public void run() {
                super.run();
                SqlSorts sqlSorts = new SqlSorts();
                sqlSorts.addDesc("crdate");
                SqlConds sqlConds = new SqlConds();
                sqlConds.add("state", "1");
                try {
                    BindList bindList = Webservice.RetrieveQueryData("NewsTitle", null, 1, 5, sqlConds, sqlSorts).PAGE_CONTENT;
                    Message msg = new Message();
                    msg.obj = bindList.toJsonString();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    public void loadMoreNewsList() {
        // The page is copied before the thread starts, so the request and the arg2 sent back name
        // the same page even if pageCount changes meanwhile.
        final int page = pageCount;
        new Thread() {
            public void run() {
                super.run();
                SqlSorts sqlSorts = new SqlSorts();
                sqlSorts.addDesc("crdate");
                SqlConds sqlConds = new SqlConds();
                sqlConds.add("state", "1");
                try {
                    // Same query as the refresh, but at page pageCount as read when the request began.
                    BindList bindList = Webservice.RetrieveQueryData("NewsTitle", null, page, 5, sqlConds, sqlSorts).PAGE_CONTENT;
                    Message msg = new Message();
                    msg.obj = bindList.toJsonString();
                    msg.arg1 = 3;
                    msg.arg2 = page;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }

            }
        }.start();
    }


    @Override
    public void onRefresh() {
        refreshNewsList();
    }

    @Override
    public void onLoadMore() {
        loadMoreNewsList();
    }

    public void onBackBtn(View view) {
        finish();
    }
}
