/*
 * Shows a child's face photos in a one-column list of three rows and lets the user register,
 * photograph and upload face images. initViews seeds three placeholder rows and reads the id
 * parameter pair, then initEvents asks the server which face vendor applies; code "1" loads photos
 * over HTTP, code "2" registers through the web service and then loads photos from it. Background
 * threads, the upload task and the adapter report back by sending Messages to the single handler,
 * which switches on arg1 (and on what 3 for progress) to update the shared datas list and the two
 * dialogs. Uploads start from onActivityResult, go through sendPhoto, and their replies trigger a
 * fresh photo query.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.components.UFaceMulitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CommonEntity;
import com.valritia.productions.gardenworld.maas.entity.UfaceMsgEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.UFaceAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.common.JsonUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class UFaceActivity extends BaseActivity {

    private RecyclerView listFace;
    /**
     * Last record parsed from an arg1 1 reply; the handler places this one object in all three
     * rows.
     */
    private UfaceMsgEntity entity;
    private UFaceAdapter uFaceAdapter;
    /**
     * The adapter is built on this same list, so it is changed in place and followed by
     * notifyDataSetChanged; its size must stay three because the handler calls set on indexes 0 to
     * 2.
     */
    private List<UfaceMsgEntity> datas=new ArrayList<>();
    /**
     * Row index taken from arg2 of an arg1 6 message.
     */
    private int position;
    private TextView tvTitle;
    private Uri uri;
    /**
     * Random UUID plus ".jpg" chosen by photograph, or a file name carried in an arg1 6 message.
     */
    private String temName;
    private BaseApplication baseApplication;
    private SharedPreferencesUtil preferencesUtil;
    private ProgressDialog progressDialog; // 进度对话框
    private UFaceMulitiPost post;
    /**
     * Vendor code from the FACEWAY reply; "2" is kept if that request fails, and the value is
     * handed to every UFaceMulitiPost upload.
     */
    private String faceOfManufacturer = "2";
    /**
     * idKey is the parameter name found in the "id" extra and idVal the extra stored under that
     * name, so an "id" of "childId" makes every request send childId=<the childId extra>.
     */
    private String idKey;
    private String idVal;
    private static final String TAG = "sun";
    /**
     * Created on the main thread while the activity is constructed, so messages from worker
     * threads are handled there and can touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 4 is an upload reply: the progress dialog closes, a loading dialog covers the
            // photo reload, and the toast depends on whether the reply's msg equals the server's
            // invalid-photo text.
            if (msg.arg1 == 4) {
                progressDialog.dismiss();
                mLoadingDialog = new FlippingLoadingDialog(UFaceActivity.this, "数据处理中.\t.\t.");
                mLoadingDialog.show();
                UFaceActivity.this.queryPhoto();

                CommonEntity commonEntity = JSONObject.parseObject(msg.obj.toString(), CommonEntity.class);
                String msgStr = commonEntity.getMsg();
                if ("照片不合法".equals(msgStr)) {
                    Log.d(TAG, "handleMessage: 诈骗不会合法");

                    CommonTools.showLongToast(UFaceActivity.this, "照片不合法,请重新上传");
                } else {
                    CommonTools.showLongToast(UFaceActivity.this, "照片上传成功");
                }
                Log.d(TAG, "handleMessage:4 " + msg.obj);
            } else if (msg.arg1 == -1) {
                CommonTools.showLongToast(UFaceActivity.this, "上传失败");
                progressDialog.dismiss();
                Log.d(TAG, "handleMessage:-1 " + msg.obj);
            } else if (msg.what == 3) { // 设置进度条
                int progress = (int) msg.obj;
                progressDialog.setProgress(progress);
            } else if (msg.arg1==1){
                entity = JsonUtil.parseObject(msg.obj.toString(), UfaceMsgEntity.class);
                //添加数据
                datas.set(0,entity);
                datas.set(1,entity);
                datas.set(2,entity);
                Log.d(TAG, "handleMessage:ufaceMsgEntity "+msg.obj);
                Log.d(TAG, "handleMessage: ufaceMsgEntity "+entity);
                //更新数据
                uFaceAdapter.notifyDataSetChanged();
                mLoadingDialog.dismiss();
            }else if (msg.arg1==2){

                UfaceMsgEntity ufaceEntity=new UfaceMsgEntity();
                //添加数据
                datas.set(0,ufaceEntity);
                datas.set(1,ufaceEntity);
                datas.set(2,ufaceEntity);
                //更新数据
                uFaceAdapter.notifyDataSetChanged();

            }
            // Runs after the if chain for every message, so codes 5, 6, 7 and -1 are handled here
            // even when a branch above already ran.
            switch(msg.arg1){
                case 5:
                    Log.d(TAG, "handleMessage: 5"+msg.obj.toString());
                    JsonUtil.toObject(msg.obj.toString());
                    // The id of the registration reply decides the next step: -1 shows a toast and
                    // closes the screen, 0 or 1 reloads the photos (whose arg1 1 reply closes the
                    // loading dialog), and any other value just closes the dialog.
                    CommonEntity entity= JsonUtil.parseObject(msg.obj.toString(),CommonEntity.class);
                    int id = entity.getId();
                    switch (id){
                        case -1:
                            CommonTools.showShortToastString(UFaceActivity.this,"未开通此功能");
                            finish();
                            break;
                        case 0:
                        case 1:
                            queryPhoto();
                            break;
                        default:
                            mLoadingDialog.dismiss();
                            break;
                    }
                    break;
                case 6://拍照
                    // The sender puts the row index in arg2 and a file name in obj.
                    position = msg.arg2;
                    temName = (String) msg.obj;
                    break;
                case 7:
                    // A null check is needed because the progress dialog exists only after
                    // sendPhoto has run at least once.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    CommonTools.showLongToast(UFaceActivity.this, "照片上传成功");
                    // This path refreshes through the HTTP query used for vendor "1", not through
                    // the web service.
                    UFaceActivity.this.queryPhoto1();
                    break;
                case -1:
                    CommonTools.showShortToast(getApplicationContext(), R.string.uploadFaild);
                    progressDialog.dismiss();
                    Log.d(TAG, "handleMessage: -1 "+msg.obj);
                    break;
            }
        }
    };
    private int num = 1;
    private ArrayList<String> resUrl = new ArrayList<>();

    public UFaceActivity() {
        // BaseActivity receives the layout to inflate.
        super(R.layout.activity_uface);
    }

    @Override
    protected void initViews() {

        // One empty entity fills the three rows so the list has its fixed size before any reply
        // arrives.
        UfaceMsgEntity ufaceEntity=new UfaceMsgEntity();
        datas.add(ufaceEntity);
        datas.add(ufaceEntity);
        datas.add(ufaceEntity);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listFace = (RecyclerView) findViewById(R.id.list_face);
        // Span count 1 gives a single column, so the grid behaves as a vertical list.
        GridLayoutManager layoutManager=new GridLayoutManager(UFaceActivity.this,1);

        listFace.setLayoutManager(layoutManager);
        uFaceAdapter=new UFaceAdapter(UFaceActivity.this,datas,handler);
        listFace.setAdapter(uFaceAdapter);

        idKey = getIntent().getStringExtra("id");
        idVal = getIntent().getStringExtra(idKey);
    }

    /**
     * Sends ouid and the id pair; on success it does not touch the list itself but sends arg1 2 so
     * the handler clears the rows.
     */
    private void deletePhoto() {
        RequestParams params=new RequestParams();
        params.add("ouid",BaseApplication.getOuId());
        params.add(idKey,idVal);
        GenericResponseHandler responseHandler=new GenericResponseHandler(UFaceActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                CommonTools.showShortToastString(UFaceActivity.this,"删除成功");
                Message msg =new Message();
                msg.arg1=2;
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(String failureCode, String msg) {
                CommonTools.showShortToastString(UFaceActivity.this,"删除失败,请稍后再试");
            }
        },true);
        HttpClientUtil.asyncPost(PssUrlConstants.DELETEPHOTO,params,responseHandler);
        Log.d(TAG, "deletePhoto: url "+PssUrlConstants.DELETEPHOTO+"?"+params);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("人脸识别");

        getFaceType();
    }
    /*-------------------------------------0是未开通，1和2是不同的人脸识别厂商---------------------------------------------*/
    private void getFaceType() {
        RequestParams params=new RequestParams();
        params.put("ouid",BaseApplication.getOuId());
        HttpClientUtil.asyncPost(PssUrlConstants.FACEWAY, params, new GenericResponseHandler(UFaceActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                String jsonStr = data.getConcreteDataObject().toString();

                faceOfManufacturer = jsonStr;
                switch (faceOfManufacturer) {
                    case "0":
                        CommonTools.showLongToast(getApplicationContext(), "学校未开通人脸");
                        break;
                    case "1":
                        UFaceActivity.this.queryPhoto1();
                        break;
                    case "2":
                        UFaceActivity.this.registeredFace2();
                        break;
                }
            }

            @Override
            public void onFailure(String failureCode, String msg) {
                CommonTools.showLongToast(UFaceActivity.this, "请重试");
            }
        }, true));
    }
    /**
     * Sends the same fields as registeredFace2 over asynchronous HTTP instead of the web service,
     * and reloads photos only on success; a failure is just logged and the loading dialog stays
     * open.
     */
    public void registeredFace() {

        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
        mLoadingDialog.show();

        RequestParams params = new RequestParams();
        params.put("name", getIntent().getStringExtra("childName"));
        params.put("phone", getIntent().getStringExtra("fmPhone"));
        params.put("childId", getIntent().getStringExtra("childId"));
        params.put(idKey, idVal);
        params.put("type","0");
        params.put("ouid",baseApplication.getOuId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(UFaceActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Log.d(TAG, "onSuccess: "+data.getConcreteDataObject().toString());
                queryPhoto();
            }

            @Override
            public void onFailure(String failureCode, String msg) {
                Log.d(TAG, "onFailure:message "+msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.REGISTEREDFACE, params, responseHandler);
        Log.d(TAG, "registeredFace:url " + PssUrlConstants.REGISTEREDFACE + "?" + params);
    }
    public void registeredFace2() {


        mLoadingDialog = new FlippingLoadingDialog(UFaceActivity.this, "数据处理中.\t.\t.");
        mLoadingDialog.show();

        // Webservice.request returns only with the reply, so it runs off the main thread, and the
        // result goes back as an arg1 5 message. On an exception nothing is sent and the loading
        // dialog closes.
        new Thread() {
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", getIntent().getStringExtra("childName"));
                params.put("phone", getIntent().getStringExtra("fmPhone"));
                params.put("childId", getIntent().getStringExtra("childId"));
                params.put(idKey, idVal);
                params.put("type","0");
                params.put("ouid", baseApplication.getOuId());

                // Service code "3013" registers the face; its reply is read by case 5 of the
                // handler.
                Log.d(TAG, "run: 3013 params"+params.toString());

                try {
                    WebserviceResponse response = Webservice.request("3013", params);
                    Object concreteDataObject = response.getConcreteDataObject();
                    Message msg = new Message();
                    msg.arg1 = 5;
                    msg.obj = concreteDataObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLoadingDialog.dismiss();
                }
            }
        }.start();
    }
    /**
     * Queries with type "2" and the logged-in user's id; the reply is a JSON array of image paths,
     * and each is prefixed with DOWNLOAD_IMG.
     */
    public void queryPhoto1() {
        RequestParams params=new RequestParams();
        params.put("ouid",BaseApplication.getOuId());
        params.put("id", BaseApplication.getInstance().getUserId_2());
        params.put("type", "2");

        GenericResponseHandler responseHandler = new GenericResponseHandler(UFaceActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {

                String json = "" + data.getConcreteDataObject();
                List parseArray = JSONArray.parseArray(json);
                if (parseArray != null) {
                    UfaceMsgEntity ufaceEntity=new UfaceMsgEntity();
                    // Index 0 to 2 fill img1 to img3 and later entries are ignored; for example
                    // ["a.jpg","b.jpg"] sets img1 and img2 and leaves img3 as it was on a new
                    // entity.
                    for (int i = 0; i < parseArray.size(); i++) {
                        switch (i) {
                            case 0:
                            ufaceEntity.img1 = PssUrlConstants.DOWNLOAD_IMG+parseArray.get(i).toString();
                                break;
                            case 1:
                                ufaceEntity.img2 = PssUrlConstants.DOWNLOAD_IMG+parseArray.get(i).toString();
                                break;
                            case 2:
                                ufaceEntity.img3 = PssUrlConstants.DOWNLOAD_IMG+parseArray.get(i).toString();
                                break;
                        }
                    }
                    // Clearing and adding three copies keeps the list at size three, so later set
                    // calls on indexes 0 to 2 still work.
                    datas.clear();
                    datas.add(ufaceEntity);
                    datas.add(ufaceEntity);
                    datas.add(ufaceEntity);

                    uFaceAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(String failureCode, String msg) {
                CommonTools.showShortToast(UFaceActivity.this, R.string.getPhotoFailed);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERYYSHfACE, params, responseHandler);
    }
    /**
     * Runs service code "3012" on a new thread because the call blocks; only a non-null result is
     * posted as arg1 1, so the rows change only when data came back.
     */
    public void queryPhoto() {
        new Thread() {
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put(idKey, idVal);
                params.put("ouid", baseApplication.getOuId());
                try {
                    WebserviceResponse response = Webservice.request("3012", params);
                    Object concreteDataObject = response.getConcreteDataObject();
                    if (concreteDataObject != null) {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj = concreteDataObject;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mLoadingDialog.dismiss();
                }
            }
        }.start();

    }

    public void onBackBtn(View view){
        finish();
    }

    /**
     * Does nothing unless external storage is mounted; the camera is told to write into
     * Constants.CAMERAIMG under a new random name, and the uri is kept in a field so it outlives
     * this call.
     */
    public void photograph() {

        String state = Environment.getExternalStorageState(); // 判断SD卡是否插入；
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                temName = UUID.randomUUID().toString() + ".jpg";
                uri = Uri.fromFile(new File(Constants.CAMERAIMG, temName));
                Log.d(TAG, "photograph:url " + uri);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 1 identifies the camera capture.
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                CommonTools.showShortToastString(UFaceActivity.this, "未找到相机应用");
            }
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityReenter:resultCode " + resultCode);
        Log.d(TAG, "onActivityReenter:requestCode " + requestCode);
        // Only a RESULT_OK result for request code 2 starts an upload; its intent must carry a
        // "file" path and an "imgType" string, for example "1" which becomes type 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    final String path = intent.getStringExtra("file");
                    File tempFile = new File(path);
                    // The shared list is emptied first, so each upload sends exactly one file.
                    resUrl.clear();
                    resUrl.add(tempFile.getAbsolutePath());
                    int imgType = Integer.parseInt(intent.getStringExtra("imgType"));
                    sendPhoto(resUrl, handler,imgType);
                    Log.d(TAG, "onActivityResult: "+intent.getStringExtra("imgType"));
                    Log.d(TAG, "onActivityResult: "+intent.getStringExtra("file"));
                    break;
            }
        }
        // The base class sees every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Stops with a toast when there is no network; otherwise the progress dialog is shown before
     * the task starts, so the progress, success and failure messages always find it.
     */
    public void sendPhoto(ArrayList<String> resUrl, Handler handler, int imgType) {
        if (!NetworkUtils.isNetworkAvailable(baseApplication.getInstance())) { // 判断网络是否打开
            CommonTools.showShortToastString(
                    baseApplication.getInstance(), "未打开网络连接");
            return;
        }
        createProgressBar();// 显示进度条

        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("ouid", baseApplication.getOuId());
            // The map carries the image path list, the id pair and the numeric type alongside the
            // separate arguments passed to the task.
            data.put("imgs", resUrl);
            data.put(idKey, idVal);
            data.put("type", imgType);
            Log.d(TAG, "sendPhoto: datamap" + data);
            post = new UFaceMulitiPost(
                    UFaceActivity.this, resUrl, data, handler,idKey, idVal, faceOfManufacturer);
            // A new cached thread pool is built for each upload, so uploads do not wait on other
            // tasks.
            post.executeOnExecutor(Executors.newCachedThreadPool());
        } catch (Exception e) {
            e.printStackTrace();
            CommonTools.showShortToastString(
                    this, "上传照片失败,请检查网络连接");
            progressDialog.dismiss();
        }

    }

    public void createProgressBar() {
        // A fresh dialog replaces any earlier one on each upload; max 100 matches the percent
        // values sent with what 3.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 样式（水平滚动条）
        progressDialog.setTitle("正在上传,请稍等"); // 标题
        progressDialog.setIndeterminate(false);
        // Not cancelable, so only the handler's success or failure messages close it.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();
    }

}
