/*
 * Uploads new task files with the to-do-task base URL, merges their paths with earlier files
 * listed in IntentImg, and posts the combined list to PssUrlConstants.EXCHANGE.
 * onPostExecuteSuccess first tags each uploaded path as mp3:, mp4: or img: by its extension, then
 * appends the IntentImg entries cut to start at "client/" and tagged by their last three
 * characters. New uploads therefore come before earlier files in the urls parameter. The Handler
 * learns the outcome through msg.what: 1 the post succeeded, 2 the post failed, 3 the upload
 * failed, 4 the upload response was unreadable.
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

public class ToDoTaskFriendsMuitiPost extends AbstractHttpMultipartPost {

    private String content;
    private String sid;
    private String taskid;
    private String img = "";
    private String mp3 = "";
    private String exchangeId;
    /**
     * Earlier file paths to send again; onPostExecuteSuccess calls toString on this list, so it
     * must not be null.
     */
    private ArrayList<String> IntentImg;

    private Handler handler;

    public ToDoTaskFriendsMuitiPost(ArrayList<String> files, String sid, String taskid, String content, Handler handler, String exchangeId, ArrayList<String> IntentImg) {
        super(files, CommonEnumConstants.FileBaseUrlEnum.TODOTASK, handler);

        this.handler = handler;
        this.sid = sid;
        this.taskid = taskid;
        this.content = content;
        this.exchangeId = exchangeId;
        this.IntentImg = IntentImg;
    }

    @Override
    public void onPostExecuteSuccess(String httpEntity) {
        String ms_imgs = "";

        if (!StringUtils.isEmpty(httpEntity)) {
            List<Object> resultList;
            try {
                // A malformed body returns with what 4 before IntentImg is read, so no post is
                // made.
                resultList = JSON.parseArray(httpEntity);
            } catch (Exception e) {
                Message m = new Message();
                m.what = 4;
                handler.sendMessage(m);
                return;
            }
            String fileType;
            for (Object result : resultList) {
                // Blank entries are skipped; the type is whatever follows the last dot, so
                // ["x/a.mp4"] adds ",mp4:x/a.mp4".
                if (StringUtils.isEmpty(result.toString())) continue;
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

        // Previously uploaded files are passed back as paths starting at "client/"
        String gdVoice = IntentImg.toString();
        // IntentImg.toString() looks like "[p/client/a.jpg, p/client/b.mp3]". Cutting at "client/"
        // also removes the space after each comma. Entries without "client/", including the single
        // empty entry of an empty list, are skipped.
        String change = gdVoice.substring(1, (gdVoice.length() - 1));
        // For "[p/client/a.jpg, p/client/b.mp3]" the split gives "p/client/a.jpg" and "
        // p/client/b.mp3", which become img:client/a.jpg and mp3:client/b.mp3.
        String[] test = change.split(",");
        String sub;
        for (int i = 0; i <= test.length - 1; i++) {
            int at = test[i].indexOf("client/");
            if (at < 0) continue;
            // sub always starts with the seven characters of "client/", so taking its last three
            // characters below cannot go out of range.
            sub = test[i].substring(at, test[i].length());
            // "mp3" and "mp4" are recognised from the last three characters. Any other ending is
            // tagged img:.
            String subImg = sub.substring(sub.length() - 3, sub.length());
            if ("mp3".equals(subImg)) {
                ms_imgs = ms_imgs + ",mp3:" + sub;
            } else if ("mp4".equals(subImg)) {
                ms_imgs = ms_imgs + ",mp4:" + sub;
            } else {
                ms_imgs = ms_imgs + ",img:" + sub;
            }
        }
        // A non-empty ms_imgs has a leading comma to drop.
        sendCircleinfoToHttp(sid, taskid, content, ms_imgs.isEmpty() ? "" : ms_imgs.substring(1, ms_imgs.length()), exchangeId);
    }

    @Override
    public void onPostExecutefiled() {
        // An upload failure skips both the merge and the post.
        Message m = new Message();
        m.what = 3;
        handler.sendMessage(m);
    }

    /**
     * Posts s_id, content, urls, exchangeId and taskid asynchronously; success sends what 1 and
     * any failure what 2. It differs from the audio variant only in the false flag passed to
     * GenericResponseHandler.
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
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params, httpResponseHandler);
    }

    @Override
    public void afterFinishUp(String httpEntity) {

    }
}
