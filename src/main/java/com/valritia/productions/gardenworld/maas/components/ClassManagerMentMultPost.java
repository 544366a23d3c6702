/*
 * Uploads files with the HEAD base URL and passes the outcome to the caller's Handler: what 6 with
 * the server response in obj on success, or what 7 with no payload on failure. afterFinishUp does
 * nothing.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;

import java.util.ArrayList;

public class ClassManagerMentMultPost extends AbstractHttpMultipartPost {
    private Handler mHandler;



    public ClassManagerMentMultPost(ArrayList<String> filePath, Handler handler) {
        super(filePath,CommonEnumConstants.FileBaseUrlEnum.HEAD,handler);
        mHandler = handler;
    }




    @Override
    public void onPostExecuteSuccess(String result) {
        Message message = new Message();
        message.what = 6;
        // The response string is passed on unparsed, so the receiver must decode it.
        message.obj = result;
        mHandler.sendMessage(message);
    }

    @Override
    public void onPostExecutefiled() {
        Message message = new Message();
        message.what = 7;
        mHandler.sendMessage(message);
    }

    @Override
    public void afterFinishUp(String result) {

    }

}
