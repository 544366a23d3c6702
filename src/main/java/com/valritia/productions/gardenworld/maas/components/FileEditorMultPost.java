/*
 * Uploads files with the GROUPUP base URL and sends the caller's Handler an arg1 code. It sends 6
 * with one returned URL when the result looks like a URL array, 7 on upload failure, and 8 from
 * afterFinishUp.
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

public class FileEditorMultPost extends AbstractHttpMultipartPost {
    private Handler mHandler;

    public FileEditorMultPost(ArrayList<String> filePath,Handler handler) {
        super(filePath,CommonEnumConstants.FileBaseUrlEnum.GROUPUP,handler);
        mHandler = handler;
    }

    @Override
    public void onPostExecuteSuccess(String result) {
        Message msg = new Message();
        msg.arg1 = 6;
        // Only a result longer than seven characters that starts with ["c is parsed; any other
        // result sends no message at all. For ["c1.png","c2.png"], obj becomes "c2.png", because
        // each entry overwrites urls and the cast expects string entries.
        if(result.length() > 7 && result.substring(0,3).equals("[\"c")) {
            String urls = "";
            if (!StringUtils.isEmpty(result)) {
                List<Object> lsUrlObject = JSON.parseArray(result);
                for (Object curImgPath : lsUrlObject) {
                    urls = (String) curImgPath;
                }
            }
            msg.obj = urls;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPostExecutefiled() {
        Message msg = new Message();
        msg.arg1 = 7;
        mHandler.sendMessage(msg);
    }

    @Override
    public void afterFinishUp(String result) {
        Message msg = new Message();
        msg.arg1 = 8;
        mHandler.sendMessage(msg);
    }

}
