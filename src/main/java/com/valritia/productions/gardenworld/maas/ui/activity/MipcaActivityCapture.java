/*
 * Runs a camera code scanner whose behaviour depends on the integer "Library" extra read in
 * onCreate. surfaceCreated or onResume opens the camera through CameraManager and creates a
 * CaptureActivityHandler, which delivers decoded results to handleDecode. onPause discards that
 * handler and closes the camera. handleDecode branches on the mode: numeric codes go to
 * ScanActivity, URLs go to a verification screen, and JSON codes carrying an "id" start a
 * background lesson query. Background threads post numbered messages to the main-thread Handler
 * `handle`, which restarts scanning, shows errors or opens a video player.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.camera.CameraManager;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.decoding.CaptureActivityHandler;
import com.valritia.productions.gardenworld.maas.decoding.InactivityTimer;
import com.valritia.productions.gardenworld.maas.entity.CourseListEntity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.view.ViewfinderView;
import com.valritia.productions.gardenworld.maaslib.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This activity opens the camera and scans codes. It draws a viewfinder to
 * help the user place the barcode correctly and then handles the scanned
 * result.
 */
@SuppressLint("HandlerLeak")
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
	/**
	 * Numeric codes collected in mode 2. The field is static, so all instances share it, and each
	 * onCreate replaces it with an empty list.
	 */
	public static List<String> code;
	private Button btnOk;
	private TextView tvTitle, tv_note;
	/**
	 * Scanner mode from the "Library" extra, 0 when the extra is absent. Modes 1 and 3 forward one
	 * code, 2 collects up to three, 4 expects a URL and 5 expects JSON with an "id".
	 */
	private int request = 0;
	/**
	 * `str` builds the comma-joined codes on OK. `url` is the base address prepended for remote
	 * play in mode 5 and is null when the extra is missing.
	 */
	private String str = "", url = "";
	/**
	 * Main-thread Handler for message codes 1–5. It is distinct from `handler` below, which is the
	 * decode handler and stays null while paused or after the camera failed to open.
	 */
	private Handler handle;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera directly
	 * instead of waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Checked by message 1 so that a delayed restart does not reopen the camera after onPause has
	 * closed it.
	 */
	private boolean paused;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private LinearLayout index_top_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		request = getIntent().getIntExtra("Library", 0);
		url = getIntent().getStringExtra("url");
		if (request==5) {
			setContentView(R.layout.activity_captureother);
		}else{
			setContentView(R.layout.activity_capture);
		}
		code = new ArrayList<String>();
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setText(R.string.determine);
		// Modes 1 and 3 leave the screen after the first scan, so they have no use for the OK
		// button.
		if (request == 1 || request == 3) {
			btnOk.setVisibility(View.INVISIBLE);
		}
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.scanningbooks);
		tv_note = (TextView) findViewById(R.id.tv_note);
		index_top_layout = (LinearLayout) findViewById(R.id.index_top_layout);
		if (request==4) {
			btnOk.setVisibility(View.INVISIBLE);
			tvTitle.setText("上课管理");
			tv_note.setVisibility(View.VISIBLE);
			tv_note.setText("请扫描一体机观看");
		}else if(request==5){
			index_top_layout.setVisibility(View.GONE);
			tv_note.setVisibility(View.VISIBLE);
			tv_note.setText("扫描手工包说明书的二维码观看手工制作视频");
		}
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// Joins the collected codes with commas and hands them to ScanActivity with ListScan 2.
		// For example, codes "123" and "456" build "123,456," and the trailing comma is cut to
		// give "123,456". An empty list only shows a toast.
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(code.size() == 0){
					CommonTools.showShortToast(MipcaActivityCapture.this, R.string.pleasescanthebook);
				}else{
					for (int i = 0; i <= code.size()-1; i++) {
						str = str + code.get(i)+",";
					}
					// 去掉逗号
					str = str.substring(0, str.length()-1);
					Intent intent = new Intent(MipcaActivityCapture.this, ScanActivity.class);
					intent.putExtra("ListScan", 2);
					intent.putExtra("result",str);
					startActivity(intent);
					finish();
				}
			}
		});
		// Message codes: 1 restarts preview unless paused, 2 plays the first lesson's url in
		// PlayerActivity, 3 reports a failed request, 4 reports an invalid QR code, 5 opens
		// PlayRemoteActivity. Empty results and empty parsed lists are ignored.
		handle = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (!paused) {
						continuePreview();
					}
					break;
				case 2:
					if (!StringUtils.isEmpty((String)msg.obj)) {
						String result = (String)msg.obj;
						List<CourseListEntity> itemlist = JSONArray
				 				.parseArray(result, CourseListEntity.class);
						if (itemlist == null || itemlist.isEmpty()) {
							break;
						}
						Intent intent = PlayerActivity.newIntent(MipcaActivityCapture.this).setData(Uri.parse(itemlist.get(0).getUrl()))
								.putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW");
						startActivity(intent);
					}
					break;
				case 3:
					CommonTools.showLongToast(MipcaActivityCapture.this,"请求失败");
					break;
				case 4:
					CommonTools.showLongToast(MipcaActivityCapture.this,"请扫描正确的二维码");
					break;
				case 5:
					if (!StringUtils.isEmpty((String)msg.obj)) {
						String result = (String)msg.obj;
						List<CourseListEntity> itemlist = JSONArray
				 				.parseArray(result, CourseListEntity.class);
						if (itemlist == null || itemlist.isEmpty()) {
							break;
						}
						Intent it = new Intent(MipcaActivityCapture.this,PlayRemoteActivity.class);
						// With url "base/" and a lesson url "v.mp4", this extra becomes
						// "base/play?src=v.mp4".
						it.putExtra("url", url+"play?src="+itemlist.get(0).getUrl());
						startActivity(it);
					}
					break;
				}
			};
		};
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * These public wrappers let a host that embeds this activity, such as MobileWatchActivity,
	 * forward its own lifecycle to it.
	 */
	public void onScreenStart(){
		onStart();
	}
	public void onScreenRsume(){
		onResume();
	}
	public void onScreenOnPause(){
		onPause();
	}
	public void onScreenStop(){
		onStop();
	}
	public void onScreenonDestroy(){
		onDestroy();
	}
	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera

			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These values are passed to CaptureActivityHandler when initCamera creates one.
		decodeFormats = null;
		characterSet = null;

		// The beep plays only in normal ringer mode; silent and vibrate modes suppress it, while
		// vibration stays on in every case.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// The handler is stopped and cleared so that the next initCamera builds a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		CameraManager.get().stopPreview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CameraManager.get().closeDriver();
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/***
	 * 处理扫描结果
	 * 
	 * @param obj
	 * @param barcode
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = obj.getText();
		if(resultString.equals("")) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else if (request==4) {
			// Any text containing "http" anywhere is accepted as the verification address.
			if (resultString.contains("http")) {
				Intent it = new Intent(this,ScanCodeVerificationActivity.class);
				it.putExtra("url", resultString);
				startActivity(it);
			} else {
				CommonTools.showLongToast(this, "该二维码无效，请扫描一体机上的二维码");
				handle.sendEmptyMessageDelayed(1, 2000);
			}
		}else if(request==5){
			// With a base url, getRespose leads to remote play (message 5); without one,
			// getHttpRespose leads to the local player (message 2). Text that is not JSON throws,
			// and the catch posts message 4.
			if (!StringUtils.isEmpty(url)) {
				try {
					Map<String, String> maps = JSON.parseObject(resultString,Map.class);
					if (maps.containsKey("id")) {
						getRespose(maps.get("id"));
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 4;
					handle.sendMessage(msg);
				}
			} else {
				try {
					Map<String, String> maps = JSON.parseObject(resultString,Map.class);
					if (maps.containsKey("id") && maps.get("id")!=null && !"".equals(maps.get("id"))) {
						getHttpRespose(maps.get("id"));
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 4;
					handle.sendMessage(msg);
				}
			}
		}else{
			try {
					// Used only as a numeric check. Text such as "978A", or a value beyond the
					// long range such as "12345678901234567890", throws and reaches the catch
					// below.
					Long.parseLong(resultString);
					Log.e("ffffffffffff", "gggggggggggg");
					if (request == 1) {
						Log.e("11111111111111111", "gggggggggggg");
						Intent resultIntent = new Intent(MipcaActivityCapture.this, ScanActivity.class);
						resultIntent.putExtra("result", resultString);
						resultIntent.putExtra("ListScan", 1);
						startActivity(resultIntent);
						finish();
					}
					if (request == 3) {
						Intent resultIntent = new Intent(MipcaActivityCapture.this, ScanActivity.class);
						resultIntent.putExtra("result" , resultString );
						resultIntent.putExtra("ListScan", 3);
						startActivity(resultIntent);
						finish();
					}else if (request == 2) {
						// Up to three codes are stored. Once "1", "2" and "3" are held, a fourth
						// numeric scan only shows the limit toast and posts no restart message.
						if (code.size() < 3) {
							code.add(resultString);
							CommonTools.showShortToast(this, R.string.scanthebooksuccessfullyafterasecondscan);
							// Waits 2000 ms off the main thread, then posts message 1 to restart
							// preview and decoding.
							new Thread() {
								@Override
								public void run() {
									try {
										sleep(2000);
										Message message = new Message();
										message.what = 1;
										handle.sendMessage(message);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						} else {
							CommonTools.showShortToast(this, R.string.scanuptothree);
						}
					}
			} catch (Exception e) {
				CommonTools.showShortToast(this, R.string.pleasescanbarcode);
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(2000);
							Message message = new Message();
							message.what = 1;
							handle.sendMessage(message);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 初始化照相机，并且绑定扫描框
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// An open failure returns silently and leaves `handler` null, so continuePreview skips
		// restartPreviewAndDecode.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// An existing handler is kept, so repeated calls do not create a second one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}
	private void continuePreview() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		initCamera(surfaceHolder);
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if the callback repeats before surfaceDestroyed.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}
	private void initBeepSound() {
		// The player is built once and only when beeps are allowed. If preparing it throws
		// IOException it stays null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding to the start lets the same prepared player be started again on the next
			// scan.
			mediaPlayer.seekTo(0);
		}
	};
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	/**
	 * Runs the lesson_main query for the given id on a worker thread, sending the listed columns
	 * to Webservice.request. The result is posted as message 2; any exception posts message 3 with
	 * its message text.
	 */
	public void getHttpRespose(final String id) {
		new Thread(){
			public void run() {
				super.run();
				try {
					SqlQuery query=new SqlQuery();
					query.setTable("lesson_main");
					query.setPager(1, 0);
					SqlConds cond = new SqlConds();
					cond.add("id", "=", id, null);
					query.addCond(cond);
					query.addOrder(null);
					query.addColumn("id,name,url,teacherguide,img,cate_name");
					WebserviceResponse resp = Webservice.request("607", query.toJsonString());
					Message msg = new Message();
					msg.what = 2;
					msg.obj = resp.getConcreteOtherDataObject();
					handle.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					msg.obj = e.getMessage();
					handle.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * Runs the same query as getHttpRespose, but posts the result as message 5, so the handler
	 * opens PlayRemoteActivity with the base url.
	 */
	public void getRespose(final String id) {
		new Thread(){
			public void run() {
				super.run();
				try {
					SqlQuery query=new SqlQuery();
					query.setTable("lesson_main");
					query.setPager(1, 0);
					SqlConds cond = new SqlConds();
					cond.add("id", "=", id, null);
					query.addCond(cond);
					query.addOrder(null);
					query.addColumn("id,name,url,teacherguide,img,cate_name");
					WebserviceResponse resp = Webservice.request("607", query.toJsonString());
					Message msg = new Message();
					msg.what = 5;
					msg.obj = resp.getConcreteOtherDataObject();
					handle.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					msg.obj = e.getMessage();
					handle.sendMessage(msg);
				}
			};
		}.start();
	}
}
