/*
 * Uploads files through the multipart base class and then registers a category that points at the
 * first uploaded file. The constructor stores the form values in the inherited dataMap. Once the
 * upload returns a JSON array of file URLs, onPostExecuteSuccess reads gcId, name and ouid from
 * that map and calls sendCateToHttp. Every outcome reaches the caller's Handler as a Message: what
 * 3 carries upload progress, arg1 4 marks the category as saved, and arg1 -1 or -2 with an error
 * code string in obj marks a failed upload, parse or category request.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CateMultiPost extends AbstractHttpMultipartPost {
    private Handler mHandler;
    private List<String> lsTemporaryFilePath = new ArrayList<>();

    /**
     * The handler, the true flag and the context go to the base class; the handler is also kept
     * here so the callbacks below can post to it.
     */
    public CateMultiPost(ArrayList<String> filePath, Map<String, Object> dataMap, Handler handler,Context context) {
        super(filePath, CommonEnumConstants.FileBaseUrlEnum.CLASSPHOTO,handler,true,context);

        Log.d("1111", "FriendCircleMultiPost: 111"+filePath);
        this.dataMap = dataMap;
        mHandler = handler;
    }

    /**
     * Posts the category form to ADDCATE asynchronously. The outcome arrives later on the handler
     * as arg1 4, or as arg1 -1 with E003.
     */
    public void sendCateToHttp(String classId,String cateName,String psId,String imgUrl) {
        RequestParams params = new RequestParams();
        params.add("gcId",classId);
        params.add("name", cateName );
        params.add("ouid", psId);
        params.add("img", imgUrl);

        GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(),
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        Message message = new Message();
                        message.arg1 = 4;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        Message messages = new Message();
                        messages.arg1 = -1;
                        messages.obj = "E003";
                        mHandler.sendMessage(messages);
                    }
                }
                ,false);

        HttpClientUtil.asyncPost(PssUrlConstants.ADDCATE, params, responseHandler);

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Message msg = new Message();
        msg.what = 3;
        // Only values[0] is read, so each progress update must carry at least one value; obj holds
        // it as an Integer.
        msg.obj = values[0].intValue();
        mHandler.sendMessage(msg);
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecuteSuccess(String result) {
        // Each path listed in lsTemporaryFilePath is deleted before the result is handled,
        // whatever the result turns out to be.
        if(lsTemporaryFilePath!=null && lsTemporaryFilePath.size()>0){
            for(String url:lsTemporaryFilePath){
                File f = new File(url);
                f.delete();
            }
        }
        String urls = "";
        // An empty result leaves urls empty, which leads to the arg1 -2 message further down.
        if (StringUtils.isEmpty(result)) {

        } else {
            List<Object> lsUrlObject;
            try {
                lsUrlObject = JSON.parseArray(result);
            }catch (Exception e){
                Message messages = new Message();
                messages.arg1 = -1;
                messages.obj = "E001";
                mHandler.sendMessage(messages);
                return;
            }
            for (Object curImgPath : lsUrlObject) {

                if (StringUtils.isEmpty(curImgPath.toString()))
                    continue;
                // The type is the text after the last dot. For "x/a.mp3" the split gives ["x/a",
                // "mp3"], so the entry added is ",mp3:x/a.mp3"; a path with no dot uses its whole
                // text as the type and falls to the plain branch.
                String[] sourceStrArray = curImgPath.toString().split("[.]");
                String strType = sourceStrArray[sourceStrArray.length - 1];
                if (strType.equals("mp3")) {
                    urls += ",mp3:" + curImgPath.toString();
                }
                else if(strType.equals("mp4")) {
                    urls += ",mp4:" + curImgPath.toString();
                }
                else {
                    urls += ","  + curImgPath.toString();
                }
            }
        }

        // A non-empty urls always begins with a comma, so substring(1) drops it before splitting.
        // For ",mp3:a.mp3,b.png" the img sent is "mp3:a.mp3", with its type prefix kept.
        if (urls.length() != 0) {
            // 只提交第一个上传文件的地址
            sendCateToHttp((String)dataMap.get("gcId"), (String)dataMap.get("name"),
                    (String)dataMap.get("ouid"), urls.substring(1, urls.length()).split(",")[0]);

            Log.d("sun","onPostExecuteSuccess: " + urls.substring(1, urls.length()).split(",")[0]);
        } else
        {
            // Reached when the result was empty or every entry in it was blank.
            Message messages = new Message();
            messages.arg1 = -2;
            messages.obj = "E001";
            mHandler.sendMessage(messages);
        }
    }

    @Override
    public void onPostExecutefiled() {
        // An upload failure is reported as arg1 -1 like the other failures, so receivers tell the
        // cases apart by obj: E001 for parsing, E002 for upload, E003 for the category request.
        Message messages = new Message();
        messages.arg1 = -1;
        messages.obj = "E002";
        mHandler.sendMessage(messages);
    }

    @Override
    public void afterFinishUp(String result) {

    }

}
