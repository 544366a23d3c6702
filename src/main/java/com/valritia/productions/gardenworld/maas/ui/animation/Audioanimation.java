/*
 * Plays a three-frame voice animation on an ImageView. start launches a background thread that
 * sends one frame number per second to a Handler, and the Handler swaps the view's drawable. The
 * thread and the Handler share the static index counter under the class lock. stop only clears the
 * flag; the thread sees this after its current one-second sleep, sends the resting frame and
 * exits.
 */
package com.valritia.productions.gardenworld.maas.ui.animation;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 音频动画类
 */
public class Audioanimation {
    private static ImageView imageView;
    private static boolean flag;
    /**
     * Next frame to send: 0 and 1 are the moving frames and 2 is the resting frame. After showing
     * frame 2 the handler sets index back to 0, so the cycle runs 0, 1, 2, 0.
     */
    private static int index = 0;
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    imageView.setImageResource(R.drawable.audio_voice1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.audio_voice2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.audio_voice);
                    synchronized (Audioanimation.class) {
                        index = 0;
                    }
                    break;
            }
        }
    };

    public Audioanimation(ImageView imageView) {
        this.imageView = imageView;
    }

    public void start() {
        flag = true;
        new Thread() {

            @Override
            public void run() {
                while (true) { // 利用while循环来控制动画播放

                    Message msg = new Message();
                    synchronized (Audioanimation.class) {
                        msg.arg1 = index;
                        index++;
                    }
                    handler.sendMessage(msg);// 通过Message传递消息，告诉handler去执行。

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MessageDialog", e.getMessage());

                    }
                    // The flag is checked only after the sleep, so stop takes up to one second.
                    // That pass then sends frame 2, which also resets index, so the next start
                    // begins again at frame 0.
                    if (flag == false) {

                        msg = new Message();
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                        break;
                    }
                }
            }
        }.start();
    }

    public void stop() {
        flag = false;
    }


}
