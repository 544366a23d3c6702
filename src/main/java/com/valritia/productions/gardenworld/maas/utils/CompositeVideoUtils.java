/*
 * Joins recorded clips into one MP4 without re-encoding. It copies compressed samples from
 * MediaExtractor into a MediaMuxer and shifts each clip's timestamps past the end of the previous
 * clip. videoSplice checks the inputs on the caller's thread, then runs splice on a new thread
 * that writes output + ".tmp". That file is renamed to output only on success; on failure the
 * error is logged and the temp file deleted. The muxer's tracks come from the first clip, keyed by
 * the top-level part of the MIME type.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * 把几段录像首尾相接合成一个 mp4（不重新编码，各段的音视频轨按时间顺延写入）。
 * 合成在后台线程进行，先写临时文件，完成后才改名为目标文件，所以目标文件出现即表示合成完成
 */
public class CompositeVideoUtils {

    /**
     * Throws FileNotFoundException at once for the first input that is not a regular file.
     * Otherwise it returns immediately with no completion callback.
     */
    public static void videoSplice(Context context, final String[] inputs, final String output) throws FileNotFoundException {
        for (String input : inputs) {
            if (!new File(input).isFile()) {
                throw new FileNotFoundException(input);
            }
        }
        new Thread() {
            public void run() {
                File temp = new File(output + ".tmp");
                try {
                    splice(inputs, temp.getPath());
                    temp.renameTo(new File(output));
                } catch (Exception e) {
                    Log.e("CompositeVideoUtils", "splice failed", e);
                    temp.delete();
                }
            }
        }.start();
    }

    private static void splice(String[] inputs, String output) throws Exception {
        MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            Map<String, Integer> tracks = new HashMap<String, Integer>();
            // 轨道以第一段的格式为准
            MediaExtractor first = new MediaExtractor();
            try {
                first.setDataSource(inputs[0]);
                for (int i = 0; i < first.getTrackCount(); i++) {
                    MediaFormat format = first.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // Keying by the text before '/' turns "video/avc" into "video". Later clips
                    // then find their matching muxer track by kind alone.
                    tracks.put(mime.substring(0, mime.indexOf('/')), muxer.addTrack(format));
                }
            } finally {
                first.release();
            }
            // start must follow every addTrack, since a started muxer accepts no new tracks.
            muxer.start();
            // Every sample must fit in this single reused 1 MB buffer.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offset = 0;
            for (String input : inputs) {
                // end records the latest time written for this clip. It starts at offset, so a
                // clip with no samples still advances by the gap.
                long end = offset;
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(input);
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                        Integer track = tracks.get(mime.substring(0, mime.indexOf('/')));
                        if (track == null) {
                            continue;
                        }
                        // Only one track is selected at a time, so readSampleData returns that
                        // track's samples in order.
                        extractor.selectTrack(i);
                        int size;
                        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                            // Sample times are relative to the clip, and adding offset places them
                            // after the previous clip. If clip one ends at 5,000,000 µs, offset
                            // becomes 5,033,000, and a clip-two sample at 0 is written at
                            // 5,033,000.
                            info.set(0, size, offset + extractor.getSampleTime(), extractor.getSampleFlags());
                            muxer.writeSampleData(track, buffer, info);
                            end = Math.max(end, info.presentationTimeUs);
                            extractor.advance();
                        }
                        extractor.unselectTrack(i);
                        // Seeking back to the start lets the clip's next track be read from its
                        // beginning.
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    }
                } finally {
                    extractor.release();
                }
                // 下一段接在这一段最后一帧之后（按 30 帧每秒留一帧的间隔）
                offset = end + 33000;
            }
            // stop finalizes the MP4. If any earlier step throws, stop is skipped, but release
            // still runs.
            muxer.stop();
        } finally {
            muxer.release();
        }
    }
}
