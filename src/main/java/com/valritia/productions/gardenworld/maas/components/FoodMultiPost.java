/*
 * Uploads files with the GROWRECORDPHOTO base URL and reports the returned image URLs to the
 * caller's Handler. The constructor stores the caller's map in the inherited dataMap. An empty
 * result sends arg1 0. Otherwise the entries of the JSON array that do not end in ".mp3" are
 * joined by commas and sent as the "img" entry of a new map with arg1 3. An upload failure sends
 * nothing.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodMultiPost extends AbstractHttpMultipartPost {
    private Handler mHandler;

    public FoodMultiPost(ArrayList<String> filePath, Map<String, Object> dataMap, Handler handler) {
        super(filePath, CommonEnumConstants.FileBaseUrlEnum.GROWRECORDPHOTO);
        this.dataMap = dataMap;
        mHandler = handler;
    }


    @Override
    public void onPostExecuteSuccess(String result) {
        String urls = "";
        if (StringUtils.isEmpty(result)) {
            Message message = new Message();
            message.arg1 = 0;
            mHandler.sendMessage(message);
        } else {


            List<Object> lsUrlObject = JSON.parseArray(result);
            for (Object curImgPath : lsUrlObject) {
                // The last four characters are compared, case included: "v.mp3" is dropped while
                // "v.MP3" is kept as an image.
                if (curImgPath.toString().substring(curImgPath.toString().length() - 4, curImgPath.toString().length()).equals(".mp3")) {
                    String mp3 = curImgPath.toString();

                } else {
                    urls += "," + curImgPath.toString();
                }
            }
            // This local map shadows the inherited dataMap, so the field keeps the caller's
            // values.
            HashMap<String, String> dataMap = new HashMap<String, String>();
            // Strips the leading comma: ",a.jpg,b.jpg" becomes "a.jpg,b.jpg", and an all-mp3
            // result gives an empty img.
            dataMap.put("img", urls.isEmpty() ? urls : urls.substring(1, urls.length()));
            Message message = new Message();
            message.arg1 = 3;
            message.obj = dataMap;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void afterFinishUp(String result) {

    }

    @Override
    public void onPostExecutefiled() {

    }

}
