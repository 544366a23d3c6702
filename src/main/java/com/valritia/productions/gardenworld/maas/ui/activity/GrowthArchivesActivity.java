/*
 * Shows a growth-archive list for the current class by chaining two requests. requestTerm, started
 * from initEvents, posts the organisation id to GROWTHARCHIONE, and semester.period_id is read
 * from its JSON into trem. Only after that does requestArchives post the Base64-encoded
 * organisation id, the class id and trem to GROWTHARCHITWO. Both network callbacks pass their
 * result to the main-thread Handler as a Message whose arg1 says which step it is, so all parsing
 * and UI work happen in handleMessage. Tapping a row whose isScheme is "1" opens
 * AlbumPreviewActivity with that row's fields and the current trem.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GrowthArchiveListEntity;
import com.valritia.productions.gardenworld.maas.entity.GrowthArchivesEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.GrowthArchivesAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

public class GrowthArchivesActivity extends BaseActivity{
    private ListView listview;
    private List<GrowthArchivesEntity> archivesEntity;
    private TextView tvTitle;
    private final static String TAG = "sun";
    /**
     * Semester period id from the first response. It is null until that response arrives, or if
     * parsing fails, and is forwarded both to the second request and to AlbumPreviewActivity.
     */
    private String trem;
    /**
     * Rows from the last successful archive response. The item click listener reads them by
     * position, so this must stay the same list that backs the adapter.
     */
    private List<GrowthArchiveListEntity>  list;
    /**
     * Created on the main thread during construction, so the no-argument Handler binds to the main
     * looper and handleMessage may touch views. An arg1 of 1 carries the term JSON, 3 carries the
     * archive JSON array, and anything else (the callbacks send 0) means failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == 1) {
                try{
                    // If semester or period_id is absent, the loading dialog is closed, a toast is
                    // shown and the second request is not sent.
                    Map<String, Object> dataMap = JSONObject.parseObject(msg.obj.toString(), Map.class);
                    Map<String, Object> semester = (Map<String, Object>)dataMap.get("semester");
                    trem= (String)semester.get("period_id");
                } catch(Exception e){
                    // Any parse failure lands here and is treated like an absent id, including a
                    // missing semester object or a period_id that is not a String.
                    trem = null;
                }
                if (trem == null) {
                    mLoadingDialog.dismiss();
                    CommonTools.showShortToast(GrowthArchivesActivity.this, R.string.pleasetryagain);
                    return;
                }
                // The loading dialog stays open across the second request; it is dismissed in the
                // arg1 3 branch or the failure branch.
                requestArchives();
            }else if(msg.arg1 == 3){
                // Appending "" turns the data content into a String for fastjson; each array
                // element becomes one GrowthArchiveListEntity and one list row.
                list=JSONArray.parseArray(msg.obj +"", GrowthArchiveListEntity.class);
                GrowthArchivesAdapter adapter=new GrowthArchivesAdapter(list,GrowthArchivesActivity.this);
                listview.setAdapter(adapter);
                mLoadingDialog.dismiss();
            }else {
                mLoadingDialog.dismiss();
                CommonTools.showShortToast(GrowthArchivesActivity.this, R.string.pleasetryagain);
            }
        }
    };

    public GrowthArchivesActivity() {
        super(R.layout.activity_growtharchives);
    }
    @Override
    protected void initViews() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        listview=(ListView)findViewById(R.id.listview);
    }
    @Override
    protected void initEvents() {
        tvTitle.setText("成长档案");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose isScheme is anything other than "1" do nothing when tapped.
                if(list.get(position).getIsScheme().equals("1")){
                    Intent intent=new Intent(GrowthArchivesActivity.this,AlbumPreviewActivity.class);
                    intent.putExtra("url",list.get(position).getUrl());
                    intent.putExtra("id",list.get(position).getId());
                    intent.putExtra("trem",trem);
                    intent.putExtra("mainid",list.get(position).getMainid());
                    startActivity(intent);
                }
            }
        });
        // Starts the request chain only once the click listener is in place.
        requestTerm();
    }
    public void onBackBtn(View view) {
        finish();
    }
    public void requestTerm(){
        // Shown here and dismissed only from handleMessage, so it covers both requests in the
        // chain.
        mLoadingDialog.show();
        RequestParams params = new RequestParams();
        Log.e("ddd",BaseApplication.getOuId());
        params.add("ouId",BaseApplication.getOuId());
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = response.getDataContent();
                // Inside this anonymous class, handler still means the Handler field. The local
                // GenericResponseHandler named handler is declared below and is not yet in scope,
                // so moving that declaration above this block would change what handler refers to.
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        };
        GenericResponseHandler handler = new GenericResponseHandler(this, dataHandler,true);
        HttpClientUtil.asyncPost(PssUrlConstants.GROWTHARCHIONE, params, handler);
    }
    public void requestArchives(){
        RequestParams params = new RequestParams();
        // Unlike requestTerm, the organisation id is Base64-encoded here and sent as ouid rather
        // than ouId. The class id comes from baseApplication.getGradeClass(), and trem must
        // already be set by the arg1 1 branch.
        params.add("ouid", Base64Util.encode(BaseApplication.getOuId()));
        params.add("gcid", baseApplication.getGradeClass().getGcId());
        params.add("trem",trem);
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 3;
                msg.obj = response.getDataContent();
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        };
        GenericResponseHandler handler = new GenericResponseHandler(this, dataHandler,true);
        HttpClientUtil.asyncPost(PssUrlConstants.GROWTHARCHITWO, params, handler);
    }
}
