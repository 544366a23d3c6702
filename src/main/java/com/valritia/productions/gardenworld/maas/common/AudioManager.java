/*
 * Records microphone audio with one shared static MediaRecorder and keeps the output path and the
 * start and stop times in static fields. startMediaRecorder ends any recording in progress,
 * prepares a new output file and starts. stopMediaRecorder stops and releases the recorder, then
 * returns the path and the duration in milliseconds as strings. All state is static, so there is
 * at most one recorder at a time.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.media.MediaRecorder;

import com.valritia.productions.gardenworld.maas.config.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class AudioManager {

	protected static MediaRecorder recorder;
	public static String audioPathString;
	private static long startRecTime;
	private static long endRecTime;

	public static void Mediarecorder() throws IOException {
		audioPathString = "";
		startRecTime=0;
		endRecTime = 0;
		// A recorder is built and configured only when none exists. stopMediaRecorder always nulls
		// it, so after a stop this branch runs again.
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
		String id = UUID.randomUUID().toString();
		recorder.setOutputFile(Constants.AUDIOPATH + id + ".mp3");
		try {
			recorder.prepare();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			throw e;
		}
		// The path is published only after prepare succeeds; a failed prepare leaves it empty,
		// releases the recorder and rethrows.
		audioPathString = Constants.AUDIOPATH + id + ".mp3";
	}

	public static void startMediaRecorder() throws IOException {
		if(recorder!=null){
			stopMediaRecorder();
		}
		Mediarecorder();
		recorder.start();
		startRecTime = System.currentTimeMillis();

	}

	public static HashMap<String,String> stopMediaRecorder() {
		if(recorder!=null){
			try {
				recorder.stop();
				endRecTime = System.currentTimeMillis();
			} catch (RuntimeException e) {
				// Stopped before any data was captured: the file is unusable, so no path is returned.
				audioPathString = "";
			} finally {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
		}

		HashMap<String,String> map = new HashMap<>();
		map.put("path",audioPathString);
		// Duration in milliseconds, e.g. start at 1000 and stop at 4000 gives "3000".
		map.put("time",(endRecTime-startRecTime)+"");

		return map;
	}
}
