/*
 * Reports a multipart image upload back to the caller and then registers the uploaded image URLs
 * with the server. The superclass uploads actualPaths to the UFACEPHOTO file base and calls back
 * here. On success, the URL list comes back as a JSON array and is joined with commas.
 * faceOfManufacturer then picks how to register it: a web service call on a background thread, an
 * HTTP POST, or just a toast. Every outcome reaches the caller's Handler as a Message: arg1 -1 for
 * errors, 4 or 7 for success, and what 3 for progress.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片上传
 */
public class UFaceMulitiPost extends AbstractHttpMultipartPost {

    private static final String TAG = "sun";
    private Handler handler;
    private Context context;
    /** 用来移除压缩文件用的 **/
    private List<String> lsTemporaryFilePath = new ArrayList<String>();
    //学校判断 是否是学校开通人头
    private String  faceOfManufacturer;
    /**
     * id is used as a request key name, not a value, and idVal as its value in the web service
     * call made by sendPhotoToHttp2.
     */
    private String  id;
	private String  idVal;
    /**
     * map is kept in the inherited dataMap; onPostExecuteSuccess later reads "ouid" as a String
     * and "type" as an Integer from it.
     */
    public UFaceMulitiPost(Context context,ArrayList<String> actualPaths, Map<String, Object> map, Handler handler, String id, String idVal,String faceOfManufacturer){
        super(actualPaths, CommonEnumConstants.FileBaseUrlEnum.UFACEPHOTO);
        this.dataMap = map;
        this.handler = handler;
        this.id = id;
        this.idVal = idVal;
        this.faceOfManufacturer = faceOfManufacturer;
        this.context = context;
    }

    @Override
    public void afterFinishUp(String result) {

    }

    /**
     * Runs after a successful upload with the server's response text, expected to be a JSON array
     * of file URLs.
     */
    @Override
    public void onPostExecuteSuccess(String urls) {
        //删除压缩后生成的新文件
        if (lsTemporaryFilePath!=null && lsTemporaryFilePath.size()>0){
            File f;
            for (String temporaryFilePath:lsTemporaryFilePath){
                f =new File(temporaryFilePath);
                f.delete();
            }
        }



        Log.d(TAG, "onPostExecuteSuccess: urls "+urls);
        //获取到集合
        String reString = "" ;
        if (!StringUtils.isEmpty(urls)) {
            List<Object> ls;
            try{
                ls = JSON.parseArray(urls);
            }catch (Exception e){
                // A response that is not a JSON array is reported as arg1 -1 with code E001, and
                // no registration request is sent.
                Message message = new Message();
                message.arg1 = -1;
                message.obj = "E001";//解析json数据失败
                handler.sendMessage(message);
                return;
            }

            // Builds a string with a leading comma, skipping empty entries: ["a.jpg","","b.png"]
            // gives ",a.jpg,b.png".
            for (Object j:ls){
                if (StringUtils.isEmpty(j.toString())){
                    continue;
                }
                String[] notes = j.toString().split("[.]");
                String fileName = notes[notes.length-1];
                reString  +=","+ j.toString();
            }
        }

        //如果 集合的大小小于 2 说明参数有问题
        if (StringUtils.isEmpty(reString) || reString.length() < 2){
            return;
        }
        // "0" shows a toast only, "2" calls the web service, "1" posts to FREEFACE, and any other
        // value does nothing. substring(1) strips the leading comma, leaving "a.jpg,b.png".
        switch (faceOfManufacturer){
            case "0":
                CommonTools.showLongToast(context, "\u5b66\u6821\u672a\u5f00\u901a\u4eba\u8138");
                break;
            case "2":
                sendPhotoToHttp2((String) dataMap.get("ouid"),reString.substring(1, reString.length()),(Integer) dataMap.get("type"));
                Log.d(TAG, "onPostExecuteSuccess: "+ reString.substring(1, reString.length()));
                break;
            case "1":
                sendPhotoToHttp((String) dataMap.get("ouid"),reString.substring(1, reString.length()));
                break;
            default:
                break;
        }


    }

    /**
     * Sends the organization id, teacher id and class id taken from BaseApplication to FREEFACE,
     * together with type "2", the comma-separated URLs and an empty feature. Success is reported
     * as arg1 7 and failure as arg1 -1 with the failure text.
     */
    private void sendPhotoToHttp(String ouId,String imgurl){
        RequestParams params = new RequestParams();
        params.put("ouid",BaseApplication.getOuId());//机构ID
        params.put("id",BaseApplication.getInstance().getUserId_2());//机构老师id
        params.put("gcId",BaseApplication.getInstance().getGradeClass().getGcId());//班级ID
        params.put("type","2");
        params.put("img",imgurl);//图片url     逗号分割
        params.put("feature","");//为空


        HttpClientUtil.asyncPost(PssUrlConstants.FREEFACE, params,new GenericResponseHandler(context, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message message = new Message();
                message.arg1 = 7;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String resCode, String failureMsg) {
                Message message = new Message();
                message.arg1 = -1;
                message.obj = failureMsg;
                handler.sendMessage(message);
            }
        },true));



    }

    /**
     * The request is built from ouid, the caller-named id key, the joined URLs and the image type,
     * then sent as service "3015" on a new thread instead of the calling thread.
     */
    private void sendPhotoToHttp2(String ouId, final String imageUrls, int type){

        HashMap map = new HashMap();
        map.put("ouid",ouId);
        map.put(id,idVal);
        map.put("imageUrl",imageUrls);
        map.put("imgType",type);


        new Thread(){
            @Override
            public void run() {
                try {
                    Message message;
                    WebserviceResponse data = Webservice.request("3015", map);
                    message = new Message();
                    // Success needs both a non-exception data type and a body other than "{}". It
                    // is reported as arg1 4 with the data object; anything else is arg1 -1 with no
                    // obj.
                    if (data.getDataType() != GenericIoDataType.EXCEPTION  && !data.getConcreteDataObject().equals("{}")) {
                        message.arg1 = 4;
                        message.obj = data.getConcreteDataObject();
                    }else {
                        message.arg1 = -1;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Posts ouid, familyId and imageUrl to UFACEUPLOAD. The response handler is bound to the main
     * activity from AppManager rather than the stored context.
     */
    private void sendPhotoToHttp(String ouId, String familyId, String imageUrl){
        final RequestParams params = new RequestParams();
        params.add("ouid", ouId);
        params.add("familyId", familyId);
        params.add("imageUrl", imageUrl);

        GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), new LoadDatahandler(){
            @Override
            public void onSuccess(PssGenericResponse data) {

                Log.d(TAG, "onSuccess:data.getConcreteDataObject() "+data.getConcreteDataObject().toString());

                Message message = new Message();
                message.arg1 = 4;
                // Success sends arg1 4 with the response's data content as obj.
                message.obj = data.getDataContent();
                handler.sendMessage(message);

            }

            @Override
            public void onFailure(String resCode, String failureMsg) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.arg1 = -1;
                message.obj = failureMsg;
                handler.sendMessage(message);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.UFACEUPLOAD, params, responseHandler);

        Log.d(TAG, "sendPhotoToHttp:url "+PssUrlConstants.UFACEUPLOAD+"?"+params);
    }

    /**
     * A failed upload is reported as arg1 -1 with code E002.
     */
    @Override
    public void onPostExecutefiled() {
        Message message = new Message();
        message.arg1 = -1;
        message.obj = "E002";
        handler.sendMessage(message);
    }
    /**
     * Progress uses the what field (3) rather than arg1, so the receiver must check what to tell
     * it apart from results. Only the first value is forwarded, so values must not be empty.
     */
    @Override
    protected void onProgressUpdate(Integer ... values) {
        Message message = new Message();
        message.what = 3;
        message.obj = values[0];
        handler.sendMessage(message);
        super.onProgressUpdate(values);
    }


}
