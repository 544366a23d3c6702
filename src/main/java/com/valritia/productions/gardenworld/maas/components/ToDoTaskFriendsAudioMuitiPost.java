/*
 * Uploads task files with the to-do-task base URL, then posts the resulting paths to
 * PssUrlConstants.EXCHANGE along with content, sid, taskid and exchangeId. onPostExecuteSuccess
 * turns the JSON array response into a comma list in which each path carries an mp3:, mp4: or img:
 * tag, and sendCircleinfoToHttp sends that list asynchronously. The Handler learns the outcome
 * through msg.what: 1 the post succeeded, 2 the post failed, 3 the upload failed, 4 the upload
 * response could not be parsed.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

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

import java.util.ArrayList;
import java.util.List;

public class ToDoTaskFriendsAudioMuitiPost extends AbstractHttpMultipartPost {

    private String content;
    private String sid;
    private String taskid;
    private String img = "";
    private String mp3 = "";
    private String exchangeId;

    /**
     * Receives every outcome code; the same Handler is also passed to the base class.
     */
    private Handler handler;

    public ToDoTaskFriendsAudioMuitiPost(ArrayList<String> files, String sid, String taskid, String content, Handler handler, String exchangeId) {
        super(files, CommonEnumConstants.FileBaseUrlEnum.TODOTASK, handler);

        this.handler = handler;
        this.sid = sid;
        this.taskid = taskid;
        this.content = content;
        this.exchangeId = exchangeId;
    }

    @Override
    public void onPostExecuteSuccess(String httpEntity) {
        String ms_imgs = "";

        if (!StringUtils.isEmpty(httpEntity)) {
            List<Object> resultList;
            try {
                // A malformed body ends here with what 4, and nothing is posted to EXCHANGE.
                resultList = JSON.parseArray(httpEntity);
            } catch (Exception e) {
                Message m = new Message();
                m.what = 4;
                handler.sendMessage(m);
                return;
            }
            String fileType;
            for (Object result : resultList) {
                // Blank entries are skipped so they produce no empty tag.
                if (StringUtils.isEmpty(result.toString())) continue;
                // Tagging uses the text after the last dot, so ["x/a.mp3","x/b.png"] builds
                // ",mp3:x/a.mp3,img:x/b.png"; a path with no dot is compared whole and tagged
                // img:.
                String[] type = result.toString().split("[.]");
                fileType = type[type.length - 1];
                if (fileType.equals("mp3")) {
                    ms_imgs = ms_imgs + ",mp3:" + result.toString();
                } else if (fileType.equals("mp4")) {
                    ms_imgs = ms_imgs + ",mp4:" + result.toString();
                } else {
                    ms_imgs = ms_imgs + ",img:" + result.toString();
                }
            }
        }
        // substring(1) drops the leading comma. With no non-empty path, urls is sent empty.
        sendCircleinfoToHttp(sid, taskid, content, ms_imgs.isEmpty() ? "" : ms_imgs.substring(1, ms_imgs.length()), exchangeId);
    }

    @Override
    public void onPostExecutefiled() {
        Message m = new Message();
        m.what = 3;
        handler.sendMessage(m);
    }

    /**
     * Builds form parameters named s_id, content, urls, exchangeId and taskid; the response
     * handler turns success into what 1 and any failure into what 2. The post is asynchronous, so
     * this returns before either message is sent.
     */
    public void sendCircleinfoToHttp(String sid, String taskid, String content, String urls, String exchangeId) {
        RequestParams params = new RequestParams();
        params.add("s_id", sid);
        params.add("content", content);
        params.add("urls", urls);
        params.add("exchangeId", exchangeId);
        params.add("taskid", taskid);
        GenericResponseHandler httpResponseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message m = new Message();
                m.what = 1;
                handler.sendMessage(m);
            }

            @Override
            public void onFailure(String error_code, String msg) {
                Message m = new Message();
                m.what = 2;
                handler.sendMessage(m);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params, httpResponseHandler);
    }

    @Override
    public void afterFinishUp(String httpEntity) {

    }
}
