/*
 * Update screen that shows the version details passed in its starting Intent, downloads the
 * package on a background thread into FileUtil.updateFile, shows progress through a main-thread
 * Handler, then launches the system package installer. The state field is -2 before a download, 0
 * while downloading, 1 when done and -1 after a failure. While it is 0, Cancel and Confirm do
 * nothing. The back key is never passed to the default handling, so Cancel is the only way out
 * before the installer starts.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.FileUtil;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SystemUpdateActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvVersion;
    private TextView tvDate;
    private TextView tvContent;
    private TextView tvProgress;
    private ProgressBar pbUpdate;
    private CheckBox cbNowarn;
    private Button btnCancel;
    private Button btnConfirm;

    /**
     * The key of the Intent extra that carries the download address; it is public so that callers
     * can use it when starting this screen.
     */
    public static final String URL = "down_url";
    /**
     * Both the connect timeout and the read timeout are 10 seconds.
     */
    private static final int TIMEOUT = 10 * 1000;// 超时
    private String content;
    private String app_name;
    private String down_url;
    private String updateTime;
    private String version;
    private int state = -2;//0-下载中 1-下载完成 -1-下载失败

    public SystemUpdateActivity() {
        super(R.layout.activity_update);

    }

    @Override
    protected void initViews() {
        findByView();
        // Reset on every initViews so that a new screen starts outside the downloading state.
        state = -2;
        content = getIntent().getStringExtra("content");
        app_name = getIntent().getStringExtra("app_name");
        down_url = getIntent().getStringExtra(URL);
        version = getIntent().getStringExtra("version");
        updateTime = getIntent().getStringExtra("updateTime");
        tvVersion.setText(version);
        tvDate.setText(updateTime);
        tvContent.setText(content);
        // createFile is called with app_name before any download; downloading and installing both
        // use FileUtil.updateFile.
        FileUtil.createFile(app_name);

    }

    @Override
    protected void initEvents() {
        cbNowarn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

    }

    public void findByView() {
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        pbUpdate = (ProgressBar) findViewById(R.id.pbUpdate);
        cbNowarn = (CheckBox) findViewById(R.id.cbNowarn);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cbNowarn) {
            if (cbNowarn.isChecked()) {

                // "0" turns update prompts off and "1" turns them back on; SystemSetActivity's
                // manual check writes "1" to the same key.
                new SharedPreferencesUtil(getApplicationContext())
                        .setValue("is_warn_update", "0");

            } else {
                new SharedPreferencesUtil(getApplicationContext())
                        .setValue("is_warn_update", "1");
            }
        } else if (id == R.id.btnCancel) {
            if (state != 0) {
                finish();
            }
        } else if (id == R.id.btnConfirm) {
            // state is set on the UI thread before the thread starts, so a quick second tap sees 0
            // and does not start a second download; after a failure (-1) Confirm retries.
            if (state != 0) {
                state = 0;
                createThread();
            }
        }
    }

    public void createThread() {
        new Thread(new Runnable() {

            public void run() {//开启线程
                state = 0;
                try {
                    long downSize = SystemUpdateActivity.this.downloadUpdateFile(
                            down_url, FileUtil.updateFile.toString());
                    // If the stream yields no bytes, no message is sent and state stays 0, so both
                    // buttons stay inactive.
                    if (downSize > 0) {
                        Message msg = new Message();
                        msg.arg1 = 4;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.arg1 = 5;
                    handler.sendMessage(msg);

                }
            }
        }).start();
    }

    // 在主线程中显示下载进度和结果
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 codes: 1 sets the bar maximum, 2 sets progress, 3 sets the percent text, 4
            // installs and 5 shows failure.
            switch (msg.arg1) {
                case 1://更新进度的最大值
                    pbUpdate.setMax((Integer) msg.obj);
                    break;
                case 2://更新进度
                    pbUpdate.setProgress((Integer) msg.obj);
                    break;
                case 3:// 更新进度百分比
                    if (msg.obj == null) return;
                    tvProgress.setText((String) msg.obj);//设置文字
                    break;
                case 4://安装
                    state = 1;
                    installApp();//安装
                    break;
                case 5://失败
                    state = -1;
                    tvProgress.setTextColor(getResources().getColor(R.color.red));
                    tvProgress.setText(R.string.updatefailed);
                    break;
            }
        }
    };

    /**
     * 下载文件
     */
    public long downloadUpdateFile(String downloadUrl, String savePath)
            throws Exception {
        int updateTotalSize = 0; // 更新包文件大小
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        URL url = new URL(downloadUrl);
        httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(TIMEOUT);
        httpConnection.setReadTimeout(TIMEOUT);
        // The reported length is read before the response code; it sets the progress maximum and
        // is the divisor for percentages.
        updateTotalSize = httpConnection.getContentLength();
        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        try {
            is = httpConnection.getInputStream();
            // Passing false truncates any earlier file at the save path.
            fos = new FileOutputStream(savePath, false);
            byte buffer[] = new byte[1024];
            int readsize = 0;
            int temp = 0;
            int d = 0;
            Message msgMax = new Message();
            msgMax.arg1 = 1;//最大值更新标志
            msgMax.obj = updateTotalSize;
            handler.sendMessage(msgMax);//更新消息

            while ((readsize = is.read(buffer)) != -1) {//读取数据
                fos.write(buffer, 0, readsize);
                temp += readsize; // 累计下载大小
                Message msg = new Message();
                msg.arg1 = 2;//进度更新标志
                msg.obj = temp;//进度值
                handler.sendMessage(msg);
                // Multiplying by 100L keeps the product in long arithmetic so large files do not
                // overflow int. Example with 1,000,000 bytes: the first chunk shows "5%"; at
                // 100,000 bytes 10-5>=5 gives "10%". The text advances at most 5 points per
                // 1024-byte chunk.
                if (d == 0
                        || (int) (((temp * 100L) / updateTotalSize) - 5) >= d) {//每隔5%
                    d += 5;
                    Message msgi = new Message();
                    msgi.arg1 = 3;//百分比标识
                    msgi.obj = d + "%";
                    handler.sendMessage(msgi);
                }

            }
            // The total number of bytes read; the caller treats more than zero as success.
            return temp;
        } finally {
            // Runs on both success and exception, closing the connection and both streams.
            if (httpConnection != null) {//关闭链接
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 安装新版本
     */
    public void installApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file URIs in intents are rejected, so a FileProvider content URI is
            // used. Its authority, the package name plus ".provider", must match a provider
            // declared in the manifest, and the installer is granted read access.
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", FileUtil.updateFile);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            if (FileUtil.updateFile.exists()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(FileUtil.updateFile), "application/vnd.android.package-archive");
            } else {
                // When the file is missing this only logs, and startActivity below still runs with
                // an intent that has no data.
                Log.d("sun","installApp:安装失败 ");
            }
        }
        startActivity(intent);
        // Closes this screen once the installer has been started.
        finish();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Returning false without calling super keeps the first back press from the Activity's
            // default back handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
