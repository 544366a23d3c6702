/*
 * Wraps one static AsyncHttpClient, shared by every async call, with a 30-second timeout, plus a
 * blocking POST helper. asyncGet and asyncPost first check the network; when it is down they show
 * a toast and return without sending, and the handler gets no callback at all. The get overloads
 * skip that check. Every async request is tied to the application context, which lets
 * cancelAsyncRequests cancel them all at once.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.util.Log;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    private static final String Tag = "HttpClientUtil";

    private static AsyncHttpClient client = new AsyncHttpClient();

    //设置请求超时时间
    static{
        // 30000 ms, applied once when the class loads and shared by every request below.
        client.setTimeout(30000);
    }
	public static void asyncGet(String urlString, RequestParams params, AsyncHttpResponseHandler handler) {
        // Offline, the handler is never passed to the client. A GenericResponseHandler then
        // receives neither onStart nor onFinish.
        if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
            CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
            return;
        }
        Log.i(Tag, urlString + "\n :" + (params == null ?"":params.toString()));
        // The application context is the key that cancelAsyncRequests later uses to cancel this
        // request.
        client.get(BaseApplication.getInstance(), urlString, params, handler);
    }

    public static void asyncPost(String urlString, RequestParams params, AsyncHttpResponseHandler handler) {
        if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
            CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
            return;
        }
        Log.i(Tag, urlString + "\n :" + (params == null ?"":params.toString()));
        Log.d("sun", "asyncPost: "+urlString+"?"+params);
        client.post(BaseApplication.getInstance(), urlString, params, handler);
    }

    /**
     * These overloads send without the network check, so an offline call ends in the handler's
     * failure callback instead of a toast.
     */
    public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
    {
        Log.i(Tag, urlString);
        client.get(BaseApplication.getInstance(), urlString, res);
    }

    public static void get(String urlString, JsonHttpResponseHandler res) // 用一个完整url获取JSON数据
    {
        Log.i(Tag, urlString);
        client.get(BaseApplication.getInstance(), urlString, res);
    }

    public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) // 带参数获取JSON数据
    {
        Log.i(Tag, urlString + "\n :" + (params == null ?"":params.toString()));
        client.get(BaseApplication.getInstance(), urlString, params, res);
    }

    public static void get(String urlString, BinaryHttpResponseHandler res) // 下载数据到byte中
    {
        Log.i(Tag, urlString);
        client.get(BaseApplication.getInstance(), urlString, res);
    }

    public static AsyncHttpClient getClient(){
        return client;
    }

    /**
     * Blocks the calling thread and uses a new DefaultHttpClient for each call, shut down in
     * finally. It returns the UTF-8 body only for status 200, e.g. a 500 reply or an IOException
     * yields "".
     */
    public static String syncPost(String url_, List<NameValuePair> params) {
        String responses = "";
        // 发送请求
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url_);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response;
            response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                responses = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(Tag, e.getMessage());
        } catch (ClientProtocolException e) {
            Log.e(Tag, e.getMessage());
        } catch (IOException e) {
            Log.e(Tag, e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return responses;
    }


    /**
     * Cancels every request started through this class, since each one is sent with the
     * application context.
     */
    public static void cancelAsyncRequests(Boolean mayInterruptIfRunning){
        client.cancelRequests(BaseApplication.getInstance(), mayInterruptIfRunning);
    }
}
