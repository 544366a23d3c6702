/*
 * Shows the gift records as a paged list with pull-to-refresh and load-more. startpage is the page
 * index sent to the server, and datasall collects every page received; it is the list the adapter
 * shows. initEvents requests page 0, onRefresh empties the records and starts again at page 0, and
 * onLoadMore advances the page. Each successful reply appends its pays array and either attaches a
 * new adapter or tells the existing one to redraw. A failed request steps the page index back, and
 * every reply ends by stopping the list's spinners through onLoad.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GiftEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TechectListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listview;
    /**
     * Zero-based index of the last page requested; it is decremented again when that load fails.
     */
    private int startpage = 0;
    /**
     * Holds only the most recent page; datasall is what the screen shows.
     */
    private List<GiftEntity> datas = new ArrayList<>();
    private List<GiftEntity> datasall = new ArrayList<>();
    private CommonAdapter<GiftEntity> adapter;
    /**
     * When a message with arg1 equal to 2 arrives, builds an adapter over datasall, attaching it
     * on page 0 and otherwise only redrawing. Its row text leaves out the value label used by the
     * adapter in getHttpResponse.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1==2){
                adapter = new
                        CommonAdapter<GiftEntity>(TechectListActivity.this,datasall,R.layout.item_gift) {
                            @Override
                            public void convert(ViewHolder holder, GiftEntity entity) {
                                holder.setText(R.id.tv_namm,entity.getReceivername());
                                holder.setText(R.id.tv_tv,entity.getGiftName() + "," + entity.getAmt() + StringUtils.getText(TechectListActivity.this, R.string.element));
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // sendtime is read as milliseconds since the epoch and shown in
                                // the device's time zone.
                                holder.setText(R.id.tv_time,simpleDateFormat.format(new Date(Long.valueOf(entity.getSendtime()))));
                            }
                        };
                if(startpage==0) {
                    listview.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
                onLoad();
            }
        }
    };
    public TechectListActivity() {
        super(R.layout.activity_techectlist);
    }

    /**
     * 后退
     * @param view
     */
    public void onBackBtn(View view){
        this.finish();
    }

    @Override
    protected void initViews() {
        listview= (XListView) findViewById(R.id.listView);
        TextView tvTitle= (TextView) findViewById(R.id.tvTitle);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        tvTitle.setText(R.string.giftlist);
    }

    @Override
    protected void initEvents() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(TechectListActivity.this,ToSendGiftActivity.class);
                // Row positions are one higher than datasall indexes, so row position 1 opens
                // datasall element 0.
                intent.putExtra("giftname",datasall.get(position-1).getGiftName());
                intent.putExtra("giftimg",datasall.get(position-1).getGiftImg());
                intent.putExtra("giftcontent",datasall.get(position-1).getGiftContent());
                intent.putExtra("amt",datasall.get(position-1).getAmt());
                startActivity(intent);
            }
        });
        // 获取礼物记录列表
        getHttpResponse(startpage);
    }

    private void getHttpResponse(int page){
        RequestParams params=new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        // count fixes the page size at 10 records.
        params.add("startpage", "" + page);
        params.add("count", "" + 10);
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                JSONObject jsonObject= JSONObject.parseObject(response.getDataContent());
                jsonObject.get("pays");
                datas.clear();
                datas= JSONArray.parseArray(jsonObject.get("pays").toString(),GiftEntity.class);
                // Appended rather than replaced, so load-more pages stack below earlier ones.
                datasall.addAll(datas);
                // A new adapter is needed on page 0 (the first load or a refresh) or when none
                // exists yet. Later pages only notify, because the existing adapter already wraps
                // datasall and sees the appended rows.
                boolean attach = startpage == 0 || adapter == null;
                if (attach) adapter = new
                        CommonAdapter<GiftEntity>(TechectListActivity.this,datasall,R.layout.item_gift) {
                            @Override
                            public void convert(ViewHolder holder, GiftEntity entity) {
                                holder.setText(R.id.tv_namm,entity.getReceivername());
                                holder.setText(R.id.tv_tv,entity.getGiftName() + "," + StringUtils.getText(TechectListActivity.this,R.string.value) + entity.getAmt() + StringUtils.getText(TechectListActivity.this, R.string.element));
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                holder.setText(R.id.tv_time,simpleDateFormat.format(new Date(Long.valueOf(entity.getSendtime()))));
                            }
                        };
                if(attach) {
                    listview.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
                onLoad();
            }
            @Override
            public void onFailure(String code, String msg) {
                CommonTools.showLongToast(TechectListActivity.this,msg);
                // Undoes onLoadMore's increment so the next load-more asks for the same page
                // again. For example, a failed request for page 3 leaves startpage at 2. Page 0 is
                // not decremented, so the index stays non-negative.
                if(startpage>0) {
                    startpage--;
                }
                onLoad();
            }
        },true);
        HttpClientUtil.asyncPost(PssUrlConstants.GIFT, params, handler);
    }
    @Override
    public void onRefresh() {
        // Cleared before the request so the reply for page 0 is not appended to the old records.
        datasall.clear();
        startpage=0;
        getHttpResponse(startpage);
    }


    @Override
    public void onLoadMore() {
        // Incremented before the request; onFailure undoes it.
        startpage++;
        getHttpResponse(startpage);

    }

    /**
     * Called after every reply, success or failure, so neither the refresh nor the load-more
     * indicator is left running.
     */
    private void onLoad(){
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(StringUtils.getText(TechectListActivity.this, R.string.refresh));
    }
}
