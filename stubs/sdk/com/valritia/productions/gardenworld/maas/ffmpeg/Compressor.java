// Stand-in for the ffmpeg video compressor: no native ffmpeg binary can be had here, so execCommand
// does not re-encode. It reads the input (-i) and the output (last argument) of the argument list,
// copies the input file to the output on a background thread and reports success or failure to the
// listener on the main thread, as the ffmpeg run would.
package com.valritia.productions.gardenworld.maas.ffmpeg;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频压缩：loadBinary 准备压缩程序，execCommand 按 ffmpeg 参数表把 -i 的文件压缩到最后一个参数的文件
 */
public class Compressor {

    private final Activity activity;

    public Compressor(Activity activity) {
        this.activity = activity;
    }

    public void loadBinary(InitListener listener) {
        listener.onLoadSuccess();
    }

    public void execCommand(String[] args, final CompressListener listener) {
        String input = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-i".equals(args[i])) {
                input = args[i + 1];
            }
        }
        final File in = input == null ? null : new File(input);
        final File out = new File(args[args.length - 1]);
        new Thread() {
            public void run() {
                String error = null;
                try {
                    if (in == null || !in.isFile()) {
                        throw new java.io.FileNotFoundException(String.valueOf(in));
                    }
                    if (out.getParentFile() != null) {
                        out.getParentFile().mkdirs();
                    }
                    InputStream is = new FileInputStream(in);
                    OutputStream os = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = is.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                    is.close();
                    os.close();
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String reason = error;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (reason == null) {
                            listener.onExecSuccess(out.getPath());
                        } else {
                            listener.onExecFail(reason);
                        }
                    }
                });
            }
        }.start();
    }
}
