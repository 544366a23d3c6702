/*
 * Uploads a list of local files to the file server in one multipart POST on an AsyncTask worker
 * thread, then reports the outcome to subclass hooks on the UI thread. doInBackground picks the
 * media or image upload URL from the first path's extension. It attaches audio and video files as
 * they are and turns each other path into a compressed JPEG temp file first. Progress goes out
 * through publishProgress and, when a Handler was given, as Messages carrying the total size and
 * the bytes sent. onPostExecute calls the success or failure hook, then afterFinishUp, then
 * deletes the temp files.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants.FileBaseUrlEnum;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 异步上传图片
 */

public abstract class AbstractHttpMultipartPost extends
        AsyncTask<String, Integer, Boolean> {

    private static final String TAG = "AbstractHttpMultipartPost";
    /**
     * Defaults to the main activity from AppManager when the task is built; only the five-argument
     * constructor replaces it. It is passed to ImageUtils.getBitmap.
     */
    protected Context context = AppManager.getInstance().getMainActivity();
    private boolean startUpdownImage = false;
    /**
     * Paths of the compressed JPEGs written during doInBackground; onPostExecute deletes them once
     * the hooks have run.
     */
    private List<String> lsTemporaryFilePath = new ArrayList<String>();
    /**
     * The enum's directory value, e.g. HEAD gives "head"; it is sent as the "baseurl" form part.
     */
    private String baseUrl = "";
    protected Map<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * Set just before the request is executed and read by the progress listener while the body is
     * being written.
     */
    private long totalSize;
    /**
     * Raw response body; a non-empty body is what makes the upload count as a success.
     */
    private String serverurls = "";
    private Handler mHandler = null;
    /**
     * Passed to ImageUtils.getBitmap for image paths; audio and video files are sent untouched.
     */
    public boolean watermark = false;
    private String uuId;


    private List<String> urlStrings;

    public AbstractHttpMultipartPost(ArrayList<String> urlStrings2, FileBaseUrlEnum fbue) {
        this.urlStrings = urlStrings2;
        this.baseUrl = fbue.getValue();
    }


    public AbstractHttpMultipartPost(ArrayList<String> urlStrings2, FileBaseUrlEnum fbue, Handler mHandler) {
        this.urlStrings = urlStrings2;
        this.baseUrl = fbue.getValue();
        this.mHandler = mHandler;
    }

    public AbstractHttpMultipartPost(ArrayList<String> urlStrings2, FileBaseUrlEnum fbue, Handler mHandler, boolean watermark, Context context) {
        this.urlStrings = urlStrings2;
        this.baseUrl = fbue.getValue();
        this.mHandler = mHandler;
        this.watermark = watermark;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // With a null or empty list no request is made and the result is true, so
        // onPostExecuteSuccess and afterFinishUp both receive "".
        if (urlStrings == null || urlStrings.size() == 0) {
            return true;
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
		/*单个或多个文件或视频上传*/
        HttpPost httpPost;
        // Only the first path decides the endpoint, e.g. ["a.mp4", "b.jpg"] goes to UPLOAD_MEDIA.
        if (urlStrings != null && urlStrings.size() > 0 &&
                urlStrings.get(0).substring(urlStrings.get(0).length() - 4, urlStrings.get(0).length()).equalsIgnoreCase(".mp4")) {
            httpPost = new HttpPost(PssUrlConstants.UPLOAD_MEDIA);
        } else {
            httpPost = new HttpPost(PssUrlConstants.UPLOAD_IMGS);
        }
        try {
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                    new CustomMultipartEntity.ProgressListener() {
                        // Called as the entity is written inside httpClient.execute below, when
                        // totalSize already holds the full length; e.g. 512 of 2048 bytes
                        // publishes 25.
                        @Override
                        public void transferred(long num) {
                            if (mHandler != null) {
                                // arg1 MSG_RESOULT_SIX marks a bytes-sent update; obj is the
                                // running byte count as a boxed Long.
                                Message message = new Message();
                                message.arg1 = GlobalVariables.MSG_RESOULT_SIX;
                                message.obj = num;
                                mHandler.sendMessage(message);
                            }
                            // 调用AsyncTask.onProgressUpdate方法用于更新界面
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            // We use FileBody to transfer an image
            //遍历所有上传的图片
            for (int i = 0; i < urlStrings.size(); i++) {
                // A fresh UUID per file keeps the temp JPEG names of one batch apart.
                uuId = UUID.randomUUID().toString();

                Log.d("sun", "doInBackground: urlStrings = "+urlStrings.get(i));
                // The check looks at the last four characters; ".mp3" must match exactly, ".mp4"
                // may differ in case. Both are attached raw as part "data<i>".
                if (urlStrings.get(i).substring(urlStrings.get(i).length() - 4, urlStrings.get(i).length()).equals(".mp3")) {
                    multipartContent.addPart("data" + i, new FileBody(new File(urlStrings.get(i))));
                } else if (urlStrings.get(i).substring(urlStrings.get(i).length() - 4, urlStrings.get(i).length()).equalsIgnoreCase(".mp4")) {
                    multipartContent.addPart("data" + i, new FileBody(new File(urlStrings.get(i))));
                } else {
                    try {
                        // The bitmap comes from ImageUtils.getBitmap with the app nickname and the
                        // watermark flag. It is compressed to COMPRESSIMG/<uuid>.jpg, and that
                        // file is attached and its path recorded for deletion.
                        ImageUtils.compressAndGenImage(ImageUtils.getBitmap(urlStrings.get(i), context, BaseApplication.getNkName(), watermark),
                                Constants.COMPRESSIMG + "/" + uuId + ".jpg", 5120);//压缩图片
                        multipartContent.addPart("data" + i, new FileBody(new File(Constants.COMPRESSIMG + "/" + uuId + ".jpg")));
                        lsTemporaryFilePath.add(Constants.COMPRESSIMG + "/" + uuId + ".jpg");
                    } catch (Exception e) {
                        // One failing image aborts the whole upload. The finally block still shuts
                        // the client down, and temp files already recorded are removed in
                        // onPostExecute.
                        return false;
                    }
                }
            }
            //上传地址
            multipartContent.addPart("baseurl", new StringBody(this.baseUrl));
            //输入你的秘钥
            multipartContent.addPart("key", new StringBody("key"));
            // Measured after every part has been added, so it covers the whole body the listener
            // reports against.
            totalSize = multipartContent.getContentLength();
            // The total size goes out as MSG_RESOULT_SEVEN before sending, so the Handler can turn
            // later MSG_RESOULT_SIX byte counts into a percentage.
            if (mHandler != null) {
                Message message = new Message();
                message.arg1 = GlobalVariables.MSG_RESOULT_SEVEN;
                message.obj = totalSize;
                mHandler.sendMessage(message);
            }
            // Send it
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, localContext);
            // The body is read whatever the HTTP status; success is decided below only by whether
            // it is empty.
            serverurls = EntityUtils.toString(response.getEntity());

            Log.d("sun", "doInBackground:serverurls " + PssUrlConstants.UPLOAD_IMG + serverurls);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("111", "doInBackground: 111");
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit from the try, including the early false return for a failed
            // image.
            httpClient.getConnectionManager().shutdown();
        }
        if (StringUtils.isEmpty(serverurls)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread after doInBackground returns; its result chooses which hook runs.
        if (!result) {
            this.onPostExecutefiled();
        } else {
            this.onPostExecuteSuccess(serverurls);
        }
        // Called after the success or failure hook in both cases, possibly with an empty string.
        this.afterFinishUp(serverurls);
        // Temp files are deleted only after all hooks have run, so the hooks can still read them.
        deleteTemporaryFile();
    }

    /**
     * 删除一些临时的文件
     */
    private void deleteTemporaryFile() {
        if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {
            for (String filePath : lsTemporaryFilePath) {
                new File(filePath).delete();
            }
        }
    }

    public abstract void onPostExecuteSuccess(String serverUrls);

    public abstract void onPostExecutefiled();

    public abstract void afterFinishUp(String serverUrls);

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so none of the hooks run and
        // the temp files are not deleted.
        System.out.println("cancle");
    }

    /**
     * Only stored and returned here; the upload itself never reads or sets it.
     */
    public boolean isStartUpdownImage() {
        return startUpdownImage;
    }

    public void setStartUpdownImage(boolean startUpdownImage) {
        this.startUpdownImage = startUpdownImage;
    }
}
