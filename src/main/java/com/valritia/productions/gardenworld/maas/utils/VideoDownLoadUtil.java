/*
 * Downloads a video from a URL into DCIM/Camera on external storage and reports the result as a
 * toast. startDownLoad checks connectivity, shows a progress dialog and calls start, which copies
 * the HTTP response on a background thread. That thread posts message 2 on success, or 3 with the
 * exception text on failure, to the handler built in initView. The handler then shows the toast
 * and dismisses the dialog on its own thread.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频下载工具类
 */
public class VideoDownLoadUtil {
    /**
     * Set by startDownLoad and dismissed by the handler, so start needs startDownLoad to have run
     * first.
     */
    private ProgressDialog progressdialog;
    private Dialog mdialog;
    private int mprogress;
    private Handler handler;
    private Context context;
    private String url;
    private String msavePath;

    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;

    public VideoDownLoadUtil(Context context,
                             String url) {
        this.context = context;
        this.url = url;
        System.out.println(url);
        initView();
    }

    public void initView() {
        // A Handler created this way binds to the Looper of the thread running the constructor, so
        // the object must be built on a Looper thread, normally the main one.
        handler=new Handler(){
            public void handleMessage(Message msg) {
                // Code 3 carries the exception message in obj, which may be null.
                switch(msg.what) {
                    case 2:
                        CommonTools.showLongToast(context,"保存到/DCIM/Camera");
                        progressdialog.dismiss();
                        break;
                    case 3:
                        String str = (String) msg.obj;
                        CommonTools.showLongToast(context,str);
                        progressdialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void startDownLoad(){
        //先进行网络判断
        if (!(isNetworkConnected())) {
            CommonTools.showShortToast(context, R.string.networkunavailable);
            return;
        }
        int type = getNetworkType();
        // On any other type this only warns; there is no return, so the download still goes
        // ahead.
        if (type != NETTYPE_WIFI) {
            CommonTools.showShortToast(context, R.string.wifinetworkisnotcurrently);
        }
        //然后再下载
        progressdialog = new ProgressDialog(context);
        // The dialog is assigned before start runs, so the handler never finds it null when the
        // thread reports back.
        progressdialog.setMessage(StringUtils.getText(context,R.string.waitalittlewhile));
        progressdialog.show();
        start();
    }

    //开始下载
    public void start() {
        new Thread() {
            public void run() {
                try {
                    String sdpath = "";
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        sdpath = Environment.getExternalStorageDirectory() + "/";
                        msavePath = sdpath + "DCIM/Camera";
                        //保存文件
                        File dir = new File(msavePath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        URL url2 = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) url2
                                .openConnection();
                        conn.connect();

                        InputStream is = conn.getInputStream();

                        conn.getContentLength();

                        // The file name is the last 10 characters of the URL, e.g.
                        // ".../v/clip01.mp4" gives "clip01.mp4"; a URL shorter than 10 characters
                        // throws here and ends in message 3.
                        File file = new File(msavePath, url.substring(url.length() - 10, url.length()));

                        FileOutputStream fs = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // read returns -1 only at end of stream, so this copies up to 1024 bytes
                        // per pass until the response body is exhausted.
                        while ((len = is.read(buffer)) >= 0) {
                            fs.write(buffer, 0, len);
                        }
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                        fs.close();
                        is.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a bad URL, an HTTP error status or a file error, is
                    // reported as message 3.
                    Message message = new Message();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        }.start();

    }

    //判断网络是否可用
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    //判断当前网络类型
    public int getNetworkType() {
        // 0 is returned when there is no active network, for a mobile network with empty extra
        // info, and for any type other than mobile and Wi-Fi.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!StringUtils.isEmpty(extraInfo)) {
                // The comparison ignores case: extra info "CMNET" gives NETTYPE_CMNET (3), while
                // any other non-empty value, such as "cmwap", gives NETTYPE_CMWAP (2).
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

}
