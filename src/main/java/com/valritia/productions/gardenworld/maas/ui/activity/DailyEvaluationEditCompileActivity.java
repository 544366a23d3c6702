/*
 * Lists the evaluation items of bind list DOC_EVALUATE in a swipe list and links to
 * AddEvaluationActivity for adding one. getEvaluationItems reloads the items on every onStart, so
 * the list is fetched again on return from the add screen. Each new adapter is given the handler.
 * A message with what 2 removes the row whose index is in msg.obj and refreshes the adapter; what
 * 3 only reports a failed delete.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.DailyEvaluationEditCompileEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.DailyEvaluationEditCompileAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.listviewdelete.SwipeListView;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论编辑
 *
 */
public class DailyEvaluationEditCompileActivity extends BaseActivity
{
    private SwipeListView listview;
    /**
     * Replaced as a whole by each successful load; the handler removes from whichever list is
     * current.
     */
    private List<DailyEvaluationEditCompileEntity> list = new ArrayList<DailyEvaluationEditCompileEntity>();
    private DailyEvaluationEditCompileAdapter adapter;
    private LinearLayout layNewmail;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 2)
            {
                // msg.obj must be an Integer index into list; intValue makes this call remove(int)
                // rather than remove(Object).
                list.remove(((Integer) msg.obj).intValue());
                // Hands the shortened list back to the adapter to redraw.
                adapter.AddnotifiChanger(list);
                CommonTools.showShortToast(
                        DailyEvaluationEditCompileActivity.this,
                        R.string.deletesuccess);
            }
            else if (msg.what == 3)
            {
                CommonTools.showShortToast(
                        DailyEvaluationEditCompileActivity.this, R.string.deletefailed);

            }
        }
    };

    /**
     * 构造函数
     */
    public DailyEvaluationEditCompileActivity()
    {
        super(R.layout.activity_dailyevaluationeditcompile);
    }

    public void onBackBtn(View v)
    {
        finish();
    }

    @Override
    protected void initViews()
    {
        listview = (SwipeListView) findViewById(R.id.listview);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        ((TextView) findViewById(R.id.tvTitle)).setText(StringUtils.getText(this, R.string.reviewproject));
    }

    @Override
    protected void initEvents()
    {
        layNewmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(DailyEvaluationEditCompileActivity.this, AddEvaluationActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onStart()
    {
        // Loading here rather than in initViews repeats the request each time the screen becomes
        // visible.
        getEvaluationItems();
        super.onStart();
    }

    private void getEvaluationItems()
    {
        // No request map is passed, and doInBackground ignores its params.
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>()
        {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params)
            {
                try
                {
                    // Runs on the background thread; any exception becomes a false result, and the
                    // views are touched only in onPostExecute.
                    getlist = Webservice.RetrieveBindList("DOC_EVALUATE"
                    );
                }
                catch (Exception e)
                {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                if (result)
                {
                    if (getlist != null && getlist.size() > 0)
                    {
                        // fastjson maps the bind list's JSON onto entity objects, and each load
                        // builds a new adapter holding the handler.
                        list = JSONArray.parseArray(getlist.toJsonString(), DailyEvaluationEditCompileEntity.class);
                        adapter = new DailyEvaluationEditCompileAdapter(
                                DailyEvaluationEditCompileActivity.this, list, handler);
                        listview.setAdapter(adapter);
                    }
                    else
                    {
                        // An empty result keeps whatever adapter was set before and only shows a
                        // toast.
                        CommonTools
                                .showShortToast(
                                        DailyEvaluationEditCompileActivity.this,
                                        R.string.noeditingdata);
                    }
                }
                else
                {
                    // A failed request also leaves the current list untouched.
                    CommonTools
                            .showShortToast(
                                    DailyEvaluationEditCompileActivity.this,
                                    R.string.failedtogetdata);
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

        }, null);
    }
}
