/*
 * Shows the album categories for the current class and user, and lets the user add a category.
 * getHttpResponse posts gcId and ouid, and the success callback sends the response data through
 * the handler field. initDatas then parses that data as a JSON array of ClassAlbumCateEntity and
 * refills the list the adapter shows. The request starts in initViews, before initEvents creates
 * the adapter that initDatas refreshes. Returning from ClassAddCateActivity with result code 1
 * triggers a reload.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ClassAlbumCateEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.ClassablumAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册
 */
public class ClassAlbumActivity extends BaseActivity {
    private static final String TAG = "sun";
    private TextView title;
    private RecyclerView recyclerView;
    private ImageView addCate;
    private ClassablumAdapter adapter;
    /**
     * The same list instance is given to the adapter. initDatas clears and refills it in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<ClassAlbumCateEntity> datas = new ArrayList<>();

    public ClassAlbumActivity() {
        super(R.layout.activity_class_album);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.classalbum_recylerview);
        title = (TextView) findViewById(R.id.tvTitle);
        addCate = (ImageView) findViewById(R.id.mail_new);
        getHttpResponse();
    }

    @Override
    protected void initEvents() {
        title.setText("班级相册");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ClassablumAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        addCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassAlbumActivity.this, ClassAddCateActivity.class);
                // Opens the add-category screen. The list is reloaded only when that screen
                // returns result code 1.
                startActivityForResult(intent, 1);
            }
        });
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Without a network the method returns silently and the current list stays as it is.
     */
    public void getHttpResponse() {  //请求相册分类列表
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("gcId", baseApplication.getGradeClass().getGcId());
        params.put("ouid", baseApplication.getOuId());
        Log.d(TAG, "getHttpResponse: ouid = " + baseApplication.getOuId() + " , gcId = " + baseApplication.getGradeClass().getGcId());
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse resp) {
                Message message = new Message();
                message.obj = resp.getConcreteDataObject();
                // Moves the parsed data to the main thread through the handler before any list or
                // adapter change.
                ClassAlbumActivity.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(String statusCode, String msg) {
                Toast.makeText(baseApplication, "获取相册列表失败", Toast.LENGTH_SHORT).show();
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.PHOTOCATE, params, handler);
        Log.d(TAG, "getHttpRespopnse: UrlConstants.PHOTOCATE = " + PssUrlConstants.PHOTOCATE + "?" + params);
    }

    private void initDatas(Object obj) {
        // Concatenating with "" turns the response object into JSON text for fastjson to parse.
        String str = obj + "";
        List<ClassAlbumCateEntity>cates = JSONArray.parseArray(str, ClassAlbumCateEntity.class);
        datas.clear();
        datas.addAll(cates);
        adapter.notifyDataSetChanged();
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initDatas(msg.obj);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This tests resultCode, not requestCode, against 1.
        if (resultCode==1){
            getHttpResponse();
        }
    }
}
