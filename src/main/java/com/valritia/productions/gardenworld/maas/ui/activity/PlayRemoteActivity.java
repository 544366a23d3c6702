/*
 * Sends playback control commands as HTTP GET requests built from the "url" intent extra. That URL
 * is sent once unchanged when the screen opens. Each control then keeps the part before the first
 * "play" and adds stop, pause, play, reverse/15 or forward/15. Every response ends in a success or
 * failure toast through reQuestRespose.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

public class PlayRemoteActivity extends BaseActivity {

    private TextView tvTitle, tv_name;
    private String url;
    private ImageView iv_stop, iv_left, iv_right;
    private CheckBox cb_pause;

    public PlayRemoteActivity() {
        super(R.layout.activity_playremote_layout);
    }

    @Override
    protected void initViews() {
        // Every control cuts this URL at its first "play", so it has to contain that word.
        url = getIntent().getStringExtra("url");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_stop = (ImageView) findViewById(R.id.iv_stop);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        cb_pause = (CheckBox) findViewById(R.id.cb_pause);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("播放遥控");
        // Sends the received URL exactly as it is, before any button is pressed.
        reQuestRespose(url);

        iv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A URL such as "x/play" becomes "x/" here, and then "x/stop".
                String substring = url.substring(0, url.indexOf("play"));
                String newurl=substring + "stop";
               reQuestRespose(newurl);
            }
        });
       iv_left.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               String substring = url.substring(0, url.indexOf("play"));
               String newurl=substring + "reverse/15";
               reQuestRespose(newurl);
           }
       });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String substring = url.substring(0, url.indexOf("play"));
                String newurl=substring + "forward/15";
                reQuestRespose(newurl);
            }
        });

        cb_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the state after the tap: a newly checked box sends
                // pause, and an unchecked one sends play.
                if(cb_pause.isChecked()){
                    String substring = url.substring(0, url.indexOf("play"));
                    String newurl=substring + "pause";
                    reQuestRespose(newurl);
                }
                else{
                    String substring = url.substring(0, url.indexOf("play"));
                    String newurl=substring + "play";
                    reQuestRespose(newurl);
                }

            }
        });
    }

    /**
     * 返回键处理
     *
     * @param v
     */
    public void onBackBtn(View v) {
        this.finish();
    }

//stop 停止play 播放pause暂停/15 15秒forward 快进

    public void reQuestRespose(String url) {
        // Sends a GET with no extra parameters. GenericResponseHandler passes the parsed result to
        // the LoadDatahandler callbacks below.
        HttpClientUtil.asyncGet(url, new RequestParams(), new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse pssResponse) {
               CommonTools.showLongToast(PlayRemoteActivity.this,"操作成功");
            }

            @Override
            public void onFailure(String code, String description) {
             // The failure description only goes to the debug log; the user sees just the generic
             // failure toast.
             Log.d("tag",description);
                CommonTools.showLongToast(PlayRemoteActivity.this,"操作失败");
            }
        }, false));
    }

}
