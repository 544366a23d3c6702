/*
 * Shows a points leaderboard in a list that can be pulled down to refresh and pulled up to load
 * more. initViews builds the list and adapter in initview, then starts a refresh.
 * OnRefreshInteraction requests page 0 and replaces the adapter's data, and OnLoadInteraction
 * requests the page held in pageCount and appends to it. The two requests share pageCount: a
 * refresh resets it to 1 and each successful load increments it, so successive loads ask for pages
 * 1, 2, 3 and so on. Both requests send the same session, account type and organisation parameters
 * with a page size of 10.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.InteractionInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RanklistActivity extends BaseActivity implements XListView.IXListViewListener{
    private XListView listview;
    private CommonAdapter<InteractionInfo> adapter;
    private List<InteractionInfo> datas;
    /**
     * Index of the next page for load-more; page 0 is always fetched by a refresh.
     */
    private int pageCount=1;
    private TextView tvTitle;

    public RanklistActivity() {
        super(R.layout.ranklist_activity);
    }

    @Override
    protected void initViews() {
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("积分排行榜");
        listview = (XListView) findViewById(R.id.listview);
        // initview must run first, because the refresh callbacks use `adapter` and `listview`.
        initview();
        OnRefreshInteraction();
    }
    public void onBackBtn(View view) {
        finish();
    }
    public void initview() {
        listview.setXListViewListener(this);//下拉刷新上拉加载接口回调
        listview.setPullLoadEnable(true);//开启上拉加载
        listview.setPullRefreshEnable(true);//开启下拉刷新
        // With both pause flags false, the image loader keeps loading while the list scrolls or
        // flings.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        datas = new ArrayList<>();
        adapter = new CommonAdapter<InteractionInfo>(this, datas, R.layout.item_interaction) {
            @Override
            public void convert(ViewHolder helper, InteractionInfo item) {
                helper.setImagereurl(R.id.img,item.getAccimg());
                helper.setText(R.id.name, item.getAccname());
                helper.setText(R.id.number, item.getTotalintergral()+"");
                helper.setText(R.id.tv_name, item.getNo());
                TextView textView = helper.getView(R.id.tv_name);
                // Only the first three rows get special colours (positions 0, 1 and 2 use red, two
                // and three), and every other row gets black. Every branch sets a colour so that a
                // recycled row does not keep a top-three colour.
                int i = helper.getposition();
                if(i==0){
                    textView.setTextColor(getResources().getColor(R.color.red));
                }else if(i==1){
                    textView.setTextColor(getResources().getColor(R.color.two));
                }else if(i==2){
                    textView.setTextColor(getResources().getColor(R.color.three));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.black));
                }
            }
        };
        listview.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        OnRefreshInteraction();
    }

    @Override
    public void onLoadMore() {
        OnLoadInteraction();
    }
    public void OnRefreshInteraction(){
        final RequestParams params = new RequestParams();
        params.add("s_id",BaseApplication.getSessionId());
        // A refresh always starts again from the first page.
        params.add("startpage", 0+"");
        params.add("count", "10");
        params.add("acctype","nk");
        params.add("ouid", BaseApplication.getOuId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse commonResponses) {
                // The parsed page replaces the adapter's contents rather than being added to them.
                datas = JSONArray.parseArray(commonResponses.getDataContent(), InteractionInfo.class);
                adapter.initDatas(datas);
                // Resetting to 1 makes the next load-more request the page after the one just
                // fetched.
                pageCount=1;
                // The header indicator is stopped on both success and failure, so it never keeps
                // spinning after a reply.
                listview.stopRefresh();
            }
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.showShortToast(RanklistActivity.this,errorMsg);
                listview.stopRefresh();
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.TOTALORDER,params,responseHandler);
    }

    public void OnLoadInteraction() {
        final RequestParams params = new RequestParams();
        params.add("s_id",BaseApplication.getSessionId());
        // Uses the shared counter, for example page 1 right after a refresh.
        params.add("startpage", pageCount+"");
        params.add("count", "10");
        params.add("acctype","nk");
        params.add("ouid", BaseApplication.getOuId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse commonResponses) {
                List<InteractionInfo> interactionInfos = JSONArray.parseArray(commonResponses.getDataContent(), InteractionInfo.class);
                adapter.addDatas(interactionInfos);
                // The counter advances only on success, so a failed load asks for the same page
                // again next time.
                pageCount++;
                listview.stopLoadMore();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.showShortToast(RanklistActivity.this,errorMsg);
                listview.stopLoadMore();
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.TOTALORDER,params,responseHandler);
    }

    @Override
    protected void initEvents() {

    }
}
