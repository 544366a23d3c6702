/*
 * Shows the comments that concern the current user in a pull-to-refresh list, fetched page by page
 * from the server with the session id. getHttpResponse posts the page number, page size and a
 * reference time, and its callbacks hand the outcome to mHandler as a Message whose arg1 is 1 for
 * data and 2 for failure. The handler replaces the list when page is 0 and appends otherwise,
 * advances page after each page that had data, and then clears the busy flag and stops the list's
 * indicators.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.FriendCircleAboutmeListViewAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.UiThread;

public class FriendCircleAboutmeActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private TextView tvTitle;
    private XListView listView;
    private FriendCircleAboutmeListViewAdapter adapter;
    /**
     * Busy flag, true while a request is in flight. It starts true because initViews sends the
     * first request, and only mHandler sets it back to false, so a pull during a request just
     * stops the indicators.
     */
    private boolean refustOrMore = true;
    /**
     * Next page number to request; while it is 0 the result replaces the list instead of extending
     * it.
     */
    private int page = 0;
    private final int COUNT = 10;
    /**
     * Timestamp sent as newTime; it is renewed only on a refresh, so every load-more page of one
     * listing carries the same time as its first page.
     */
    private String bestTime=null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public FriendCircleAboutmeActivity() {
        super(R.layout.activity_friendcircle_aboutme);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listView = (XListView) findViewById(R.id.listView);

        tvTitle.setText("＠"+StringUtils.getText(FriendCircleAboutmeActivity.this, R.string.relatedtome));

        bestTime=dateFormat.format(new Date());
        adapter = new FriendCircleAboutmeListViewAdapter(FriendCircleAboutmeActivity.this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        getHttpResponse();
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 刷新监听
     */
    @Override
    public void onRefresh() {
        if (!refustOrMore) {
            refustOrMore = true;
            refreshListViewInBackground();
        } else {
            onLoad();
        }
    }

    /**
     * 刷新
     */
    @UiThread
    void refreshListViewInBackground() {
        // Resetting page to 0 makes the handler replace the list instead of appending to it.
        page = 0;
        bestTime=dateFormat.format(new Date());
        getHttpResponse();
    }

    /**
     * 加载更多监听
     */
    @Override
    public void onLoadMore() {
        if (!refustOrMore) {
            refustOrMore = true;
            loadMoreInBackground();
        } else {
            onLoad();
        }
    }

    /**
     * 加载更多
     */
    @UiThread
    void loadMoreInBackground() {
        // page is left where the handler last advanced it, so this asks for the next page.
        getHttpResponse();
    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(StringUtils.getText(this, R.string.refresh));
    }



    public void onBackBtn(View v) {
        this.finish();
    }



    /******************
     * 功能:圈子-@我的，列表
     ***************/
    public void getHttpResponse() {

        RequestParams params = new RequestParams();
        params.add("s_id",baseApplication.getSessionId());
        params.add("startpage", page + "");
        params.add("count", COUNT + "");
        params.add("newTime", bestTime);


        GenericResponseHandler listResponseHandler = new GenericResponseHandler(
                this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse respons) {
                Message message = new Message();
                message.arg1 = 1;
                // A null data content is passed on as is and the handler reports it as an empty
                // result.
                message.obj = respons.getDataContent();
                mHandler.sendMessage(message);

            }

            @Override
            public void onFailure(String message, String content) {
                Message message1 = new Message();
                // A failure carries no data; the handler only clears the busy flag and stops the
                // indicators, leaving page unchanged so the same page can be asked for again.
                message1.arg1 = 2;
                mHandler.sendMessage(message1);

            }
        }, true);

        HttpClientUtil.asyncPost(
                PssUrlConstants.QUERY_CIRCLECOMMENT_ABOUTME,
                params, listResponseHandler);

    }

    /**
     * handler处理
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    // 刷新
                    if (page == 0) {
                        if (adapter.getDatas() != null) {
                            adapter.getDatas().clear();
                        }
                        if (null != msg.obj) {
                            adapter.setDatas(JSONArray
                                    .parseArray(msg.obj.toString()));
                            page++;

                        } else {
                            CommonTools.showShortToast(
                                    FriendCircleAboutmeActivity.this,
                                    R.string.querydataisempty);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // 加载
                        if (null != msg.obj) {
                            adapter.getDatas().addAll(
                                    JSONArray.parseArray(msg.obj.toString()));
                            adapter.notifyDataSetChanged();
                            page++;
                        } else {
                            CommonTools.showShortToast(
                                    FriendCircleAboutmeActivity.this,
                                    R.string.querydataisempty);
                        }
                    }

                    // Every response ends here or in case 2, so the busy flag is always freed for
                    // the next pull.
                    refustOrMore = false;
                    onLoad();
                    break;

                case 2:
                    refustOrMore = false;
                    onLoad();
                    break;
            }

        };
    };
}
