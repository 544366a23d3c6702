/*
 * Shows one category's information articles as a pull-to-refresh, load-more list, with a header
 * image, name and note read from the launching Intent. findViewById reads the extras and binds the
 * adapter to the activity's own parallel lists. initView then sets the title from the tag and asks
 * for the first page. getInformation posts the request and parses the "content" rows of the reply.
 * It merges them into the eight lists by direction, using mapFlag to skip ids already shown, and
 * the onRefresh and onLoadMore gestures both go through it. A tapped row opens either a web view
 * or a content screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInfomationActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageView imageviewCate;
    private TextView textCatename, textCatenote;
    private XListView listView;
    private ListInformationAdapter listAdapter;
    private String cateID;
    private String cateName;
    private String cateNote;
    private TextView tvTitle;
    private String img;
    /**
     * Eight parallel lists, one entry per row at the same index. Every merge adds to all eight
     * together so index i stays the same article, and the adapter's row count is the size of imgs.
     */
    private List<String> imgs = new ArrayList<String>();
    private List<String> titles = new ArrayList<String>();
    private List<String> ids = new ArrayList<String>();
    private List<String> updateTimes = new ArrayList<String>();
    private List<Integer> readnums = new ArrayList<Integer>();
    private List<String> type = new ArrayList<String>();
    private List<String> weburl = new ArrayList<String>();
    private List<String> titleid = new ArrayList<String>();
    /**
     * Read from the Intent in initView, sent with every request and passed on to the content
     * screen.
     */
    private String tag;

    public HealthInfomationActivity() {

        // BaseActivity receives the layout to inflate.
        super(R.layout.activity_healthinfomation);
    }

    @Override
    protected void initViews() {
        // findViewById must run first, because initView uses tvTitle and cateID, which it fills
        // in.
        findViewById();
        initView();

    }

    public void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imageviewCate = (ImageView) findViewById(R.id.img_cate);
        textCatename = (TextView) findViewById(R.id.cate_name);
        textCatenote = (TextView) findViewById(R.id.cate_desc);
        listView = (XListView) findViewById(R.id.list_consult);
        Intent _intent = getIntent();
        // Each of these four extras must be present, since toString() is called on the
        // getStringExtra result.
        cateID = _intent.getStringExtra("cateID").toString();
        cateName = _intent.getStringExtra("cateName").toString();
        cateNote = _intent.getStringExtra("cateNote").toString();
        img = _intent.getStringExtra("img").toString();
        // The header image URL is DOWNLOAD_IMG, then the fixed path in URL, then the img extra and
        // ".png", so img "abc" gives DOWNLOAD_IMG + "client/maa/information/abc.png".
        imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + URL + img
                + ".png", imageviewCate, options);
        textCatename.setText(cateName);
        textCatenote.setText(cateNote);
        // The adapter keeps references to these same list objects, so rows that getInformation
        // adds show up once notifyDataSetChanged is called.
        listAdapter = new ListInformationAdapter(this, imgs, ids, titles, updateTimes, readnums);
        listView.setAdapter(listAdapter);
        listView.setXListViewListener(this);
        // With both pull gestures enabled, XListView calls back onRefresh and onLoadMore on this
        // activity.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // With pauseOnScroll false and pauseOnFling true, Universal Image Loader pauses image
        // loads only while the list is flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Click positions run one ahead of the list indexes, so position 1 reads index 0.
                // A row whose type is "weburl" opens the web view with its id, title and url, and
                // any other type opens the content screen.
                if ("weburl".equals(type.get(position - 1))) {
                    Intent intent = new Intent(HealthInfomationActivity.this, HealthInfomationContentWebViewActivity.class);
                    intent.putExtra("title", titleid.get(position - 1));
                    intent.putExtra("title_name", titles.get(position - 1));
                    intent.putExtra("url", weburl.get(position - 1));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HealthInfomationActivity.this, HealthInfomationContentActivity.class);
                    // The content screen gets the row's data index as its start page, so a tap at
                    // position 3 sends "2", together with the tag and category that produced this
                    // list.
                    intent.putExtra("startpage", "" + (position - 1));
                    intent.putExtra("tag", tag);
                    intent.putExtra("cate_id", cateID);
                    intent.putExtra("title_name", titles.get(position - 1));
                    intent.putExtra("type", "0");
                    intent.putExtra("title", "");
                    intent.putExtra("labelIds", "");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    public void initView() {
        // The tag extra must be non-null. A value other than "yezs" or "bbsw" leaves the title
        // text as the layout sets it.
        tag = getIntent().getStringExtra("tag");
        if (tag.equals("yezs")) {
            tvTitle.setText(StringUtils.getText(this, R.string.parentingknowledge));
        } else if (tag.equals("bbsw")) {
            tvTitle.setText(StringUtils.getText(this, R.string.babythings));
        }
        // The first load uses startPage 0 and count 10. The literal 0 is DO_NOTHING, which appends
        // every row and stops no pull indicator.
        getInformation(cateID, "" + startPage, "" + count, 0, TIP_NOT_FOUND);
    }

    /**
     * refreshTag picks how a page merges into the lists: DO_NOTHING appends all rows, LOAD_MORE
     * appends only unseen ids, REFRESH puts unseen ids at the front. emptyTip is the toast shown
     * when nothing usable arrives.
     */
    private void getInformation(String cateId, final String startPage, String pagesize, final int refreshTag, final String emptyTip) {
        // Both callbacks stop whichever pull indicator is running and toast emptyTip when nothing
        // usable arrived. onFailure also rewinds the page for load-more.
        LoadDatahandler mLoadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // When the response or its data object is null, the lists are left untouched and
                // both pull indicators are stopped.
                if (null != response && null != response.getConcreteDataObject()) {

                    //解析需要的数据
                    Map<String, Object> map = null;
                    //网络请求结果
                    map = (Map<String, Object>) JSON
                            .parse(response.getDataContent());
                    // Each row is a map read through CommonTools with the keys id, img, title,
                    // weburl, type, updateTime and readnum.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("content");
                    // An empty page stops both indicators and shows emptyTip, so a load-more past
                    // the last page shows TIP_ALREADY_LAST. startPage keeps its advanced value in
                    // that case.
                    if (list.size() > 0) {
                        // The underscore lists collect a page first, so REFRESH and DO_NOTHING can
                        // insert it into the eight lists as one block.
                        List<String> _imgs = new ArrayList<String>();
                        List<String> _titles = new ArrayList<String>();
                        List<String> _ids = new ArrayList<String>();
                        List<String> _weburl = new ArrayList<String>();
                        List<String> _type = new ArrayList<String>();
                        List<String> _titleid = new ArrayList<String>();
                        List<String> _updateTimes = new ArrayList<String>();
                        List<Integer> _readnums = new ArrayList<Integer>();
                        switch (refreshTag) {
                            // Load-more appends straight onto the shared lists and skips ids
                            // already in mapFlag. If the page has ids A, B, C and B is shown, only
                            // A and C are appended. When every row is a duplicate, nothing is
                            // added and no toast appears.
                            case LOAD_MORE:
                                for (int i = 0; i < list.size(); i++) {
                                    Map<String, Object> map1 = list.get(i);
                                    String id = CommonTools.getStringByMap(map1, "id");
                                    if (!mapFlag.containsKey(id)) {
                                        mapFlag.put(id, true);
                                        ids.add(id);
                                        imgs.add(CommonTools.getStringByMap(map1, "img"));
                                        titles.add(CommonTools.getStringByMap(map1, "title"));
                                        weburl.add(CommonTools.getStringByMap(map1, "weburl"));
                                        type.add(CommonTools.getStringByMap(map1, "type"));
                                        // titleid holds the same "id" value as ids. The click
                                        // handler sends it to the web view as "title".
                                        titleid.add(CommonTools.getStringByMap(map1, "id"));
                                        updateTimes.add(CommonTools.getStringByMap(map1, "updateTime"));
                                        readnums.add(CommonTools.getIntegerByMap(map1, "readnum"));
                                    }
                                }
                                listAdapter.notifyDataSetChanged();
                                listView.stopLoadMore();
                                break;
                            // Refresh always asks for page 0. Only ids not yet in mapFlag are
                            // collected, in server order.
                            case REFRESH:
                                for (int i = 0; i < list.size(); i++) {
                                    Map<String, Object> map_temp = list.get(i);
                                    String id = CommonTools.getStringByMap(map_temp, "id");
                                    if (mapFlag.containsKey(id)) {
                                        continue;
                                    } else {
                                        mapFlag.put(id, true);
                                        _ids.add(id);
                                        _imgs.add(CommonTools.getStringByMap(map_temp, "img"));
                                        _titles.add(CommonTools.getStringByMap(map_temp, "title"));
                                        _weburl.add(CommonTools.getStringByMap(map_temp, "weburl"));
                                        _type.add(CommonTools.getStringByMap(map_temp, "type"));
                                        _titleid.add(CommonTools.getStringByMap(map_temp, "id"));
                                        _updateTimes.add(CommonTools.getStringByMap(map_temp, "updateTime"));
                                        _readnums.add(CommonTools.getIntegerByMap(map_temp, "readnum"));
                                    }
                                }
                                if (_ids.size() > 0) {
                                    // Each list gets its new block inserted at index 0, so the
                                    // lists stay aligned and the new rows keep their server order.
                                    // With [C, D] shown and a reply of [A, B, C], the result is
                                    // [A, B, D] followed by C's old position, giving [A, B, C, D].
                                    ids.addAll(0, _ids);
                                    imgs.addAll(0, _imgs);
                                    weburl.addAll(0, _weburl);
                                    titleid.addAll(0, _titleid);
                                    type.addAll(0, _type);
                                    titles.addAll(0, _titles);
                                    updateTimes.addAll(0, _updateTimes);
                                    readnums.addAll(0, _readnums);
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    CommonTools.showLongToast(HealthInfomationActivity.this, emptyTip);
                                }
                                // The refresh indicator is stopped whether or not rows were added.
                                listView.stopRefresh();
                                break;
                            // The initial load appends every row without checking mapFlag, but it
                            // records each id so later refreshes and load-mores skip those rows.
                            case DO_NOTHING:
                                for (int i = 0; i < list.size(); i++) {
                                    Map<String, Object> map1 = list.get(i);
                                    String id = CommonTools.getStringByMap(map1, "id");
                                    mapFlag.put(id, true);
                                    _imgs.add(CommonTools.getStringByMap(map1, "img"));
                                    _ids.add(id);
                                    _weburl.add(CommonTools.getStringByMap(map1, "weburl"));
                                    _titleid.add(CommonTools.getStringByMap(map1, "id"));
                                    _type.add(CommonTools.getStringByMap(map1, "type"));
                                    _titles.add(CommonTools.getStringByMap(map1, "title"));
                                    _updateTimes.add(CommonTools.getStringByMap(map1, "updateTime"));
                                    _readnums.add(CommonTools.getIntegerByMap(map1, "readnum"));
                                }
                                imgs.addAll(_imgs);
                                ids.addAll(_ids);
                                weburl.addAll(_weburl);
                                titleid.addAll(_titleid);
                                type.addAll(_type);
                                titles.addAll(_titles);
                                updateTimes.addAll(_updateTimes);
                                readnums.addAll(_readnums);
                                listAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    } else {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        CommonTools.showLongToast(HealthInfomationActivity.this, emptyTip);
                    }
                } else {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                    CommonTools.showLongToast(HealthInfomationActivity.this, emptyTip);
                }
            }

            @Override
            public void onFailure(String statusCode, String content) {
                // onLoadMore advanced startPage before sending, so a failed load-more steps it
                // back and the next attempt asks for the same page again. With startPage 2, a
                // failed load-more goes to 3 and back to 2.
                if (refreshTag == LOAD_MORE) {
                    HealthInfomationActivity.this.startPage--;
                }
                listView.stopLoadMore();
                listView.stopRefresh();
                CommonTools.showLongToast(HealthInfomationActivity.this, emptyTip);
            }

        };
        // The session id, category, page index, page size and tag are posted asynchronously.
        // GenericResponseHandler passes the reply to the callbacks above.
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.add("s_id", BaseApplication.getSessionId());
        mRequestParams.add("cate_id", cateId);
        mRequestParams.add("startpage", startPage);
        mRequestParams.add("count", pagesize);
        mRequestParams.add("tag", tag);
        GenericResponseHandler mGenericResponseHandler = new GenericResponseHandler(HealthInfomationActivity.this, mLoadDatahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATION2, mRequestParams, mGenericResponseHandler);
    }

    /**
     * Renders rows from five of the activity's parallel lists. Every row is read by the same index
     * across those lists.
     */
    public class ListInformationAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private List<String> ids;
        private List<String> imgs;
        private List<String> titles;
        private List<String> updateTimes;
        private List<Integer> readnums;
        private String resourceUrl = PssUrlConstants.DOWNLOAD_IMG;
        private int resource = R.layout.list_item_infomation;

        public ListInformationAdapter(Context context, List<String> _imgs,
                                      List<String> _ids, List<String> _titles, List<String> _updateTimes, List<Integer> _readnums) {
            imgs = _imgs;
            ids = _ids;
            titles = _titles;
            this.context = context;
            updateTimes = _updateTimes;
            readnums = _readnums;
        }

        @Override
        public int getCount() {
            // The row count comes from imgs, so the other lists must be at least as long.
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            // A new map is built on each call with the row's id, title, updateTime and readnum.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", ids.get(position));
            map.put("title", titles.get(position));
            map.put("updateTime", updateTimes.get(position));
            map.put("readnum", readnums.get(position));
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is looked up again on every call, from the context given at
            // construction.
            layoutInflater = LayoutInflater.from(context);
            ViewHolder viewHolder = new ViewHolder();
            // A fresh view is inflated only when none is recycled. Otherwise the ViewHolder stored
            // in the view's tag is reused, so the holder created just above is thrown away.
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.img_consult);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.topic_name);
                viewHolder.date = (TextView) convertView.findViewById(R.id.tvDate);
                viewHolder.tvreadnum = (TextView) convertView.findViewById(R.id.tvreadnum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String date = updateTimes.get(position);
            if (!StringUtils.isEmpty(date)) {
                // Only the first ten characters are shown, so a value shaped like yyyy-MM-dd
                // HH:mm:ss displays as yyyy-MM-dd. Any non-empty updateTime must therefore be at
                // least ten characters long.
                viewHolder.date.setText(date.substring(0, 10));
            } else {
                viewHolder.date.setText("");
            }
            // The read count is shown directly followed by the localized "read" text.
            viewHolder.tvreadnum.setText(readnums.get(position) + StringUtils.getText(HealthInfomationActivity.this, R.string.read));
            viewHolder.title.setText(titles.get(position));
            // The placeholder is set first so a recycled view never shows the previous row's
            // picture while the new one loads.
            viewHolder.img.setImageResource(R.drawable.oneday_dailyother);
            // Each img entry must be non-null, since equals is called on it. An empty one cancels
            // any load still pending on this recycled view, so an older task cannot replace the
            // placeholder.
            if (!imgs.get(position).equals("")) {
                final ImageView imageView = viewHolder.img;
                // Row images use DOWNLOAD_IMG plus the img value as it stands, without the path
                // prefix or ".png" suffix used for the header image.
                String uri = resourceUrl + imgs.get(position);
                ImageLoader.getInstance().displayImage(uri, viewHolder.img, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The bitmap is set on the captured holder view once the library reports
                        // the load complete.
                        imageView.setImageBitmap(loadedImage);
                    }
                });
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.img);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's four child views in the row view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        ImageView img;
        TextView title;
        TextView date;
        TextView tvreadnum;
    }
    //为了防止网络请求、刷新后新插数据和原有数据重复，所以设置过虑map和标志变量
    private Map<String, Boolean> mapFlag = new HashMap<String, Boolean>();
    /**
     * The page index sent by load-more. Only onLoadMore and the load-more failure path change it,
     * and refresh sends "0" without resetting it.
     */
    private int startPage = 0;
    /**
     * Page size sent with every request.
     */
    private int count = 10;
    private final String TIP_NOT_FOUND = "满足条件的结果不存在";
    /**
     * Shown when a refresh brings no new ids or fails.
     */
    private final String TIP_ALREADY_NEWEST = "已经是最新数据";
    /**
     * Shown when a load-more page is empty or the request fails.
     */
    private final String TIP_ALREADY_LAST = "已经到达最底部";
    /**
     * Path segment placed between DOWNLOAD_IMG and the category image name for the header image.
     */
    private final String URL = "client/maa/information/";
    // request direction: pull-down refresh, initial load, load more
    private static final int REFRESH = -1;
    /**
     * The initial load passes the literal 0 for this value.
     */
    private static final int DO_NOTHING = 0;
    private static final int LOAD_MORE = 1;

    public void onBackBtn(View view) {
        // Closes this screen and returns to the previous one.
        finish();
    }

    @Override
    public void onRefresh() {
        listView.setRefreshTime(StringUtils.getText(this, R.string.refresh));
        // A refresh asks for page 0 only and relies on mapFlag to decide which rows are new.
        getInformation(cateID, "0", "" + count, REFRESH, TIP_ALREADY_NEWEST);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. A failed request rewinds it; a page that comes
        // back empty does not.
        startPage++;
        // The advanced page index is sent as a string alongside the fixed page size.
        getInformation(cateID, "" + startPage, "" + count, LOAD_MORE, TIP_ALREADY_LAST);
    }
}
