/*
 * Lets the user pick background music from a server list, preview one track at a time through
 * SelectBackGroundMusicService, and return the choice. Pages of 15 items tagged bjyy come from
 * asynchronous POSTs. Each load sets map (selected) and mapause (playing) to false for every item
 * id, and the adapter's convert reads both maps to draw each row. Tapping a row toggles its
 * preview, selects it and clears the other rows' flags; the header row clears every flag and the
 * choice. url and name hold the current choice, which the OK button returns.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.SelectBackGroundMusicInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.service.SelectBackGroundMusicService;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectBackGroundMusicActivity extends BaseActivity implements XListView.IXListViewListener {
    // TextView控件
    private TextView tvTitle;
    //按钮控件
    private Button btnOk;
    //数据集合
    private List<SelectBackGroundMusicInfo> datas;
    //选中状态
    private Map<String, Boolean> map = new HashMap<>();
    //播放状态
    private Map<String, Boolean> mapause = new HashMap<>();
    //适配器
    private CommonAdapter<SelectBackGroundMusicInfo> adapter;
    private XListView xlistview;
    private CheckBox ch_noselect;
    private View view;
    /**
     * Start page for the next load-more. A refresh always sends startpage 0 and onRefresh sets
     * this to 1, so requests run 0, 1, 2 and so on.
     */
    private int page = 1;
    private RelativeLayout rl_nochose_check;
    /**
     * Together with name this is the chosen track. Both empty means no music, which is what OK
     * returns if nothing was picked or the header row was tapped.
     */
    private String url = "";
    private String name = "";

    public SelectBackGroundMusicActivity() {
        super(R.layout.activity_selectbackgroundmusic_layout);
    }


    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        xlistview = (XListView) findViewById(R.id.unslidelistview);
        xlistview.setXListViewListener(this);
        xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(true);
        // Header row with its own checkbox for choosing no music; initEvents adds it to the list.
        view = LayoutInflater.from(this).inflate(R.layout.item_selectbackgroundmusic_head_layout, null);
        ch_noselect = (CheckBox) view.findViewById(R.id.ch_noselect);
        rl_nochose_check = (RelativeLayout) view.findViewById(R.id.rl_nochose_check);


    }

    @Override
    public void onRefresh() {
        // Restarts paging, so after the refresh brings startpage 0 the next load-more asks for
        // startpage 1.
        page = 1;
        getRefreshHttpRespose();
    }

    @Override
    public void onLoadMore() {
        getOnLoadHttpRespose();
    }


    @Override
    protected void initEvents() {
        getRefreshHttpRespose();
        tvTitle.setText("请选择背景音乐");
        //初始化数据源
        datas = new ArrayList<>();
        rl_nochose_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing no music empties the choice, stops any preview and clears every row's
                // play and select flags.
                url = "";
                name = "";
                Intent intent1 = new Intent(SelectBackGroundMusicActivity.this, SelectBackGroundMusicService.class);
                stopService(intent1);
                ch_noselect.setChecked(true);
                allCheckFalse();

            }
        });
        //确定：停止播放并返回所选音乐
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview stops before the choice goes back; the caller gets RESULT_OK with extras
                // url and name.
                Intent intent1 = new Intent(SelectBackGroundMusicActivity.this, SelectBackGroundMusicService.class);
                stopService(intent1);
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        xlistview.addHeaderView(view);
        //适配器
        adapter = new CommonAdapter<SelectBackGroundMusicInfo>(this, datas, R.layout.item_selectbackgroundmusic_layout) {
            @Override
            public void convert(ViewHolder helper, final SelectBackGroundMusicInfo item) {
                //为TextView的显示重新赋值
                TextView tv_select_name = helper.getView(R.id.tv_select_name);
                tv_select_name.setText(item.getName());
                final CheckBox checkbox = helper.getView(R.id.ch_select);
                // The Boolean from each map is unboxed, so every item id needs an entry; both
                // loaders store false for each item they receive.
                checkbox.setChecked(map.get(item.getId()));

                final CheckBox iv_chose_begin = helper.getView(R.id.iv_chose_begin);
                iv_chose_begin.setChecked(mapause.get(item.getId()));

                RelativeLayout rl_chose_check = helper.getView(R.id.rl_chose_check);
                rl_chose_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A checked play box means this row is previewing, so the tap stops the
                        // service; the row still becomes the selection below.
                        if (iv_chose_begin.isChecked()) {
                            //停止
                            mapause.put(item.getId(), false);
                            iv_chose_begin.setChecked(false);
                            Intent intent1 = new Intent(SelectBackGroundMusicActivity.this, SelectBackGroundMusicService.class);
                            stopService(intent1);
                        } else {
                            //播放
                            mapause.put(item.getId(), true);
                            iv_chose_begin.setChecked(true);//是否播放
                            // The service is stopped before it is started again with this item's
                            // url under extra data, so a preview from another row ends first.
                            Intent intent = new Intent(SelectBackGroundMusicActivity.this, SelectBackGroundMusicService.class);
                            stopService(intent);
                            Intent intent1 = new Intent(SelectBackGroundMusicActivity.this, SelectBackGroundMusicService.class);
                            intent1.putExtra("data", item.getUrl());
                            startService(intent1);
                        }
                        // Whether the tap started or stopped playback, this row becomes the choice
                        // and the no-music box is unchecked.
                        url = item.getUrl();
                        name = item.getName();
                        // Both helpers leave this id's flag alone and set every other id to false,
                        // so at most one row stays selected and at most one playing; each one
                        // redraws the list.
                        pauseChose(item.getId());
                        ch_noselect.setChecked(false);
                        map.put(item.getId(), true);
                        checkbox.setChecked(true);
                        checkBoxChose(item.getId());
                    }
                });
            }
        };
        xlistview.setAdapter(adapter);
    }

    /**
     * Changing the value of an existing key while looping over entrySet does not change a
     * HashMap's structure, so the iterator does not throw here.
     */
    private void pauseChose(String id) {
        for (Map.Entry<String, Boolean> entry : mapause.entrySet()) {
            if (!id.equals(entry.getKey())) {
                mapause.put(entry.getKey(), false);
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void checkBoxChose(String id) {
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            if (!id.equals(entry.getKey())) {
                map.put(entry.getKey(), false);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Sets flags to false without removing keys, so convert still finds an entry for each row.
     */
    public void allCheckFalse() {
        for (Map.Entry<String, Boolean> entry : mapause.entrySet()) {
            mapause.put(entry.getKey(), false);
        }
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            map.put(entry.getKey(), false);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED and no extras; preview is
     * stopped first.
     */
    public void onBackBtn(View view) {
        Intent intent = new Intent(SelectBackGroundMusicActivity.this, SelectBackGroundMusicService.class);
        stopService(intent);
        finish();
    }

    //下拉刷新数据
    public void getRefreshHttpRespose() {
        // A refresh always asks for startpage 0 with 15 items, tied to the current session id.
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("tag", "bjyy");
        params.add("startpage", "0");
        params.add("count", "15");

        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                xlistview.stopRefresh();
                if (!StringUtils.isEmpty(response.getDataContent())) {
                    List<SelectBackGroundMusicInfo> infos = JSONArray.parseArray(response.getDataContent(), SelectBackGroundMusicInfo.class);
                    // A non-empty refresh drops the old flags and the current choice, then stores
                    // false for every new id before the adapter redraws. An empty response leaves
                    // the list, the maps and the choice unchanged.
                    map.clear();
                    mapause.clear();
                    url = "";
                    name = "";
                    for (int i = 0; i <= infos.size() - 1; i++) {
                        map.put(infos.get(i).getId(), false);
                        mapause.put(infos.get(i).getId(), false);
                    }
                    adapter.initDatas(infos);
                }
            }


            @Override
            public void onFailure(String responseCode, String responseMsg) {
                // A failure stops the indicator and shows the server's message; the data is left
                // unchanged.
                xlistview.stopRefresh();
                CommonTools.showLongToast(SelectBackGroundMusicActivity.this, responseMsg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.BACKGROUNDSONG, params, handler);
    }

    //上拉加载更多数据
    public void getOnLoadHttpRespose() {
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("tag", "bjyy");
        // Example: after a refresh page is 1, so this asks for startpage 1, and a non-empty answer
        // raises page to 2 for the next pull.
        params.add("startpage", page + "");
        params.add("count", "15");

        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                xlistview.stopLoadMore();
                if (!StringUtils.isEmpty(response.getDataContent())) {
                    // page only advances on a non-empty answer, so after an empty one the next
                    // pull repeats the same start page.
                    page++;
                    List<SelectBackGroundMusicInfo> infos = JSONArray.parseArray(response.getDataContent(), SelectBackGroundMusicInfo.class);
                    // Each received id is set to false in both maps, which also clears the flags
                    // of an id already in the list.
                    for (int i = 0; i < infos.size(); i++) {
                        map.put(infos.get(i).getId(), false);
                        mapause.put(infos.get(i).getId(), false);
                    }
                    adapter.addDatas(infos);
                }
            }

            @Override
            public void onFailure(String responseCode, String responseMsg) {
                xlistview.stopLoadMore();
                CommonTools.showLongToast(SelectBackGroundMusicActivity.this, responseMsg);
            }

        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.BACKGROUNDSONG, params, handler);
    }

    @Override
    protected void onDestroy() {
        // Ends any preview when the activity is destroyed, not only when it is closed through OK
        // or back.
        Intent intent1 = new Intent(SelectBackGroundMusicActivity.this, SelectBackGroundMusicService.class);
        stopService(intent1);
        super.onDestroy();
    }
}
