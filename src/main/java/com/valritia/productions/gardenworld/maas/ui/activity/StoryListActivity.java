/*
 * Shows a paged list of stories, either those of one category or those matching a label and
 * keyword, and opens a detail screen when a row is tapped. The first page is requested from
 * initView. Later pages come from search, pull-to-refresh and load-more, which all go through
 * requestPss (category query) or requestPss_02 (label and name query) depending on intentTag. Both
 * requests report back by posting a Message to mHandler. mHandler appends rows to the shared
 * dataList, advances currentNum and clears the refustOrMore guard. Any new request is ignored
 * until mHandler has handled the previous reply.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.StoryListAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * 点击专题, 列表页面
 */
public class StoryListActivity extends BaseActivity implements XListView.IXListViewListener {

    private AutoCompleteTextView atvSearch;
    private TextView tvSearchCond;
    private XListView lvStory;
    private LinearLayout layNewmail;
    private StoryListAdapter adapter;    //  创建适配器组件
    /**
     * Rows gathered across all loaded pages; each map holds one story under fixed keys. Search and
     * refresh clear it, and mHandler hands this same list to the adapter after each non-empty
     * page.
     */
    private List<HashMap<String, Object>> dataList;     //  存储Map的集合

    private String searchLabelIds = "";  // 传入的标签id名称
    /**
     * Next page number to request. It starts at 1, returns to 1 on search or refresh, and only
     * mHandler advances it, after a non-empty page. It is also how mHandler tells a first-page
     * miss from the end of the list.
     */
    private int currentNum = 1;
    /**
     * Holds CATETAG or LABELTAG; refresh and load-more compare it to decide between requestPss and
     * requestPss_02.
     */
    private String intentTag = "";     // 获取请求数据不同的url值

    private String cateId;  // 专题的ID
    private String tagString;   //  教德儿歌和幼讯故事的区别标记
    /**
     * Page size and first page are kept as strings because requestPss_02 takes them as strings;
     * requestPss parses them back to ints.
     */
    private final String COUNT = "10";
    private final String FIRSTNUM = "1";

    /**
     * Compared against the "activity" intent extra to pick the mode; any value other than LABELTAG
     * is treated as category mode.
     */
    private final String CATETAG = "StoryCateActivity";
    private final String LABELTAG = "StoryLabelActivity";

    /**
     * True while a search, refresh or load-more is waiting for a reply. Only mHandler sets it back
     * to false.
     */
    private boolean refustOrMore = false;     // 防止重复刷新和加载
    /**
     * Turns the Date stored under "createtime" into a yyyy-MM-dd string for the detail screen.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public StoryListActivity() {
        super(R.layout.activity_storylist);
    }

    @Override
    protected void initViews() {

        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    public void findViewById() {
        atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
        tvSearchCond = (TextView) findViewById(R.id.tvSearchCond);
        lvStory = (XListView) findViewById(R.id.lvStory);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
    }

    /**
     * Reads the "tag", "cate_id" and "activity" extras, wires the list view and search button,
     * then fires the first-page request for the chosen mode.
     */
    public void initView() {

        /** 获取传递过来的数据 */
        // 判断是教德儿歌还是幼讯故事的软件标记
        tagString = getIntent().getStringExtra("tag");

        // 启用下拉刷新和上拉加载监听
        lvStory.setXListViewListener(this);
        // 启用上拉加载刷新
        lvStory.setPullLoadEnable(true);
        // 启用下拉刷新
        lvStory.setPullRefreshEnable(true);
        //  设置是否在手指滑动的时候停止加载图片
        lvStory.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        // 获取传递过来的专题id
        cateId = getIntent().getStringExtra("cate_id");

        // The "tag" value "jdeg" selects the song hint; every other value selects the topic hint,
        // and mHandler makes the same split for its not-found toasts.
        if (tagString.equals("jdeg")) {
            atvSearch.setHint(R.string.babylovesongsinput);
        } else {
            atvSearch.setHint(R.string.enterthetopicyouareinterestedin);
        }

        adapter = new StoryListAdapter(StoryListActivity.this);   //  实例化适配器组件
        dataList = new ArrayList<HashMap<String, Object>>();  // 实例化存储Map集合

        // 给listview设置适配器
        lvStory.setAdapter(adapter);

        /**  listview的点击事件--详情页面 */
        lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The clicked position is read from the adapter list at position - 1, so position
                // 1 maps to the first row (index 0). A null createtime is sent as an empty string;
                // otherwise it is formatted with dateFormat.
                Intent it = new Intent(StoryListActivity.this, StoryinfoActivity.class);

                // 传递文章的名字
                it.putExtra("name", (String) adapter.getDataList().get(position - 1).get("name"));
                // 传递文章id
                it.putExtra("info_id", (String) adapter.getDataList().get(position - 1).get("id"));
                // 传递文章的集数
                it.putExtra("sets", (String) adapter.getDataList().get(position - 1).get("number"));
                // 传递文章的封面
                it.putExtra("img", (String) adapter.getDataList().get(position - 1).get("img"));
                // 传递文章作者
                it.putExtra("author", (String) adapter.getDataList().get(position - 1).get("author"));
                // 传递文章适合年龄段
                it.putExtra("ages", (String) adapter.getDataList().get(position - 1).get("ages"));
                // 传递文章播放次数
                it.putExtra("playtimes", (String) adapter.getDataList().get(position - 1).get("playtimes"));
                // 传递文章创建时间
                it.putExtra("createtime", adapter.getDataList().get(position - 1).get("createtime") == null ? ""
                        : dateFormat.format(adapter.getDataList().get(position - 1).get("createtime")));
                // 传递文章简介
                it.putExtra("note", (String) adapter.getDataList().get(position - 1).get("note"));
                // 传递文章类型
                it.putExtra("type", (String) adapter.getDataList().get(position - 1).get("type"));

                startActivity(it);
            }
        });

        /**  点击搜索按钮 */
        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch();
            }
        });

        /*** 根据不同的activity请求不同的列表数据 */
        if (getIntent().getStringExtra("activity").equals(LABELTAG)) { //  点击标签列表中的条目进入详情
            // Label mode: the label name is shown as the search condition and the "name" extra
            // becomes the keyword, so the first request filters by both label ids and keyword.
            intentTag = LABELTAG;

            tvSearchCond.setVisibility(View.VISIBLE);  // 设置TextView显示
            tvSearchCond.setText(getIntent().getStringExtra("labelName"));  // 设置TextView中内容

            // 传递过来当前label的id
            searchLabelIds = getIntent().getStringExtra("labelIds");
            // 搜索框的内容为点击的tag名字--显示
            atvSearch.setText(getIntent().getStringExtra("name"));

            // Page "1" is sent to the server as pagenum "0" by requestPss_02.
            requestPss_02(searchLabelIds, atvSearch.getText().toString(), FIRSTNUM, COUNT);
        } else { // 点击专题列表中的条目进入的详情
            // Category mode: only cate_id and tag filter the results, through requestPss.
            intentTag = CATETAG;

            tvSearchCond.setVisibility(View.VISIBLE);  // 设置TextView显示
            tvSearchCond.setText(getIntent().getStringExtra("name"));  // TextView中内容

            requestPss(Integer.parseInt(FIRSTNUM));  // 请求网络数据
        }
    }

    /**
     * 网络请求详情数据集合(专题)
     */
    public void requestPss(int pageNum) {

        // Without a category id there is nothing to query, so the activity is closed instead of
        // sending a request.
        if (StringUtils.isEmpty(cateId)) {
            AppManager.getInstance().killActivity(this);
            return;
        }

        // 最终的查询语句
        SqlQuery query = new SqlQuery();
        // Builds the query as table StoryInfo, matching cate_id and tag, newest createtime first,
        // paged by pageNum with COUNT rows.
        query.setTable("StoryInfo");
        SqlConds conds = new SqlConds();
        conds.add("cate_id", cateId);   //   当前专题的id值=cateId
        conds.add("tag", tagString);     //   儿歌与故事的tag标记
        query.addCond(conds);
        SqlSorts sorts = new SqlSorts();

        sorts.addDesc("createtime");    //  按时间排序
        query.addOrder(sorts);
        // pageNum is passed as is, one-based; for example currentNum 2 asks for rows 11 to 20 if
        // the pager counts pages from 1 with size 10.
        query.setPager(pageNum, Integer.parseInt(COUNT));
        RequestParams params = new RequestParams();
        params.add("searchcontent", query.toJsonString());

        // Success posts arg1 = 1 with the response content and failure posts arg1 = 0 with the
        // error text, so every outcome reaches mHandler, which resets the guard.
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 1;
                // 获取文档内容--解析服务器返回的数据
                msg.obj = response.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String responseCode, String errorInfo) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = errorInfo;
                mHandler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYINFO, params, handler);
    }

    /**
     * 网络请求详情数据集合（标签--精品里面）
     */
    public void requestPss_02(String label_ids, String name, String pageNum, String count) {

        RequestParams params = new RequestParams();
        params.add("label_ids", label_ids);
        params.add("name", name);
        // The label endpoint takes a zero-based page, so the one-based pageNum is lowered by one:
        // currentNum 3 is sent as "2".
        params.add("pagenum", (Integer.parseInt(pageNum) - 1) + "");
        params.add("count", count);
        params.add("tag", tagString);    // 儿歌与故事的tag标记

        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 1;
                // 获取文档内容--解析服务器返回的数据
                msg.obj = response.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String responseCode, String errorInfo) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = errorInfo;
                mHandler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYBYLABELANDNAME, params, handler);
    }

    /** 返回按钮 */
    public void onBackBtn(View view) {
        AppManager.getInstance().killActivity(this);
    }

    /** 搜索 */
    public void onSearch() {
        // An empty keyword only shows a toast and leaves the list and guard untouched.
        if (StringUtils.isEmpty(atvSearch.getText().toString())) {  // 判断是否输入搜索词条
            CommonTools.showShortToast(StoryListActivity.this, R.string.pleaseentersearchkeywords);
            return;
        }
        if (refustOrMore)
            return;
        refustOrMore = true;
        // A search always switches to label mode and restarts from page 1 with an empty list, even
        // if the screen was opened from a category.
        intentTag = LABELTAG;
        currentNum = 1;
        dataList.clear();
        requestPss_02(searchLabelIds, atvSearch.getText().toString(), FIRSTNUM, COUNT);
    }

    /** 下拉刷新的回调接口 */
    @Override
    public void onRefresh() {
        // If the list is empty while a keyword is present, the keyword is dropped first. The
        // following check can then put a category screen back into category mode.
        if (!StringUtils.isEmpty(atvSearch.getText().toString()) && dataList.size() == 0) {
            atvSearch.setText("");
        }
        if (refustOrMore)
            return;
        refustOrMore = true;
        // With the keyword cleared and nothing listed, a category lists its own stories again.
        if (cateId != null && dataList.size() == 0 && StringUtils.isEmpty(atvSearch.getText().toString()))
            intentTag = CATETAG;

        // 刷新方法
        refreshListViewInBackground();
    }

    /** 上拉加载更多 */
    @Override
    public void onLoadMore() {
        // Same keyword reset and mode switch as onRefresh, so load-more on an empty, failed search
        // in a category falls back to the category list.
        if (!StringUtils.isEmpty(atvSearch.getText().toString()) && dataList.size() == 0) {
            atvSearch.setText("");
        }
        if (refustOrMore)
            return;
        refustOrMore = true;
        if (cateId != null && dataList.size() == 0 && StringUtils.isEmpty(atvSearch.getText().toString()))
            intentTag = CATETAG;

        // 加载更多方法
        loadMoreInBackground();
    }

    /** 下拉刷新 */
    @UiThread
    void refreshListViewInBackground() {
        // Clears the rows and resets to page 1 before requesting, so the reply replaces the list
        // rather than extending it.
        dataList.clear();
        currentNum = 1;

        if (intentTag.equals(CATETAG)) {    //  点击专题的列表条目
            requestPss(Integer.parseInt(FIRSTNUM));
        } else {     //  点击标签列表内的条目
            requestPss_02(searchLabelIds, atvSearch.getText().toString(), FIRSTNUM, COUNT);
        }
    }

    /** 上拉加载更多 */
    @UiThread
    void loadMoreInBackground() {

        // Requests page currentNum, which after one successful page is 2; it does not clear
        // dataList, so the reply is appended.
        if (intentTag.equals(CATETAG)) {    //  点击专题的列表条目
            requestPss(currentNum);
        } else {   //  点击标签列表内的条目
            requestPss_02(searchLabelIds, atvSearch.getText().toString(), currentNum + "", COUNT);
        }
    }

    /** 停止刷新和加载监听 */
    private void onLoad() {
        // Ends both the refresh and load-more indicators, since the same reply path serves both
        // gestures.
        lvStory.stopRefresh();
        lvStory.stopLoadMore();
        lvStory.setRefreshTime(StringUtils.getText(StoryListActivity.this, R.string.refresh));
    }

    /** 设置网络请求返回handler，在这里处理，网络返回的结果 */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            // arg1 1 carries a JSON array string of stories and arg1 0 an error text. Both
            // branches clear refustOrMore and stop the list indicators.
            switch (msg.arg1) {
                case 1: {

                    // 获取json数组的内容
                    JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                    // An empty page on page 1 empties the visible list and shows a not-found toast
                    // chosen by tag. On a later page it shows the end-of-list toast and leaves
                    // currentNum unchanged. For example, after a full page 1, currentNum is 2; an
                    // empty page 2 keeps it at 2.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        if (currentNum == 1) {
                            adapter.getDataList().clear();
                            adapter.notifyDataSetChanged();
                            if (tagString.equals("jdeg")) // 教德
                                CommonTools.showShortToast(StoryListActivity.this, R.string.dontfindyouwantsongs);
                            else  //  幼讯
                                CommonTools.showShortToast(StoryListActivity.this, R.string.didnotfindwhatyouwant);
                        } else {
                            CommonTools.showShortToast(StoryListActivity.this, R.string.uptothemaximum);
                        }
                        refustOrMore = false;
                        onLoad();
                        return;
                    }
                    // 拼装成最终原始数据
                    for (int i = 0; i < jsonArray.size(); i++) {

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", jsonArray.getJSONObject(i).getString("id"));
                        map.put("img", jsonArray.getJSONObject(i).getString("img"));
                        map.put("name", jsonArray.getJSONObject(i).getString("name"));
                        map.put("author", jsonArray.getJSONObject(i).getString("author"));
                        map.put("ages", jsonArray.getJSONObject(i).getString("ages"));
                        map.put("number", jsonArray.getJSONObject(i).getString("number"));
                        map.put("playtimes", jsonArray.getJSONObject(i).getString("playtimes"));
                        // The date is read from the key "createTime" but stored under
                        // "createtime", the key the item click reads and formats.
                        map.put("createtime", jsonArray.getJSONObject(i).getDate("createTime"));
                        map.put("note", jsonArray.getJSONObject(i).getString("note"));
                        map.put("type", jsonArray.getJSONObject(i).getString("type"));

                        dataList.add(map);
                    }

                    // Hands over the accumulated list and advances the page: a first page of 10
                    // rows moves currentNum from 1 to 2 for the next load-more.
                    adapter.setDataList(dataList);
                    currentNum++;
                    refustOrMore = false;
                    onLoad();
                }
                break;
                case 0: {
                    // A failure on page 1 is shown like a search miss and empties the list; on a
                    // later page the rows already shown stay and the end-of-list toast is shown.
                    if (currentNum == 1) {
                        if (tagString.equals("jdeg")) // 教德
                            CommonTools.showShortToast(StoryListActivity.this, R.string.dontfindyouwantsongs);
                        else  //  幼讯
                            CommonTools.showShortToast(StoryListActivity.this, R.string.didnotfindwhatyouwant);
                        adapter.getDataList().clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        CommonTools.showShortToast(StoryListActivity.this, R.string.uptothemaximum);
                    }
                    refustOrMore = false;
                    onLoad();
                }
                break;
            }
        }
    };
}
