/*
 * Uploads the media for a circle post and then publishes the post with the returned URLs. Upload
 * progress goes to the caller's Handler as what 3. On success each returned URL gets a mp3:, mp4:
 * or img: prefix, and the post is sent with the s_id, gc_id, content and song values from the
 * inherited dataMap. When publishing succeeds, reloading asks the server to process any uploaded
 * video before arg1 4 is sent. Failures send arg1 -1 with E001 for an unreadable result, E002 for
 * the upload, or E003 for publishing.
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
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendCircleMultiPost extends AbstractHttpMultipartPost {
    private Handler mHandler;
    /**
     * Holds the path of the last mp4 entry in the upload result. An empty value means no video,
     * and reloading then skips its request.
     */
    private String videoUrl="";
    private List<String> lsTemporaryFilePath = new ArrayList<>();

    public FriendCircleMultiPost(ArrayList<String> filePath, Map<String, Object> dataMap, Handler handler,Context context) {
        super(filePath, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE, handler, true,context);

        Log.d("1111", "FriendCircleMultiPost: 111" + filePath);
        this.dataMap = dataMap;
        mHandler = handler;
    }

    /**
     * Posts the entry to ADD_CIRCLEFRIEDN1 asynchronously. Success first calls reloading and then
     * sends arg1 4; failure sends arg1 -1 with E003.
     */
    public void sendCircleinfoToHttp(String local, String classId, String content, String urls, String music) {
        RequestParams params = new RequestParams();
        params.add("s_id", local);
        params.add("gc_id", classId);
        params.add("content", content);
        params.add("urls", urls);
        params.add("song", music);

        GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(),
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                       // Runs before the success message and uses the videoUrl set by
                       // onPostExecuteSuccess before this request was started.
                       reloading();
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
                , false);

        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN1, params, responseHandler);

    }

    // 发布成功后请求服务端处理已上传的视频
    private void reloading(){
        // Without an uploaded mp4 there is nothing to process, so no request is made.
        if(videoUrl.isEmpty())
            return;
        // The video path is appended straight to DOWNLOAD_VIDEO. Both callbacks are empty, so the
        // result of this request never reaches the handler.
        HttpClientUtil.asyncGet(Constants.DOWNLOAD_VIDEO + videoUrl, null, new GenericResponseHandler(AppManager.getInstance().getMainActivity(),
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {

                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                    }
                }));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Message msg = new Message();
        // Only values[0] is read, so each progress update must carry at least one value; obj holds
        // it as an Integer.
        msg.what = 3;
        msg.obj = values[0].intValue();
        mHandler.sendMessage(msg);
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecuteSuccess(String result) {
        // Each path listed in lsTemporaryFilePath is deleted before the result is handled.
        if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {
            for (String url : lsTemporaryFilePath) {
                File f = new File(url);
                f.delete();
            }
        }
        String urls = "";
        // An empty result still publishes the post, only with an empty urls field.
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
                // The type is the text after the last dot. "b.mp4" adds ",mp4:b.mp4" and sets
                // videoUrl, while "c.jpg" adds ",img:c.jpg"; if several mp4 entries come back, the
                // last one stays in videoUrl.
                String[] sourceStrArray = curImgPath.toString().split("[.]");
                String strType = sourceStrArray[sourceStrArray.length - 1];
                if (strType.equals("mp3")) {
                    urls += ",mp3:" + curImgPath.toString();
                } else if (strType.equals("mp4")) {
                    urls += ",mp4:" + curImgPath.toString();
                    videoUrl  = curImgPath.toString();
                } else
                    urls += ",img:" + curImgPath.toString();
            }

        }
        // Each added entry is at least a comma, a prefix and a non-blank path, so a non-empty urls
        // is always longer than two characters. ",img:a.jpg,mp4:b.mp4" is sent as
        // "img:a.jpg,mp4:b.mp4"; otherwise the post goes out with an empty urls field.
        if (!StringUtils.isEmpty(urls) && urls.length()>2) {
            sendCircleinfoToHttp((String) dataMap.get("s_id"), (String) dataMap.get("gc_id"),
                    (String) dataMap.get("content"), urls.substring(1, urls.length()), (String) dataMap.get("song"));
        }
        else
            sendCircleinfoToHttp((String) dataMap.get("s_id"), (String) dataMap.get("gc_id"),
                    (String) dataMap.get("content"), "", (String) dataMap.get("song"));
    }

    @Override
    public void onPostExecutefiled() {
        // The upload itself failed, so nothing is published and E002 is reported with arg1 -1.
        Message messages = new Message();
        messages.arg1 = -1;
        messages.obj = "E002";
        mHandler.sendMessage(messages);
    }

    @Override
    public void afterFinishUp(String result) {

    }

}
