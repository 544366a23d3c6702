/*
 * Lists the current user's rows from the "personnel_work" table where type is "2", newest crdate
 * first, ten per page, in a pull-to-refresh XListView. refreshEntries and loadMoreEntries each run
 * the query on a new thread through Webservice.RetrieveBindList and post the JSON text to handler.
 * handler parses the text on the main thread and either replaces or appends the adapter data.
 * pageCount, shared by the handler and loadMoreEntries, holds the next page to request. Because
 * refreshEntries runs from onStart, the list reloads from page 1 whenever the screen becomes
 * visible again, for example after WorkEntryActivity closes.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.WorkManagementEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;

public class EntryQueryActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Initial empty data handed to the adapter. Later results go through adapter.initDatas and
     * adapter.addDatas.
     */
    private List<WorkManagementEntity> list = new ArrayList<WorkManagementEntity>();
    private CommonAdapter<WorkManagementEntity> adapter;
    private XListView entry_list;
    /**
     * Created on the main thread, so handleMessage runs there even though the messages are sent
     * from worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 means page 1 arrived, 2 means a further page arrived, 3 means an
            // error with the exception message as text.
            if (msg.what == 1) {
                // After page 1 arrives, the next load-more must ask for page 2. For example, after
                // two load-mores pageCount is 4, and a refresh sets it back to 2.
                pageCount = 2;
                entry_list.stopRefresh();
                List<WorkManagementEntity> list1 = JSONArray.parseArray((String) msg.obj, WorkManagementEntity.class);
                adapter.initDatas(list1);
            } else if (msg.what == 2) {
                // Incremented only once a page has actually arrived. A failed load-more therefore
                // leaves pageCount unchanged, and the same page is requested next time.
                pageCount++;
                entry_list.stopLoadMore();
                List<WorkManagementEntity> list1 = JSONArray.parseArray((String) msg.obj, WorkManagementEntity.class);
                adapter.addDatas(list1);
            } else if (msg.what == 3) {
                entry_list.stopRefresh();
                entry_list.stopLoadMore();
                // Both indicators are stopped because the failure may come from either kind of
                // request.
                CommonTools.showLongToast(EntryQueryActivity.this, (String) msg.obj);
            }
        }
    };

    public EntryQueryActivity() {
        super(R.layout.activity_entryquery);
    }

    @Override
    protected void initViews() {
        entry_list = (XListView) findViewById(R.id.entry_list);
        entry_list.setXListViewListener(this);
        entry_list.setPullLoadEnable(true);
        entry_list.setPullRefreshEnable(true);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.applicationquery));
        LinearLayout layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntryQueryActivity.this, WorkEntryActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initEvents() {
        adapter = new CommonAdapter<WorkManagementEntity>(this, list, R.layout.item_entryquery) {

            @Override
            public void convert(ViewHolder holder, final WorkManagementEntity t) {
                holder.setText(R.id.log_title, t.getName());
                holder.setText(R.id.log_date, t.getCrdate());
                TextView log_state = (TextView) holder.getView(R.id.log_state);
                // State "0" shows pending in orange, "1" shows adopt in black, and "-1" shows
                // return in red. Any other value leaves log_state as it is.
                if (t.getState().equals("0")) {
                    log_state.setTextColor(getResources().getColor(R.color.orange));
                    holder.setText(R.id.log_state, StringUtils.getText(EntryQueryActivity.this, R.string.pending));
                } else if (t.getState().equals("1")) {
                    log_state.setTextColor(getResources().getColor(R.color.black));
                    holder.setText(R.id.log_state, StringUtils.getText(EntryQueryActivity.this, R.string.adopt));
                } else if (t.getState().equals("-1")) {
                    log_state.setTextColor(getResources().getColor(R.color.red));
                    holder.setText(R.id.log_state, StringUtils.getText(EntryQueryActivity.this, R.string.returnn));
                }

                RelativeLayout row = (RelativeLayout) holder.getView(R.id.ddddddddd);
                // A tap opens DiaryActivity with the entry's name, this screen's title and the
                // entry's content as the extras "title", "t" and "content".
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EntryQueryActivity.this, DiaryActivity.class);
                        intent.putExtra("title", t.getName());
                        intent.putExtra("t", StringUtils.getText(EntryQueryActivity.this, R.string.applicationquery));
                        intent.putExtra("content", t.getContent());
                        startActivity(intent);
                    }
                });
            }
        };
        entry_list.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on the first show and on every return to this screen, so page 1 is fetched
        // each time.
        refreshEntries();
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        refreshEntries();
    }

    @Override
    public void onLoadMore() {
        loadMoreEntries();
    }

    /**
     * Starts at 2 because refreshEntries always fetches page 1 itself.
     */
    private int pageCount = 2;

    private void loadMoreEntries() {
        new Thread() {
            BindList getlist;

            public void run() {
                super.run();
                try {
                    SqlQuery q = new SqlQuery();
                    q.setTable("personnel_work");
                    // Read on the worker thread, while pageCount is written only in handleMessage
                    // on the main thread.
                    q.setPager(pageCount, 10);

                    SqlSorts sorts = new SqlSorts();
                    sorts.addDesc("crdate");
                    q.addOrder(sorts);

                    SqlConds conds = new SqlConds();
                    conds.add("type", "2");
                    // Restricts the rows to the logged-in user through
                    // baseApplication.getUserId_2().
                    conds.add("emp_id", baseApplication.getUserId_2());
                    q.addCond(conds);

                    getlist = Webservice.RetrieveBindList(q);

                    // The list is serialised to JSON here and parsed back into
                    // WorkManagementEntity objects in handler. Any exception from the query or the
                    // serialisation becomes message 3.
                    Message msg = Message.obtain(handler, 2, getlist.toJsonString());
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = Message.obtain(handler, 3, e.getMessage());
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    private void refreshEntries() {
        new Thread() {
            BindList getlist;

            public void run() {
                super.run();
                try {
                    SqlQuery q = new SqlQuery();
                    q.setTable("personnel_work");
                    // Same query as loadMoreEntries except that the page is fixed at 1 and the
                    // message code is 1. The filters and sort must match in both, or later pages
                    // will not continue page 1.
                    q.setPager(1, 10);

                    SqlSorts sorts = new SqlSorts();
                    sorts.addDesc("crdate");
                    q.addOrder(sorts);

                    SqlConds conds = new SqlConds();
                    conds.add("type", "2");
                    conds.add("emp_id", baseApplication.getUserId_2());
                    q.addCond(conds);

                    getlist = Webservice.RetrieveBindList(q);

                    Message msg = Message.obtain(handler, 1, getlist.toJsonString());
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = Message.obtain(handler, 3, e.getMessage());
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }
}
