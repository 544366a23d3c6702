/*
 * Static entry points for the app's HTTP calls: each endpoint helper packs its arguments into
 * RequestParams under fixed keys and hands them to getRequest, getCookieRequest or postRequest.
 * Those three check connectivity, build the request with the matching CommonRequest builder and
 * send it through CommonOkHttpClient. A CommonJsonCallback wraps the listener and target class, so
 * results reach the listener later on the main thread. Every endpoint helper here passes a null
 * target class, so its listener receives the response's DataContent rather than a mapped object.
 */
package com.valritia.productions.gardenworld.maas.okhttp3.request;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.okhttp3.CommonOkHttpClient;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataHandler;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataListener;
import com.valritia.productions.gardenworld.maas.okhttp3.response.CommonJsonCallback;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;

public class RequestCenter {


    /**
     * POST请求
     *
     * @param url              请求地址
     * @param params           请求参数
     * @param disposeDataListener  请求结果回调处理类
     * @param clazz            目标类
     */
    public static void postRequest(String url, RequestParams params, DisposeDataListener disposeDataListener, Class<?> clazz) {
        // With no network the request is dropped after a toast and the listener is never called,
        // so a caller waiting on onSuccess or onFailure gets neither.
        boolean netWorkState = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
        if (!netWorkState) {
            CommonTools.showLongToast(BaseApplication.getInstance(), "网络不给力,请稍候重试！");
            return;
        }
        // DisposeDataHandler only pairs listener and class; CommonJsonCallback copies both out of
        // it and does the parsing and the hand-off to the main thread.
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(url,params), new
                CommonJsonCallback(new DisposeDataHandler(disposeDataListener,clazz)));
    }

    /**
     * GET请求
     *
     * @param url              请求地址
     * @param params           请求参数
     * @param disposeDataListener  请求结果回调处理类
     * @param clazz            目标类
     */
    public static void getRequest(String url, RequestParams params, DisposeDataListener disposeDataListener, Class<?> clazz){
        boolean netWorkState = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
        if (!netWorkState) {
            CommonTools.showLongToast(BaseApplication.getInstance(), "网络不给力,请稍候重试！");
            return;
        }
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(url,params), new
                CommonJsonCallback(new DisposeDataHandler(disposeDataListener,clazz)));
    }
    /**
     * Same as getRequest except that the request is built by CommonRequest.createCookieGetRequest;
     * the connectivity check and callback wiring are identical.
     */
    public static void getCookieRequest(String url, RequestParams params, DisposeDataListener disposeDataListener, Class<?> clazz){
        boolean netWorkState = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
        if (!netWorkState) {
            CommonTools.showLongToast(BaseApplication.getInstance(), "网络不给力,请稍候重试！");
            return;
        }
        CommonOkHttpClient.sendRequest(CommonRequest.createCookieGetRequest(url,params), new
                CommonJsonCallback(new DisposeDataHandler(disposeDataListener,clazz)));
    }
    /**
     * Sends sn and taskid to ANDINFOANDPLAY through getCookieRequest; droplet sends the same
     * parameters to the same URL through getRequest instead.
     */
    public static void dropletCookie(DisposeDataListener disposeDataListener, String sn, String taskId) {
        String url = PssUrlConstants.ANDINFOANDPLAY;
        RequestParams params = new RequestParams();
        params.put("sn", sn);
        params.put("taskid", taskId);
        RequestCenter.getCookieRequest(url, params, disposeDataListener, null);
    }


    public static void droplet(DisposeDataListener disposeDataListener, String sn, String taskId) {
        String url = PssUrlConstants.ANDINFOANDPLAY;
        RequestParams params = new RequestParams();
        params.put("sn", sn);
        params.put("taskid", taskId);
        RequestCenter.getRequest(url, params, disposeDataListener, null);
    }
    /**
     * Like droplet, but targets InfoAndPlayV2 and adds a password parameter.
     */
    public static void API_LIVE2(DisposeDataListener disposeDataListener, String sn, String password, String taskId) {
        String inUrl = PssUrlConstants.InfoAndPlayV2;
        RequestParams params = new RequestParams();
        params.put("sn", sn);
        params.put("password", password);
        params.put("taskid", taskId);
        RequestCenter.getRequest(inUrl, params, disposeDataListener, null);
    }
    /**
     * Posts the session id under the key s_id, while viewJobList and viewJobListDetail use sid;
     * taskids is passed as one string.
     */
    public static void deleteToDoTask(DisposeDataListener disposeDataListener, String sId, String taskids,String ouId) {
        String url = PssUrlConstants.DELETETOTASK;
        RequestParams params = new RequestParams();
        params.put("s_id", sId);
        params.put("taskids", taskids);
        params.put("ouid", ouId);
        RequestCenter.postRequest(url, params, disposeDataListener, null);
    }
    public static void viewJobList(DisposeDataListener disposeDataListener, String sId, String ouId,String homeWorkId) {
        String url = PssUrlConstants.HOMEWORKREPLY;
        RequestParams params = new RequestParams();
        params.put("sid", sId);
        params.put("ouid", ouId);
        params.put("homeworkid",homeWorkId);
        RequestCenter.postRequest(url, params, disposeDataListener, null);
    }
    /**
     * Differs from viewJobList in its URL and in naming the entry by id instead of homeworkid.
     */
    public static void viewJobListDetail(DisposeDataListener disposeDataListener, String sId, String ouId, String id) {
        String url = PssUrlConstants.HOMEWORKREPLYINFO;
        RequestParams params = new RequestParams();
        params.put("sid", sId);
        params.put("ouid", ouId);
        params.put("id",id);
        RequestCenter.postRequest(url, params, disposeDataListener, null);
    }

    /**
     * The mp argument is sent under the key body, and type is always the literal l.
     */
    public static void drawLibraryWeiChart(DisposeDataListener disposeDataListener, String tradeno, String mp) {
        String url = PssUrlConstants.DRAWLIBRAYWEICHRT;
        RequestParams params = new RequestParams();
        params.put("tradeno",tradeno);
        params.put("body",mp);
        params.put("type","l");
        RequestCenter.postRequest(url, params, disposeDataListener, null);
    }
    /**
     * Posts myNum as appnum, allFee as amt and str as note; the amount is sent exactly as the
     * string given, with no formatting.
     */
    public static void fahongbao(DisposeDataListener disposeDataListener, String sid, String myNum, String allFee, String password, String str) {
        String url = PssUrlConstants.QIANBAOFAHONGBAO;
        RequestParams params = new RequestParams();
        params.put("sid",sid);
        params.put("appnum",myNum);
        params.put("amt",allFee);
        params.put("password",password);
        params.put("note",str);
        RequestCenter.postRequest(url, params, disposeDataListener, null);
    }
}
