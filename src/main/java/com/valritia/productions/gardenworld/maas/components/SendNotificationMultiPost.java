/*
 * Uploads message attachments with the IM-message base URL, then sends the notification through
 * Webservice.request on a background thread. onPostExecuteSuccess splits the returned JSON array
 * into image paths and an mp3 voice path, reads the recipients, subject, content, ct and cl from
 * the inherited dataMap, and passes everything to sendNotificationHttp. The flag given to the
 * constructor picks the request code and the recipient fields. Every outcome of the send, success
 * or exception, reaches the Handler as arg1 3 with the result or error text in obj; an upload
 * failure shows a toast instead.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendNotificationMultiPost extends AbstractHttpMultipartPost {

    private Handler mHandler;
    /**
     * Compared exactly with "teacher", "child" and "leader"; any other value builds the map but
     * sends nothing.
     */
    private String flag;
    private String userId;
    private String gcid;

    public SendNotificationMultiPost(ArrayList<String> files, Map<String, Object> dataMap, Handler mHandler, String flag, String userId, String gcid) {
        super(files, CommonEnumConstants.FileBaseUrlEnum.IMMESSAGE);
        this.dataMap = dataMap;
        this.mHandler = mHandler;
        this.flag = flag;
        this.userId = userId;
        this.gcid = gcid;
    }

    public void sendNotificationHttp(final ArrayList<String> childids, final String msgsubject, final String msgcontent, final String msgimgs, final String msgvoices, final String ct, final String cl) {
        // Webservice.request returns its result synchronously, so the call runs on a new thread
        // and the result comes back through mHandler.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> temp = new HashMap<>();
                temp.put("msgsubject", msgsubject);
                temp.put("msgcontent", msgcontent);
                temp.put("sendAddr", userId);
                // msgimgs arrives as ",a.jpg,b.jpg" and substring(1) drops the leading comma; an
                // empty string leaves the key out of the map.
                if (!StringUtils.isEmpty(msgimgs))
                    temp.put("msgimgs", msgimgs.substring(1, msgimgs.length()));
                // msgvoices arrives as "mp3:path", and substring(4) strips the four-character
                // prefix, so "mp3:v/1.mp3" becomes "v/1.mp3".
                if (!StringUtils.isEmpty(msgvoices))
                    temp.put("msgvoices", msgvoices.substring(4, msgvoices.length()));
                // The teacher and leader branches send the recipient list under empid with codes
                // 161 and 172; the child branch uses childid, adds ct, cl and a one-item gcid
                // list, and uses code 173.
                if (flag.equals("teacher")) {
                    temp.put("empid", childids);
                    try {
                        String svr = Webservice.request("161", temp).getConcreteOtherDataObject();
                        Message m = new Message();
                        m.obj = svr;
                        m.arg1 = 3;
                        mHandler.sendMessage(m);
                    } catch (Exception ex) {
                        Message m = new Message();
                        m.obj = ex.getMessage();
                        m.arg1 = 3;
                        mHandler.sendMessage(m);
                    }
                } else if (flag.equals("child")) {
                    temp.put("childid", childids);
                    temp.put("otherteacher", ct);
                    temp.put("otherleader", cl);
                    List<String> gid = new ArrayList<>();
                    gid.add(gcid);
                    temp.put("gcid", gid);
                    try {
                        String svr = Webservice.request("173", temp).getConcreteOtherDataObject();
                        Message m = new Message();
                        m.obj = svr;
                        m.arg1 = 3;
                        mHandler.sendMessage(m);
                    } catch (Exception ex) {
                        Message m = new Message();
                        m.obj = ex.getMessage();
                        m.arg1 = 3;
                        mHandler.sendMessage(m);
                    }
                } else if (flag.equals("leader")) {
                    temp.put("empid", childids);
                    try {
                        String svr = Webservice.request("172", temp).getConcreteOtherDataObject();
                        Message m = new Message();
                        m.obj = svr;
                        m.arg1 = 3;
                        mHandler.sendMessage(m);
                    } catch (Exception ex) {
                        Message m = new Message();
                        m.obj = ex.getMessage();
                        m.arg1 = 3;
                        mHandler.sendMessage(m);
                    }
                }

            }
        }.start();
    }

    @Override
    public void onPostExecuteSuccess(String httpEntity) {
        String ms_imgs = "";
        String ms_voices = "";
        if (!StringUtils.isEmpty(httpEntity)) {
            List<Object> resultList = JSON.parseArray(httpEntity);
            String fileType;
            for (Object result : resultList) {
                // The type is the last four characters: ".mp3" entries go to ms_voices and every
                // other entry is appended to ms_imgs with a leading comma, so
                // ["p/1.jpg","p/2.mp3"] gives ms_imgs ",p/1.jpg" and ms_voices "mp3:p/2.mp3".
                fileType = result.toString().substring(result.toString().length() - 4, result.toString().length());
                if (fileType.equals(".mp3")) {
                    ms_voices = "mp3:" + result.toString();
                } else {
                    ms_imgs = ms_imgs + ","+ result.toString();
                }
            }
        }
        // The prefixes built above match exactly what sendNotificationHttp strips: one leading
        // comma on the images and four characters on the voice path.
        sendNotificationHttp((ArrayList) dataMap.get("childid"), (String) dataMap.get("msgsubject"), (String) dataMap.get("msgcontent"),
                ms_imgs, ms_voices, (String) dataMap.get("ct"), (String) dataMap.get("cl"));
    }

    @Override
    public void onPostExecutefiled() {
        // context is inherited from the base class; on this path no message goes to mHandler.
        CommonTools.showShortToast(context, R.string.uploadfailed);
    }

    @Override
    public void afterFinishUp(String httpEntity) {

    }
}
