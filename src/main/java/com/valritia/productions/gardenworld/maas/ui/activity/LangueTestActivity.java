/*
 * Announces by speech the names of children reported by attendance machines over socket
 * connections. Setup runs as a chain of background tasks whose results all pass through mHandler
 * by arg1 code. First getParamkey reads a setting (code 3), then getIPAndPort reads the machine
 * list (code 4), then startServer connects to each machine (code 1 on success). Each socket
 * message (code 2) that matches the current grade class is shown and queued in names. TTSThread
 * drains that queue and speaks it until ttsFlag is cleared by killActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CharsetCodecFactory;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.TextToSpeechUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Description: 语音播报类
 *
 */
public class LangueTestActivity extends BaseActivity {
    private TextView tvName, tvTitle;
    /**
     * Filled by the handler on the main thread and emptied by TTSThread, so it uses a concurrent
     * queue that two threads can share.
     */
    private Queue<String> names = new ConcurrentLinkedQueue<>();
    /**
     * volatile because killActivity can run on a MINA I/O thread (from sessionClosed) while
     * TTSThread reads the flag on its own thread.
     */
    private volatile boolean ttsFlag = true;
    /**
     * Built in initViews but started only when the first connection succeeds (handler code 1).
     */
    private TTSThread ttsThread;
    private BindList IpAddressList;
    /**
     * Pairs each connector with its open session so onDestroy can close the session and dispose
     * the connector together.
     */
    private Map<IoConnector, IoSession> connectors = new ConcurrentHashMap<>();
    /**
     * Holds the result of request "1303"; it is the empty string if that request threw, so code 3
     * then only shows a toast.
     */
    private String attmachine;

    public LangueTestActivity() {
        super(R.layout.activity_languetest);
    }

    @Override
    protected void initViews() {
        tvName = ((TextView) findViewById(R.id.tvName));
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.attendancebroadcast);
        ttsThread = new TTSThread();
        TextToSpeechUtil.getInstance();
        // Starts the setup chain: getParamkey → code 3 → getIPAndPort → code 4 → startServer for
        // each entry → code 1.
        getParamkey();
    }

    @Override
    protected void initEvents() {
    }

    class TTSThread extends Thread {
        @Override
        public void run() {
            String name;
            TextToSpeechUtil textToSpeechUtil;
            // Runs until ttsFlag is false. With an empty queue the loop repeats at once; the 100
            // ms pause comes only after a name has been spoken.
            while (ttsFlag) {
                if (names.size() > 0) {
                    name = names.poll();
                    if (!StringUtils.isEmpty(name)) {
                        textToSpeechUtil = TextToSpeechUtil.getInstance();
                        textToSpeechUtil.play(name);
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread as an activity field, so every message posted here from worker or
     * MINA threads is handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    CommonTools.showLongToast(LangueTestActivity.this, "连接" + "\t" + msg.obj.toString() + "\t" + "成功");
                    // isAlive stops a second start while the thread runs. If the thread has
                    // already ended, Thread.start throws IllegalThreadStateException, and the
                    // catch absorbs it.
                    if (!ttsThread.isAlive()) {
                        try {
                            ttsThread.start();
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 2:
                    String result = msg.obj.toString();
                    // Only messages containing "@@" are used. The substring drops the last two
                    // characters whatever they are, so a payload like {...}@@ becomes {...} before
                    // parsing.
                    if (result.contains("@@")) {
                        result = result.substring(0, result.length() - 2);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        baseApplication.getGradeClassList();
                        // Names are queued and shown only when the message's gc_id equals the id
                        // of the current grade class.
                        if (jsonObject.getString("gc_id").equals(baseApplication.getGradeClass().getGcId())) {
                            names.offer(jsonObject.getString("child_name"));
                            tvName.setText(jsonObject.getString("child_name"));
                        }
                    }
                    break;
                case 3:
                    // Connections are attempted only when the setting equals "dp". Any other
                    // value, including "" after a failed request, ends the chain with a toast.
                    if (attmachine.equals("dp")) {
                        getIPAndPort();
                    } else {
                        CommonTools.showShortToast(LangueTestActivity.this, R.string.notfoundlargescreenattendancemachine);
                    }
                    break;
                case 4:
                    IpAddressList = (BindList) msg.obj;
                    // the list is null when the request failed
                    if (IpAddressList == null) {
                        break;
                    }
                    // Each entry carries ip and port as strings. A port that fails to parse, or a
                    // startServer call that throws, produces a toast for that entry, and the loop
                    // goes on to the next one.
                    for (int i = 0; i < IpAddressList.size(); i++) {
                        try {
                            startServer((String) IpAddressList.get(i).get("ip"), Integer.parseInt((String) IpAddressList.get(i).get("port")));
                        } catch (Exception e) {
                            CommonTools.showLongToast(LangueTestActivity.this, (String) IpAddressList.get(i).get("ip") + "\t开启失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Connects in the background. It installs the charset codec filter and the handler before
     * connect, blocks until the connect settles, and records the connector and session. A failure
     * disposes the connector and leaves the result "0".
     */
    public void startServer(final String ip, final int port) {
        new AsyncTask<Map<String, Object>, Object, String>() {
            protected String resultStr = "0";

            @Override
            protected String doInBackground(Map<String, Object>... params) {
                IoConnector connector = null;
                try {
                    connector = new NioSocketConnector();
                    connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CharsetCodecFactory()));// 解决中文乱码
                    connector.setHandler(new TimeClientHander());
                    ConnectFuture connectFuture = connector.connect(new InetSocketAddress(ip, port));
                    // Blocks the worker thread until the connect completes or fails. A failed
                    // connect makes getSession throw, which leads to the catch.
                    connectFuture.awaitUninterruptibly();
                    // 创建session
                    connectors.put(connector, connectFuture.getSession());
                    resultStr = "1";
                } catch (Exception ex) {
                    if (connector != null) {
                        connector.dispose();
                    }
                }
                return resultStr;
            }

            @Override
            protected void onPostExecute(String result) {
                // Reads the field rather than the parameter; both hold the same value. Only a
                // success posts code 1, carrying the ip for the toast.
                if (resultStr.equals("1")) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = ip;
                    mHandler.sendMessage(msg);
                }
            }
        }.execute();
    }

    /**
     * 获取考勤机接收语音广播类型
     */
    private void getParamkey() {
        // Fetches setting "1303" off the UI thread. It returns "" if the request throws, and posts
        // code 3 in either case.
        new AsyncTask<Map<String, Object>, Object, String>() {

            protected String resultStr = "";

            @Override
            protected String doInBackground(Map<String, Object>... params) {
                try {
                    resultStr = (String) Webservice.request("1303", new HashMap<String, Object>()).getConcreteDataObject();
                } catch (Exception ex) {
                    return "";
                }
                return resultStr;
            }

            @Override
            protected void onPostExecute(String result) {
                // attmachine is assigned before code 3 is sent, because the handler reads it
                // there.
                attmachine = result;
                Message msg = new Message();
                msg.arg1 = 3;
                mHandler.sendMessage(msg);
            }
        }.execute();
    }

    /**
     * 获取考勤机IP和端口
     */
    private void getIPAndPort() {
        // Retrieves the "AttendanceMachineSet" list. It returns null if the request throws and
        // posts code 4 either way; the handler then stops on null.
        new AsyncTask<Map<String, Object>, Object, BindList>() {
            @Override
            protected BindList doInBackground(Map<String, Object>... params) {
                try {
                    return Webservice.RetrieveBindList("AttendanceMachineSet");
                } catch (Exception ex) {
                    return null;
                }

            }

            @Override
            protected void onPostExecute(BindList obj) {
                Message msg = new Message();
                msg.arg1 = 4;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
        }.execute();
    }

    public void onBackBtn(View v) {
        killActivity();
    }

    public void killActivity() {
        // Clearing the flag lets TTSThread's loop exit before the activity finishes.
        ttsFlag = false;
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes every recorded session at once with close(true) and disposes its connector.
        // Connections that failed were never recorded, because startServer disposed them already.
        for (Map.Entry<IoConnector, IoSession> connectorIoSessionEntry : connectors.entrySet()) {
            connectorIoSessionEntry.getValue().close(true);
            connectorIoSessionEntry.getKey().dispose();
        }
    }

    /**
     * MINA calls these methods on its own I/O threads, so they only post messages to mHandler or
     * set the volatile flag.
     */
    class TimeClientHander implements IoHandler {
        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

        }

        @Override
        public void inputClosed(IoSession session) throws Exception {
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            // Forwards the decoded message as code 2; the handler uses its toString value.
            Message msg = new Message();
            msg.arg1 = 2;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }

        @Override
        public void messageSent(IoSession session, Object message) throws Exception {
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            // Any session that closes ends the whole screen and stops speech, even if other
            // connections are still open.
            killActivity();
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
        }

    }
}
