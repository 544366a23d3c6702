/*
 * Uploads files with the CLASSMANAGER base URL and passes the outcome to the caller's Handler:
 * what 1 with the server response in obj on success, or what 2 with no payload on failure.
 * afterFinishUp does nothing.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;

import java.util.ArrayList;

public class ClassManagerMentMultPostStay extends AbstractHttpMultipartPost {
    private Handler mHandler;



    public ClassManagerMentMultPostStay(ArrayList<String> filePath, Handler handler) {
        super(filePath,CommonEnumConstants.FileBaseUrlEnum.CLASSMANAGER,handler);
        mHandler = handler;
    }




    @Override
    public void onPostExecuteSuccess(String result) {
        Message message = new Message();
        message.what = 1;
        // The response string is passed on unparsed, so the receiver must decode it.
        message.obj = result;
        mHandler.sendMessage(message);
    }

    @Override
    public void onPostExecutefiled() {
        Message message = new Message();
        message.what = 2;
        mHandler.sendMessage(message);
    }

    @Override
    public void afterFinishUp(String result) {

    }

}
