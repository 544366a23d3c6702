/*
 * Records up to 40 seconds of video onto a SurfaceView through MovieRecorder, possibly in several
 * clips. Each new clip is joined onto the earlier footage, and the user can play, delete or return
 * the result. Two java.util.Timer instances drive a recording: one fires when the remaining budget
 * runs out and stops the clip, and the other ticks each second to blink the record icon and count
 * down. Both post to mHandler, so the UI changes run on the main thread. compossVideoData names
 * the current combined file, total holds the seconds left and isExistRecord tells whether footage
 * exists.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.CompositeVideoUtils;
import com.valritia.productions.gardenworld.maas.utils.MoviePlayer;
import com.valritia.productions.gardenworld.maas.utils.MovieRecorder;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Title: RecordVideoActivity
 * Description: 视屏录制，播放页面
 *
 */
public class RecordVideoActivity extends BaseActivity {
	private LinearLayout ll_luzhi;
	private ImageView ivStartRecord, ivDelete, ivBackground,ivLuzhiRecord;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Button btnOK,btnOK1;
	private MoviePlayer mPlayer;
	private MovieRecorder mRecorder;
	private TextView tvTime,luzhi;
	private ImageView ivPlayer;
	private Timer timer = new Timer();
	private Timer timer2 = new Timer();
	private TimerTask task,task2;
	private boolean isExistRecord = false;
	/**
	 * index numbers the countdown ticks so the handler can alternate fade direction; total is the
	 * remaining budget in seconds, shared by all clips.
	 */
	private int index = 1, total = 40;// 秒
	/**
	 * Cleared only when starting the recorder fails; while false, stopRecord and the back handlers
	 * skip their file and recorder cleanup.
	 */
	private boolean isMediaplay = true;
	/**
	 * currentTime is the start timestamp of the latest clip and serves as its file name;
	 * compossVideoData names the combined file, with 0 meaning none yet.
	 */
	private long currentTime, compossVideoData;
	/**
	 * Timestamps of clips fed into joins, deleted once a join output appears; entries are never
	 * removed, so names already deleted are checked again with exists().
	 */
	private List<Long> videoDate = new ArrayList<Long>();
	private ProgressDialog dialog;

	public RecordVideoActivity() {
		super(R.layout.activity_recordvideo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		 findViewById();
		initView();
	}

	@Override
	protected void initEvents() {
	}


	private void findViewById() {
		ivStartRecord = (ImageView) findViewById(R.id.ivStartRecord);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivPlayer = (ImageView) findViewById(R.id.ivPlayer);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		btnOK = (Button) findViewById(R.id.btnOk);
		btnOK1 = (Button) findViewById(R.id.btnOk1);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);
 		luzhi = (TextView)findViewById(R.id.luzhi);
		ll_luzhi = (LinearLayout)findViewById(R.id.ll_luzhi);
		ivLuzhiRecord = (ImageView)findViewById(R.id.ivLuzhiRecord);
		ivLuzhiRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// total reaches 0 once the 40-second budget is used, so no further clip may be
				// appended.
				if(total==0){
					CommonTools.showLongToast(RecordVideoActivity.this,"录制时间只能40秒！");
					return;
				}
				// This button sits in ll_luzhi, which showView makes visible only after a clip
				// stops, so pressing it appends another clip.
				startRecord();
			}
		});
		btnOK1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordVideoActivity.this, HomeVideosActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		index = 1;
		ivStartRecord.setOnClickListener(mRecordingClick);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceHolderCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mPlayer = new MoviePlayer(null);
		mRecorder = new MovieRecorder();

		// Cancels the timers created at field initialization and prepares fresh tasks before any
		// recording starts.
		this.createTask(1);
		this.createTask(2);
		refreshViewByRecordingState();
		ll_luzhi.setVisibility(View.GONE);

	}

	@SuppressLint("HandlerLeak")
	public void createTask(int tag) {
		// A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice, so
		// each case replaces both; startRecord calls this before every schedule.
		switch (tag) {
		case 1:
			timer.cancel();
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			};
			break;
		case 2:
			timer2.cancel();
			timer2 = new Timer();
			task2 = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.arg1 = 2;
					// arg2 carries the tick number so the handler can fade out on even ticks and
					// fade in on odd ones.
					msg.arg2 = index;
					mHandler.sendMessage(msg);
					index++;
				}
			};
			break;
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		timer2.cancel();
		// Stops the join-polling loop so it does not keep running against the dialog after the
		// activity is gone.
		mHandler.removeCallbacks(runnable);
		if (mRecorder != null) {
			mRecorder.release();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 selects the action: 1 is the budget timer running out, 2 is a countdown tick
			// and 4 is a failed join.
			switch (msg.arg1) {
			case 1:
				stopRecord();
				break;
			case 2:
				if (msg.arg2 % 2 == 0) {
					AlphaAnimation alAnimation = new AlphaAnimation(1.0f, 0.1f);
					alAnimation.setDuration(1000);
					ivStartRecord.startAnimation(alAnimation);
				} else {
					AlphaAnimation alAnimation = new AlphaAnimation(0.1f, 1.0f);
					alAnimation.setDuration(1000);
					ivStartRecord.startAnimation(alAnimation);
				}
				// Guarding at zero keeps the countdown from going negative if a tick arrives after
				// the budget is used.
				if (total > 0) {
					total -= 1;
					tvTime.setText(total + "");
				}
				break;
			case 4:
				ToastUtil.showShortToast(RecordVideoActivity.this,"视频合成失败");
				dialog.dismiss();
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Re-posts itself first so it polls once a second until the joined file exists, then
			// removes that pending post.
			mHandler.postDelayed(this,1000);
			File compose = new File(newVideo);
			if(compose.exists()){
				mHandler.removeCallbacks(this);
				ToastUtil.showShortToast(RecordVideoActivity.this,"视频合成成功");
				// Once the joined file is present, the source clips are deleted, leaving only the
				// newest combined file.
				for (Long videoData : videoDate){
					String pathDel = Constants.RECORDPATH + "/" + videoData + ".mp4";
					File fileDel = new File(pathDel);
					if(fileDel.exists()){
						fileDel.delete();
					}
				}
				dialog.dismiss();
			}
		}
	};

	private String newVideo;

	/**
	 * surfaceDestroyed drops the recorder and surfaceCreated builds a new one, so a returning
	 * surface gets a fresh MovieRecorder.
	 */
	SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceView = null;
			surfaceHolder = null;
			mRecorder = null;
		}

		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			if (surfaceView == null) {
				surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
			}
			if (mRecorder == null) {
				mRecorder = new MovieRecorder();
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			surfaceHolder = holder;
		}
	};

	View.OnClickListener mRecordingClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The first press with no footage starts recording; any other press stops it, but
			// clips under one second are refused and keep recording.
			if (!mRecorder.isRecording && !isExistRecord) {
				startRecord();
			} else {
				if (System.currentTimeMillis() - startTime < 1000) {
					CommonTools.showLongToast(RecordVideoActivity.this, "录制时间过短！");
					return;
				}
				stopRecord();
			}
		}
	};
	private long startTime = 0;

	public void startRecord() {
		try {
			mPlayer.stop();
			currentTime = System.currentTimeMillis();
			// Later code expects each clip at RECORDPATH/<currentTime>.mp4, so currentTime is set
			// before the recorder starts.
			mRecorder.startRecording(surfaceView, mScreenWidth, mScreenHeight, currentTime);
		} catch (Exception e) {
			// If the recorder fails to start, isMediaplay is cleared so the stop and back paths
			// skip cleanup, and the screen closes.
			CommonTools.showShortToast(this, R.string.failedtostartvideorecordingpleaseopentheaudioandvideo);
			isMediaplay = false;
			finish();
			return;
		}
		hintView();
		startTime = System.currentTimeMillis();
		this.createTask(1);
		// The stop timer fires after the remaining budget, so all clips together last at most 40
		// seconds; e.g. after a 10-second first clip total is 30, and the second clip stops
		// automatically 30 s later. stopRecord cancels the timer before the long period could
		// repeat it.
		timer.schedule(task, total * 1000, 10000000);
		this.createTask(2);
		tvTime.setText(total + "");
		// The first tick runs at once, so the display drops from total to total-1 right after
		// starting.
		timer2.schedule(task2, 0, 1000);
		mRecorder.isRecording = true;
	}

	public void stopRecord() {
		if (isMediaplay) {
			showView();
			ivPlayer.setVisibility(View.VISIBLE);
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			index = 1;
			isExistRecord = true;
			// Recomputes the budget from the displayed count and adds back the tick fired at
			// start; e.g. stopping at 10.5 s from 40 shows 29 after 11 ticks and leaves total at
			// 30. A zero display stays zero, so no more clips can be added.
			int shown = Integer.parseInt(tvTime.getText().toString());
			total = shown == 0 ? 0 : shown + 1;
			// A nonzero value means earlier footage exists, so the previous combined file and this
			// clip are joined into a new file named after the current time.
			if (compossVideoData != 0) {
				String []strings = new String[]{Constants.RECORDPATH + "/" + compossVideoData + ".mp4",
						Constants.RECORDPATH + "/" + currentTime + ".mp4"};
				videoDate.add(compossVideoData);
				videoDate.add(currentTime);
				long nowTime = System.currentTimeMillis();
				newVideo = Constants.RECORDPATH + "/" + nowTime + ".mp4";
				try {
					dialog = new ProgressDialog(this);
					dialog.setMessage("正在合成视频请稍等");
					dialog.setCancelable(false);
					dialog.show();
					// Polling is queued before the splice call so the runnable picks up the output
					// whenever it appears.
					mHandler.postDelayed(runnable,1000);
					CompositeVideoUtils.videoSplice(this,strings,newVideo);
					// The new name is adopted as soon as the splice call returns; the polling
					// runnable handles deleting the sources separately.
					compossVideoData = nowTime;
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the poll is cancelled, and message 4 shows the error and closes
					// the dialog from the handler.
					mHandler.removeCallbacks(runnable);
					Message msg = new Message();
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
				}
			}else{
				// For the first clip, its own file becomes the combined file without any join.
				compossVideoData = currentTime;
			}
			// Publishes the current combined path to BaseApplication after every stop.
			BaseApplication.setNesAddRecordVideo(Constants.RECORDPATH + "/" + compossVideoData + ".mp4");
		}
	}

	/**
	 * Recording layout: the countdown and blinking icon are shown and all review controls are
	 * hidden.
	 */
	private void hintView() {
		tvTime.setVisibility(View.VISIBLE);
		ivStartRecord.setVisibility(View.VISIBLE);
		ivBackground.setVisibility(View.GONE);
		btnOK.setVisibility(View.GONE);
		btnOK1.setVisibility(View.GONE);
		ivDelete.setVisibility(View.GONE);
		ivPlayer.setVisibility(View.GONE);
		ll_luzhi.setVisibility(View.GONE);
	}

	/**
	 * Review layout; also cancels both timers and clears the blink animation so the hidden icon
	 * stops animating.
	 */
	private void showView() {
		timer.cancel();
		timer2.cancel();
		tvTime.setVisibility(View.GONE);
		ivStartRecord.setVisibility(View.GONE);
		ivStartRecord.clearAnimation();
		ivBackground.setVisibility(View.VISIBLE);
		btnOK.setVisibility(View.VISIBLE);
		btnOK1.setVisibility(View.GONE);
		ivDelete.setVisibility(View.VISIBLE);
		ll_luzhi.setVisibility(View.VISIBLE);
	}

	protected void refreshViewByRecordingState() {
		if (mRecorder.isRecording)
			mRecorder.isRecording = true;
		else
			mRecorder.isRecording = false;
	}

	/**
	 * 播放录制的视频
	 * 
	 * @param v
	 */
	public void onPlayer(View v) {
		// Plays the combined file named by compossVideoData, so after a join it shows all clips
		// together.
		if (!isExistRecord) {
			CommonTools.showShortToast(this, R.string.norecordedvideo);
			return;
		}
		ivBackground.setVisibility(View.GONE);
		mPlayer.stop();
		mPlayer.play(Constants.RECORDPATH + "/" + compossVideoData + ".mp4", surfaceView);
	}

	public void onDelete(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(this, R.string.norecordedvideo);
			return;
		}
		mPlayer.stop();
		MessageDialog.confirmDialog(this, StringUtils.getText(RecordVideoActivity.this, R.string.delete), StringUtils.getText(RecordVideoActivity.this, R.string.areyousureyouwanttodeletethisvideo), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting resets compossVideoData to 0 and total to 40, so the next clip starts
				// fresh instead of being joined.
				File file = new File(Constants.RECORDPATH + "/" + compossVideoData + ".mp4");
				compossVideoData = 0;
				if (file.exists()) {
					file.delete();
				}
				tvTime.setTextColor(getResources().getColor(R.color.white));
				ivStartRecord.setImageResource(R.drawable.record_video);
				total = 40;
				tvTime.setText(total + "");
				isExistRecord = false;

				tvTime.setVisibility(View.VISIBLE);
				ivBackground.setVisibility(View.VISIBLE);
				ivStartRecord.setVisibility(View.VISIBLE);
				btnOK.setVisibility(View.GONE);
				ivDelete.setVisibility(View.GONE);
				ivPlayer.setVisibility(View.GONE);
				ll_luzhi.setVisibility(View.GONE);
				MessageDialog.dialogDel.dismiss();
			}
		});
	}

	public void onOk(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(this, R.string.norecordedvideo);
			return;
		}
		mPlayer.stop();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Only the timestamp name is returned; the file is RECORDPATH/<name>.mp4.
		bundle.putString("videoName", compossVideoData + "");
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}



	/**
	 * Cancelling discards both the combined file and the latest clip, then stops the recorder,
	 * timers and player before returning RESULT_CANCELED.
	 */
	public void onBack(View v) {
		if (isMediaplay) {
			File file = new File(Constants.RECORDPATH + "/" + compossVideoData + ".mp4");
			if (file.exists()) {
				file.delete();
			}
			File file1 = new File(Constants.RECORDPATH + "/" + currentTime + ".mp4");
			if (file1.exists()) {
				file1.delete();
			}
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (isMediaplay) {
			File file = new File(Constants.RECORDPATH + "/" + compossVideoData + ".mp4");
			if (file.exists()) {
				file.delete();
			}
			File file1 = new File(Constants.RECORDPATH + "/" + currentTime + ".mp4");
			if (file1.exists()) {
				file1.delete();
			}
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}

}
