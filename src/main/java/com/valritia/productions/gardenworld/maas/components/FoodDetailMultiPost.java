/*
 * Uploads files with the GROWRECORDPHOTO base URL and reports the returned image URLs to the
 * caller's Handler. An empty result sends arg1 0. Otherwise the result is read as a JSON array and
 * the entries not ending in ".mp3" are joined by commas into a plain string sent as obj with arg1
 * 4. An upload failure sends nothing.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FoodDetailMultiPost extends AbstractHttpMultipartPost {
    private Handler mHandler;


    public FoodDetailMultiPost(ArrayList<String> filePath,Handler handler) {
        super(filePath,CommonEnumConstants.FileBaseUrlEnum.GROWRECORDPHOTO);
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
                // The last four characters are compared, case included, so only lower-case ".mp3"
                // entries are left out of the list.
                if(curImgPath.toString().substring( curImgPath.toString().length()-4,curImgPath.toString().length()).equals(".mp3")){
                    String mp3 = curImgPath.toString();

                }
                else {
                    urls += ","  + curImgPath.toString();
                }
            }
            Message msg = new Message();
            msg.arg1 = 4;
            // Strips the leading comma: ",a.jpg,b.jpg" is sent as "a.jpg,b.jpg", and no kept
            // entries gives an empty string.
            msg.obj = urls.isEmpty() ? urls : urls.substring(1, urls.length());
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void afterFinishUp(String result) {

    }

    @Override
    public void onPostExecutefiled() {

    }

}
