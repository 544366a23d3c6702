/*
 * Registers this device's push client id with the server for the session given by sid, along with
 * the device id, model and OS version from GlobalVariables. The POST runs off the main thread in
 * doInBackground. onPostExecute, back on the main thread, stores the id through
 * BaseApplication.setToken only when a reply came back and its data type is not EXCEPTION. An
 * empty reply or an exception reply leaves the stored token as it was.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 把本机的推送 id（个推 cid）和设备信息登记到当前用户名下；登记成功后记为本机的推送 token，退出登录时随之注销
 */
public class SaveMsgPushinfoPost extends AsyncTask<Void, Void, String> {

    /**
     * Push client id, sent as device_token and, on success, kept as the token.
     */
    private final String cid;
    private final String sid;

    public SaveMsgPushinfoPost(String cid, String sid) {
        this.cid = cid;
        this.sid = sid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("s_id", sid));
        params.add(new BasicNameValuePair("device_token", cid));
        params.add(new BasicNameValuePair("device_id", GlobalVariables.deviceId));
        params.add(new BasicNameValuePair("device_model", GlobalVariables.device_model));
        params.add(new BasicNameValuePair("devos_ver", GlobalVariables.devos_ver));
        return HttpClientUtil.syncPost(PssUrlConstants.ADD_ACCOUNT_DEVICES, params);
    }

    @Override
    protected void onPostExecute(String result) {
        // The emptiness test comes first, so an empty reply is never handed to the JSON parser.
        if (!StringUtils.isEmpty(result)
                && JSON.parseObject(result, PssGenericResponse.class).getDataType() != GenericIoDataType.EXCEPTION) {
            BaseApplication.setToken(cid);
        }
    }
}
