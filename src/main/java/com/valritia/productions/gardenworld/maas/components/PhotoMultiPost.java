/*
 * Uploads files through the base multipart post with the class-photo base URL, then registers the
 * uploaded paths with a second request to PssUrlConstants.ADDPHOTOS. Once the upload response
 * arrives, onPostExecuteSuccess deletes the paths in lsTemporaryFilePath, parses the body as a
 * JSON array of paths, tags audio and video entries, and joins them into a comma list for
 * sendPhotoToHttp. The ouid, gcId and cateId values come from dataMap, which the constructor
 * stores in the inherited field. The caller learns the outcome only through the Handler's arg1: 4
 * means success, and -1 comes with an error code in obj (E001 unreadable response, E002 upload
 * failure, E003 registration failure).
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

public class PhotoMultiPost extends AbstractHttpMultipartPost {

    /**
     * Local files deleted at the start of onPostExecuteSuccess, before the response is parsed; the
     * result of File.delete is not checked.
     */
    private List<String> lsTemporaryFilePath = new ArrayList<>();
    private Handler mHandler;

    public PhotoMultiPost(ArrayList<String> files, Map<String, Object> dataMap, Handler mHandler, Context context) {
        super(files, CommonEnumConstants.FileBaseUrlEnum.CLASSPHOTO, mHandler, true, context);
        this.dataMap = dataMap;
        this.mHandler = mHandler;
    }

    /**
     * Posts the joined path list asynchronously, so this returns before either callback runs;
     * success sends arg1 4 and failure sends arg1 -1 with "E003", both to the Handler the upload
     * also uses.
     */
    public void sendPhotoToHttp(String ouid, String gcId, String imgs, String cateId) {
        String url = PssUrlConstants.ADDPHOTOS;
        RequestParams params = new RequestParams();
        params.add("ouid", ouid);
        params.add("gcId", gcId);
        params.add("imgs", imgs);
        params.add("cateId", cateId);
        GenericResponseHandler httpResponseHandler = new GenericResponseHandler(
                AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse result) {
                Message msg = new Message();
                msg.arg1 = 4;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error_code, String msg) {
                Message m = new Message();
                m.arg1 = -1;
                m.obj = "E003";
                mHandler.sendMessage(m);
            }
        }, false);
        HttpClientUtil.asyncPost(url, params, httpResponseHandler);
        Log.d("sun", "sendPhotoToHttp:url =  " + url + "?" + params);
    }

    @Override
    public void onPostExecuteSuccess(String httpEntity) {
        //删除所有临时文件
        if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {
            for (String deleteFilePath : lsTemporaryFilePath) {
                File file = new File(deleteFilePath);
                file.delete();
            }
        }
        // Each entry is appended with a leading comma, so a response ["a/1.jpg","a/2.mp3"] builds
        // ",a/1.jpg,mp3:a/2.mp3"; only mp3 and mp4 endings get a tag, and images are left bare.
        String imgs = "";
        if (!StringUtils.isEmpty(httpEntity)) {
            List<Object> imgsList;
            try {
                imgsList = JSON.parseArray(httpEntity);
            } catch (Exception e) {
                Message m = new Message();
                m.arg1 = -1;
                m.obj = "E001";
                mHandler.sendMessage(m);
                return;
            }

            for (Object img : imgsList) {
                // Blank entries are skipped so they add no empty item to the list.
                if (StringUtils.isEmpty(img.toString())) continue;
                // The type is the text after the last dot; a path with no dot yields the whole
                // path and falls through to the untagged branch.
                String[] type = img.toString().split("[.]");
                String fileType = type[type.length - 1];
                if (fileType.equals("mp3")) {
                    imgs = imgs + ",mp3:" + img.toString();
                } else if (fileType.equals("mp4")) {
                    imgs = imgs + ",mp4:" + img.toString();
                } else {
                    imgs = imgs + "," + img.toString();
                }
            }
        }
        // An empty imgs (an empty body or only blank entries) posts nothing and sends no handler
        // message; otherwise substring(1) drops the leading comma before the list is sent.
        if (!StringUtils.isEmpty(imgs) && imgs.length() > 2) {
            sendPhotoToHttp((String) dataMap.get("ouid"), (String) dataMap.get("gcId"), imgs.substring(1, imgs.length()), (String) dataMap.get("cateId"));
            Log.d("sun", "onPostExecuteSuccess: " + imgs.substring(1, imgs.length()));
        }
    }

    @Override
    public void onPostExecutefiled() {
        Message m = new Message();
        m.arg1 = -1;
        m.obj = "E002";
        mHandler.sendMessage(m);
    }

    @Override
    public void afterFinishUp(String httpEntity) {

    }
}
