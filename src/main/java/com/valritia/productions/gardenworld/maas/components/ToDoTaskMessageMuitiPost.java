/*
 * Uploads new files with the to-do-task base URL, then posts a message with title, content and the
 * combined file list to PssUrlConstants.MESSAGESENDDETAIL. onPostExecuteSuccess tags each uploaded
 * path by its extension, appends the IntentImg paths cut to start at "client/", and passes the
 * joined string as the file parameter of sendCircleinfoToHttp. Uploaded paths come first and
 * earlier ones after. The Handler receives msg.what 1 when the post succeeds, 2 when it fails and
 * 4 when the upload response cannot be parsed; an upload failure sends nothing.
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

public class ToDoTaskMessageMuitiPost extends AbstractHttpMultipartPost {

    private Handler handler;
    private String sid;
    private String ouid;
    private String title;
    private String content;
    private String itemid;
    private String taskid;
    /**
     * Earlier file paths to resend; toString is called on this list, so it must be non-null.
     */
    private ArrayList<String> IntentImg;

    public ToDoTaskMessageMuitiPost(ArrayList<String> files, String sid, String ouid, String title, String content, String itemid, String taskid, Handler handler, ArrayList<String> IntentImg) {
        super(files, CommonEnumConstants.FileBaseUrlEnum.TODOTASK, handler);

        this.sid = sid;
        this.ouid = ouid;
        this.title = title;
        this.content = content;
        this.itemid = itemid;
        this.taskid = taskid;
        this.handler = handler;
        this.IntentImg = IntentImg;
    }

    @Override
    public void onPostExecuteSuccess(String httpEntity) {
        String ms_imgs = "";
        if (!StringUtils.isEmpty(httpEntity)) {
            List<Object> resultList;
            try {
                // On a malformed body the method returns with what 4, and no message post is made.
                resultList = JSON.parseArray(httpEntity);
            } catch (Exception e) {
                Message m = new Message();
                m.what = 4;
                handler.sendMessage(m);
                return;
            }
            String fileType;
            for (Object result : resultList) {
                // Blank entries are skipped; for ["d/n.mp3"] the last dot-separated part is "mp3",
                // giving ",mp3:d/n.mp3".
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
        // IntentImg.toString() looks like "[p/client/a.jpg, p/client/b.mp3]", and each item is cut
        // to start at "client/". An empty IntentImg adds nothing; otherwise every entry must contain
        // "client/", or substring throws.
        String change = gdVoice.substring(1, (gdVoice.length() - 1));
        // The isEmpty check matters: "[]" leaves an empty string, and splitting it would give one
        // empty item with no "client/" to cut at.
        String[] test = change.isEmpty() ? new String[0] : change.split(",");
        String sub;
        for (int i = 0; i <= test.length - 1; i++) {
            // For " p/client/b.mp3" the cut gives "client/b.mp3", which drops the space that
            // List.toString puts after each comma.
            sub = test[i].substring(test[i].indexOf("client/"), test[i].length());
            // "mp3" and "mp4" are recognised here. Any other ending is tagged img:.
            String subImg = sub.substring(sub.length() - 3, sub.length());
            if ("mp3".equals(subImg)) {
                ms_imgs = ms_imgs + ",mp3:" + sub;
            } else if ("mp4".equals(subImg)) {
                ms_imgs = ms_imgs + ",mp4:" + sub;
            } else {
                ms_imgs = ms_imgs + ",img:" + sub;
            }
        }

        // With nothing uploaded and an empty IntentImg, file is sent as an empty string; otherwise
        // substring(1) drops the leading comma.
        sendCircleinfoToHttp(sid, ouid, title, content, ms_imgs.isEmpty() ? "" : ms_imgs.substring(1, ms_imgs.length()), itemid, taskid);
    }

    /**
     * Sends seven form parameters asynchronously; the callbacks turn the result into what 1 on
     * success or what 2 on failure, both on the constructor's Handler.
     */
    public void sendCircleinfoToHttp(String sid, String ouid, String title, String content, String file, String itemid, String taskid) {
        RequestParams params = new RequestParams();
        params.add("s_id", sid);
        params.add("ouid", ouid);
        params.add("title", title);
        params.add("content", content);
        params.add("file", file);
        params.add("itemid", itemid);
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
        HttpClientUtil.asyncPost(PssUrlConstants.MESSAGESENDDETAIL, params, httpResponseHandler);
    }

    @Override
    public void afterFinishUp(String httpEntity) {

    }

    /**
     * Left empty, so an upload failure gives the Handler no message from this class.
     */
    @Override
    public void onPostExecutefiled() {
    }
}
