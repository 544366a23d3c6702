/*
 * Lists the photos in one album category, given by the "cateId" and "name" intent extras. It
 * reuses the album-list layout and view ids. getHttpResponse posts ouid and cateId, and the
 * handler field hands the result to initDatas, which refills the shared list as
 * ClassAlbumPhotoEntity items. The add button opens ClassAddPhoto for the same category. Any
 * RESULT_OK return reloads the list. deletePhoto sends a comma-separated id list and reloads when
 * the server reports success.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ClassAlbumPhotoEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.ClassAlbumPhotoAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册分类下的相片
 */
public class ClassAlbumPhotoActivity extends BaseActivity {
    private static final String TAG = "sun";
    private TextView title,phototitle;
    private RecyclerView recyclerView;
    private LinearLayout addImg,layChoise;
    private ClassAlbumPhotoAdapter adapter;
    /**
     * The same list is shared with the adapter and refilled in place by initDatas.
     */
    private List<ClassAlbumPhotoEntity> datas = new ArrayList<>();

    public ClassAlbumPhotoActivity() {
        super(R.layout.activity_class_album);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.classalbum_recylerview);
        title = (TextView) findViewById(R.id.tvTitle);
        // The layNewmail container is used as the add-photo button.
        addImg = (LinearLayout) findViewById(R.id.layNewmail);
        getHttpResponse();
    }

    @Override
    protected void initEvents() {
        // The screen title is the category name passed in by the caller.
        title.setText(getIntent().getStringExtra("name"));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ClassAlbumPhotoAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassAlbumPhotoActivity.this, ClassAddPhoto.class);
                // Forwards the category id. ClassAddPhoto sends it as the cateId field of its
                // upload.
                intent.putExtra("cateId", getIntent().getStringExtra("cateId"));
                startActivityForResult(intent, 1);
            }
        });
    }


    public void onBackBtn(View v) {
        finish();
    }

    public void getHttpResponse() {  //请求相片列表
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        // ouid and cateId are the only fields sent, so the server picks the photos by category.
        RequestParams params = new RequestParams();
        params.add("ouid", baseApplication.getOuId());
        params.add("cateId", getIntent().getStringExtra("cateId"));
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse resp) {
                Message message = new Message();
                message.obj = resp.getConcreteDataObject();
                ClassAlbumPhotoActivity.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(String statusCode, String msg) {
                Toast.makeText(baseApplication, "未获取到相片", Toast.LENGTH_SHORT).show();
            }
        });
        HttpClientUtil.asyncPost(PssUrlConstants.ALBUMPHOTO, params, handler);
        Log.d(TAG, "getHttpResponse:PssUrlConstants.ALBUMPHOTO " + PssUrlConstants.ALBUMPHOTO + "?" + params);
    }

    /**
     * Builds the photoIds field from List.toString and strips the brackets. ["12", "34"] gives
     * "[12, 34]" and then "12, 34", with a space after each comma. An empty list gives "".
     */
    public void deletePhoto(List<String>ids) {  //删除照片
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(baseApplication, "删除失败",Toast.LENGTH_SHORT ).show();
            return;
        }
        String buffer = ids.toString();
        String id = buffer.substring(1,buffer.length()-1);   //去除首尾的方括号
        Log.d(TAG, "deletePhoto: buffer" + buffer);
        RequestParams params = new RequestParams();
        params.add("ouid", baseApplication.getOuId());
        params.add("photoIds", id);
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse resp) {
                Toast.makeText(baseApplication, "删除成功!",Toast.LENGTH_SHORT ).show();
                // A successful delete is followed by a full reload, so the grid matches the
                // server.
                getHttpResponse();
            }

            @Override
            public void onFailure(String statusCode, String msg) {
                Toast.makeText(baseApplication, "删除失败",Toast.LENGTH_SHORT ).show();
            }
        });
        HttpClientUtil.asyncPost(PssUrlConstants.DELETEPHOTO, params, handler);
        Log.d(TAG, "getHttpResponse:PssUrlConstants.DELETEPHOTO " + PssUrlConstants.DELETEPHOTO + "?" + params);
    }

    private void initDatas(Object obj) {
        // The response object is turned into JSON text and parsed into photo entities.
        String str = obj + "";
        List<ClassAlbumPhotoEntity> photos = JSONArray.parseArray(str, ClassAlbumPhotoEntity.class);
        datas.clear();
        datas.addAll(photos);
        adapter.notifyDataSetChanged();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initDatas(msg.obj);
        }
    };
    private boolean isChecked = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here that returns RESULT_OK causes a reload. ClassAddPhoto
        // returns that code after a successful upload.
        if (resultCode == RESULT_OK) {
            getHttpResponse();
        }
    }
}
