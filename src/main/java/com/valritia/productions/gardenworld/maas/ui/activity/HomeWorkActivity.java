/*
 * Lets a user write a homework notice with a title, text, up to nine photos and one voice
 * recording, then publish it to the bound class. Attachments are strings in the grid adapter's
 * list: "0" is the add tile, a string ending in .mp3 is the recording stored as "@time@path", and
 * anything else is an image file path. Publishing first hands the file paths to HomeWorkMultiPost
 * together with mHandler. A later message with arg1 3, carrying "img" and "mp3" strings, calls
 * publishHomeWork, whose web request reports back to mHandler as arg1 1 or 0. The two lock fields
 * are true when idle and coordinate the recorder dialog, the playback player and the
 * blinking-animation thread.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.HomeWorkMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class HomeWorkActivity extends BaseActivity {

	/** 系统提示进度条 */
	private ProgressDialog progressDialog = null;
	private TextView tvTitle;
	/** 发布按钮 */
	private Button btnOk;
	/** 标题 */
	private EditText etTitle;
	/** 内容 */
	private EditText etContent;
	/** 图片 */
	private UnSlideGridView imgGridView;
	/**
	 * Bottom popup with gallery, camera, recording and cancel choices; a new one is built on each
	 * addPhoto call.
	 */
	private AddCircleImageView choiseDialog;
	/**
	 * File the pending camera capture is written to; it is saved in the instance state so that
	 * request 9 can still find it after the activity is recreated.
	 */
	private String image_path;
	/**
	 * Holds the grid's string list in the encoding described above; every rebuild of the list
	 * starts again from the "0" tile.
	 */
	private AddImgsAdapter adapter;
	/** 录音音频播放DIALOG */
	private RecorderView recorderDialog;
	/** 当前录音的音频信息 */
	private HashMap<String, String> currentAudioResMap;
	/** 音频录放器是否被占用 */
	private boolean audioPlayerLock = true;
	/** 录音器是否被占用 */
	private boolean recorderingLock = true;
	/** 录音播放器 */
	private MediaPlayer mediaPlayer = null;

	/** 日期转换器 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Upload task for the current publish; it is replaced on each publish that has attachments.
	 */
	private HomeWorkMultiPost post;
	/** 当前所点击的图片位置,用于删除或者替换图片 */
	private int currentOnclickPosition;

	public HomeWorkActivity() {
		super(R.layout.activity_homework);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void initActivity() {
		// All view setup and listeners live here; initViews and initEvents stay empty.
		super.initActivity();
		currentAudioResMap = new HashMap<String, String>();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);

		tvTitle.setText(R.string.parentinglessons);
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setText("发布");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order: bound class, then content, then title. The title
				// check comes after the progress dialog is shown, so it must dismiss the dialog
				// before returning.
				if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
					CommonTools.showShortToast(HomeWorkActivity.this, R.string.nobindingclass);
					return ;
				}

				if(StringUtils.isEmpty(etContent.getText().toString())){
					CommonTools.showShortToast(HomeWorkActivity.this, R.string.jobcontentisnotempty);
					return ;
				}

				progressDialog = ProgressDialog.show(HomeWorkActivity.this, StringUtils.getText(HomeWorkActivity.this,	R.string.onemomentplease), 
						StringUtils.getText(HomeWorkActivity.this, R.string.jobisbeingreleasedpleasewaitpatiently), true, true);

				if(StringUtils.isEmpty(etTitle.getText().toString())){
					progressDialog.dismiss();
					CommonTools.showShortToast(HomeWorkActivity.this, R.string.pleasefillinthetitle);
					return ;
				}

				// A size of 0 or 1 means the list holds nothing beyond the add tile. Nothing is
				// uploaded then, and the request goes straight out with empty image and voice
				// strings.
				if (adapter.getData().size() != 0 && adapter.getData().size() != 1) {
					HashMap<String,Object> config = new HashMap<String, Object>();
					ArrayList<String> list = new ArrayList<String>();

					for(String str : adapter.getData()){
						// Skips the add tile and any string too short to hold ".mp3", so the
						// four-character substring below cannot start at a negative index.
						if(str.equals("0") ||str.length() < 4)
							continue;

						if(str.substring(str.length() - 4,str.length()).equals(".mp3")){
							// Audio entries look like "@time@path", so keeping what follows the
							// last "@" leaves only the file path. For example, "@15@/rec/a.mp3"
							// becomes "/rec/a.mp3".
							list.add(str.substring(str.lastIndexOf("@") + 1,str.length()));
						}
						else
							list.add(str);
					}

					// config is passed empty. mHandler's case 3 continues the publish once it
					// receives a map of uploaded "img" and "mp3" values.
					post = new HomeWorkMultiPost(list, config, mHandler);
					// A fresh cached thread pool is created for each publish.
					post.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {});
				} else {
					publishHomeWork("", "");
				}

				// Hidden while the post is in progress; mHandler shows it again once publishing
				// ends.
				btnOk.setVisibility(View.GONE);
			}
		});

		etTitle = (EditText) findViewById(R.id.etTitle);
		// The default title is today's date in yyyy-MM-dd form followed by the word for homework.
		etTitle.setText(df.format(new Date()) + "作业");
		etContent = (EditText) findViewById(R.id.etContent);

		// 图片适配器
		adapter = new AddImgsAdapter(this);
		// Seeds the grid with the add tile so the user has something to tap.
		adapter.addTofirst("0");
		imgGridView.setAdapter(adapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap dispatches on the entry: the add tile opens the picker popup and the
				// recording reopens the recorder dialog. An image opens the single-image editor as
				// request 3, and its position is stored so onActivityResult can remove that entry.
				if(adapter.getData().get(position).equals("0")){
					addPhoto();
				} else if(adapter.getData().get(position).endsWith(".mp3")){
					startAudio();
				} else{
					Intent intent = new Intent(HomeWorkActivity.this,ImageSingleEditActivity.class);
					intent.putExtra("imgMainUrl", "file://" + adapter.getData().get(position));
					startActivityForResult(intent, 3);
					currentOnclickPosition = position;
				}
			}
		});
	}

	/**
	 * Layout-bound back button: stops playback, stops any running recording through AudioManager,
	 * then closes the screen.
	 */
	public void onBackBtn(View v) {
		stopRecording();
		// recorderingLock is false only while a recording is running.
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may run while this activity is destroyed; restoring image_path lets the
		// request-9 result locate the photo.
		outState.putString("image_path", image_path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		image_path = savedInstanceState.getString("image_path");
	}

	/**
	 * 发布作业
	 * 
	 * @param pImgs
	 * @param pAudios
	 */
	private void publishHomeWork(String pImgs, String pAudios) {
		// The view text is read here on the UI thread; the background task reads only this map.
		Map<String, Object> req = new HashMap<String, Object>();
		String pTitle = etTitle.getText().toString();
		// Falls back to a fixed subject when the title is empty.
		req.put("homework_subject", StringUtils.isEmpty(pTitle) ? "宝宝作业" : pTitle);
		req.put("homework_content", etContent.getText().toString());
		req.put("homework_img", pImgs);
		req.put("homework_voice", pAudios);

		// putAsyncTask comes from BaseActivity and receives req as the task's single parameter.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0)
						return false;

					HashMap<String, Object> config = new HashMap<String, Object>();
					// The class id and message type go out as one-element arrays, the type fixed
					// to "zy", and sendAddr carries the user id.
					String[] gcIds = {baseApplication.getGradeClass().getGcId()};
					String[] msgTypes = {"zy"};
					config.put("gcid", gcIds); // 班级ID
					config.put("sendAddr", baseApplication.getUserId_2()); // 用户ID
					config.put("msgcontent", params[0].get("homework_content").toString()); // 信息内容
					config.put("msgtype", msgTypes); // 信息类型
					config.put("msgsubject", params[0].get("homework_subject").toString()); // 信息主题
					config.put("msgimgs", params[0].get("homework_img").toString()); // 图片列表
					config.put("msgvoices", params[0].get("homework_voice").toString()); // 语音列表
					// Success here means Webservice.request returned without throwing; any
					// exception, including a null map value, yields false.
					Webservice.request("408", config); // 交互

				} catch (Exception e) {
					return false;
				}
				return true;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The outcome reaches mHandler as arg1 1 for success or arg1 0 for failure.
				if (result) {
					Message m = new Message();
					m.arg1 = 1;
					mHandler.sendMessage(m);
				} else {
					Message m = new Message();
					m.arg1 = 0;
					mHandler.sendMessage(m);
				}
			}
		}, req);
	}

	/**
	 * 处理完成图片上传之后的提交
	 */
	private Handler mHandler = new Handler() {
		// Dispatches on arg1; msg.obj is read only in case 3.
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 0:// 操作失败
				// On failure the form keeps its content and the publish button reappears so the
				// user can retry.
				progressDialog.dismiss();
				InputMethodManager imm2 = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow( etTitle.getWindowToken(),0);
				imm2.hideSoftInputFromWindow( etContent.getWindowToken(),0);
				CommonTools.showShortToast(HomeWorkActivity.this, R.string.failinsend);
				btnOk.setVisibility(View.VISIBLE);
				break;
			case 1:// 操作成功

				progressDialog.dismiss();
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow( etTitle.getWindowToken(),0);
				imm1.hideSoftInputFromWindow( etContent.getWindowToken(),0);				
				CommonTools.showShortToast(HomeWorkActivity.this, R.string.sendsuccess);
				// On success the form resets: title and content are cleared, the recording is
				// forgotten and the grid goes back to just the add tile.
				etTitle.setText("");
				etContent.setText("");
				currentAudioResMap.clear();
				adapter.getData().clear();
				adapter.addTofirst("0");
				adapter.notifyDataSetChanged();
				btnOk.setVisibility(View.VISIBLE);
				break;
			case 3:// 文件上传完成,发布作业
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				publishHomeWork(map.get("img"), map.get("mp3"));
				break;
			}
		};
	};

	/**
	 * 添加/替换图片
	 */
	public void addPhoto() {
		// Hides the keyboard so it does not cover the popup.
		if (HomeWorkActivity.this.getCurrentFocus() != null)
			((InputMethodManager) HomeWorkActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					HomeWorkActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_photo) {
					// Enforces the nine-image limit. Without a recording the list holds the tile
					// plus images, so a size of 10 means nine images; a recording adds one entry
					// and raises the threshold to 11.
					boolean isExistsAudio = false;
					for(String str : adapter.getData()){
						if(str.equals("0") || str.length() < 4)
							continue;

						if(str.substring(str.length() - 4,str.length()).equals(".mp3")){
							isExistsAudio = true;
							break;
						}
					}

					if(isExistsAudio){
						if (adapter.getData().size() >= 11) {
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.addupto9images);
							return;
						}
					}
					else{
						if (adapter.getData().size() >= 10) {
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.addupto9images);
							return;
						}
					}
					// 从相册选择
					Intent i = new Intent(HomeWorkActivity.this, ImgGridViewCheckActivity.class);
					Bundle b = new Bundle();

					ArrayList<String> list = new ArrayList<String>();
					for(String str : adapter.getData()){
						if(str.equals("0") ||str.contains(".mp3"))
							continue;
						list.add(str);
					}

					b.putStringArrayList("selectedList", list);
					i.putExtras(b);
					startActivityForResult(i, 8);
				} else if (v.getId() == R.id.btn_cameia) {
					// Applies the same nine-image check as the gallery branch.
					boolean isExistsAudio = false;
					for(String str : adapter.getData()){
						if(str.equals("0") || str.length() < 4)
							continue;

						if(str.substring(str.length() - 4,str.length()).equals(".mp3")){
							isExistsAudio = true;
							break;
						}
					}

					if(isExistsAudio){
						if (adapter.getData().size() >= 11) {
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.addupto9images);
							return;
						}
					}
					else{
						if (adapter.getData().size() >= 10) {
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.addupto9images);
							return;
						}
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A random UUID file name under Constants.CAMERAIMG avoids clashes. Any
					// existing file is deleted, and EXTRA_OUTPUT makes the camera write the photo
					// there before request 9 returns.
					String fn_image = UUID.randomUUID().toString() + ".jpg";
					// 相片或缩略图存放地址
					image_path = Constants.CAMERAIMG + fn_image;
					// 删除掉已存在的文件
					File f = new File(image_path);
					if (f.exists())
						f.delete();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					// 用于摄像头回调判断
					startActivityForResult(intent, 9);
				} else if (v.getId() == R.id.btn_sound) {// 录音
					startAudio();
				} else if (v.getId() == R.id.btn_cancel) {// 取消
				}
			}
		}, true);
		// Anchored at the bottom centre of the homework root view.
		choiseDialog.showAtLocation((View) findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for all three request codes.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == 8) {// 相册获取照片
			// Rebuilds the list in order: the tile, then the recording entry if its path is set,
			// then each file returned by the picker.
			adapter.getData().clear();
			adapter.getData().add("0");
			if(currentAudioResMap.size() != 0 && (!StringUtils.isEmpty(currentAudioResMap.get("path"))))
				adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
			Bundle b = data.getExtras(); // data为B中回传的Intent
			ArrayList<String> arrays = b.getStringArrayList("files");
			for (String o : arrays) {
				adapter.addTofirst(o);
			}
			adapter.notifyDataSetChanged();
		}

		if (requestCode == 9 && resultCode == RESULT_OK) {// 相机获取照片
			File file = new File(image_path);
			try {
				Uri uri = Uri.fromFile(file);
				// 读取图片缩略图
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Decodes twice. The first pass reads only the bounds; the second decodes with
				// inSampleSize 4, a quarter of each side, so a 4000x3000 photo becomes 1000x750.
				option.inJustDecodeBounds = true;
				InputStream boundsIn = getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(boundsIn,null, option);
				closeStream(boundsIn);
				option.inSampleSize = 4;
				option.inJustDecodeBounds = false;
				Bitmap bitmap = null;
				InputStream in = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, option);
				closeStream(in);
				// The sampled bitmap is inserted into the media store and a scan is requested for
				// the original file. The grid entry is the full-size file path.
				MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				adapter.addTofirst(image_path);
				adapter.notifyDataSetChanged();
			} catch (FileNotFoundException e) {
				// A missing capture file is only logged, and nothing is added to the grid.
				Log.e("AddCircleInfoActivity", e.getMessage());
			}

		}

		if (requestCode == 3 && resultCode == RESULT_OK) {
			// The editor returns "isCanle" true to ask for deletion; the position is the one
			// stored when the image was tapped.
			if (data.getExtras().getBoolean("isCanle", false)) {
				adapter.removeItem(currentOnclickPosition);
				adapter.notifyDataSetChanged();
			}			
		}
	}

	/*
	 * 音频事件处理
	 */
	@SuppressWarnings("deprecation")
	public void audioChiose(View v) {
		// Layout-bound click target that opens the recorder dialog.
		startAudio();
	}

	/**
	 * Does nothing while the dialog is already shown. isExistsAudio tells RecorderView whether a
	 * recording already exists.
	 */
	public void startAudio() {
		// 是否正在录音
		if (recorderDialog != null && recorderDialog.isShowing())
			return;

		boolean isExistsAudio;
		if(currentAudioResMap.size() == 0 ||	StringUtils.isEmpty(currentAudioResMap.get("path")))
			isExistsAudio = false;
		else
			isExistsAudio = true;

		recorderDialog = new RecorderView(this, new View.OnClickListener() {						
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.imgPlayering) {// 音频回听按钮
					// Playback is refused while recording.
					if (!recorderingLock) {// 是否正在录音
						return;
					}

					if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {// 是否已经录音完成
						return;
					}

					// The lock is cleared before playback starts, so a second tap only shows a
					// toast. onCompletion releases the player and sets the lock back to true,
					// which also ends the flag "2" blink loop.
					if (audioPlayerLock) {// 回听音频(防止重复点击)
						audioPlayerLock = false;
						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(currentAudioResMap.get("path"));
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mediaPlayer.stop();
									mediaPlayer.reset();
									mediaPlayer.release();
									mediaPlayer = null;
									audioPlayerLock = true;
								}
							});
							animationWidget(RecorderView.imgPlayering, "2");
						} catch (IllegalArgumentException e) {
							mediaPlayer.release();
							mediaPlayer = null;
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.resourceerrorpleasererecord);
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							currentAudioResMap.clear();
							audioPlayerLock = true;
						} catch (SecurityException e) {
							mediaPlayer.release();
							mediaPlayer = null;
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.resourceerrorpleasererecord);
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							currentAudioResMap.clear();
							audioPlayerLock = true;
						} catch (IllegalStateException e) {
							mediaPlayer.release();
							mediaPlayer = null;
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.resourceerrorpleasererecord);
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							currentAudioResMap.clear();
							audioPlayerLock = true;
						} catch (IOException e) {
							mediaPlayer.release();
							mediaPlayer = null;
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.resourceerrorpleasererecord);
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							currentAudioResMap.clear();
							audioPlayerLock = true;
						}
					} else
						CommonTools.showShortToast(HomeWorkActivity.this, R.string.playingrecording);

				} else if (v.getId() == R.id.imgSave) {// 保存录音
					// Only one recording is allowed; the existing one must be deleted before
					// recording again.
					if (currentAudioResMap.size() != 0 && 	!StringUtils.isEmpty(currentAudioResMap.get("path"))) {// 是否已经录音完成
						CommonTools.showShortToast(HomeWorkActivity.this, R.string.recordalreadyexistscanbererecordedafterdeletion);
						return;
					}

					// imgSave toggles recording. A tap while the recorder is free starts recording
					// and blinks the button; the next tap stops it and stores the result.
					if (recorderingLock) {// 是否启动启动了麦克风
						recorderingLock = false;
						RecorderView.tvPrompt.setText(R.string.recordingclicksave);
						try {
							AudioManager.startMediaRecorder();
							animationWidget(RecorderView.imgSave, "1");
						} catch (IOException e) {
							recorderingLock = true;
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.recordingfailedpleasererecording);
							RecorderView.tvPrompt.setText(R.string.clickrecording);
							currentAudioResMap.clear();
						}
					} else {
						recorderingLock = true;
						// The map returned by stopMediaRecorder replaces the current one; a
						// missing "path" counts as a failed save.
						currentAudioResMap = AudioManager.stopMediaRecorder();
						if (currentAudioResMap.size() == 0	 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {// 录音保存是否成功
							CommonTools.showShortToast(HomeWorkActivity.this, R.string.savefailedpleasererecord);
							RecorderView.tvPrompt.setText(R.string.clickrecording);
							currentAudioResMap.clear();
							return;
						} else{
							RecorderView.tvPrompt.setText(R.string.doyouwanttoreleasethisrecording);
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
							RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
							RecorderView.layOk.setVisibility(View.VISIBLE);
						}
					}
				} else if (v.getId() == R.id.imgDel) {// 删除录音
					// Deletion only happens when nothing is recording or playing.
					if (recorderingLock && audioPlayerLock) {// 是否有发生录音或播放
						if (currentAudioResMap.size() != 0	
								&& (!StringUtils.isEmpty(currentAudioResMap.get("path")))) {
							File fs = new File(currentAudioResMap.get("path"));
							if(fs.exists()){
								fs.delete();
								CommonTools.showShortToast(HomeWorkActivity.this, R.string.deletesuccess);
							}
							else
								CommonTools.showShortToast(HomeWorkActivity.this, R.string.deletefailedrecordingfailedtoproperlysave);

							if(RecorderView.layOk.isShown()){
								RecorderView.layOk.setVisibility(View.GONE);
							}

							RecorderView.tvPrompt.setText(R.string.clickrecording);
							// Rebuilds the same "@time@path" string used on confirm, so the grid
							// entry is found only if time and path are unchanged.
							adapter.getData().remove("@" + 	currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();
							currentAudioResMap.clear();
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
						}
					}
				} else if (v.getId() == R.id.btnConfirm) {// 确定
					stopRecording();
					// Both path and time must be set. The contains check stops a repeated confirm
					// from adding a second entry for the same recording.
					if(currentAudioResMap != null && (!StringUtils.isEmpty(	currentAudioResMap .get("path")))
							&& (!StringUtils.isEmpty( currentAudioResMap.get("time")))){
						if (!adapter.getData().contains("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path")))
							adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
						adapter.notifyDataSetChanged();
					} else
						CommonTools.showShortToast(HomeWorkActivity.this, R.string.therecordingcouldnotbesavedsuccessfully);

					recorderDialog.dismiss();
				} else if (v.getId() == R.id.btnCancel) {// 取消
					// Cancel deletes the recorded file, removes its list entry and forgets it.
					stopRecording();
					if (currentAudioResMap.size() != 0	&& (!StringUtils.isEmpty( currentAudioResMap.get("path")))) {
						File fs = new File(currentAudioResMap.get("path"));
						if(fs.exists())
							fs.delete();
						adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
						adapter.notifyDataSetChanged();
					}
					currentAudioResMap.clear();
					recorderDialog.dismiss();
				}
			}
		}, isExistsAudio);
		recorderDialog.showAtLocation((View) findViewById(R.id.homework), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		
	}

	/*
	 * 让传入的IMAGEVIEW闪烁: flag为"1"时在录音期间闪烁, 否则在播放期间闪烁
	 */
	public void animationWidget(final ImageView imgView, final String flag) {
		// Created on the calling UI thread so animations run there, while the background thread
		// below only posts a counter.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Animation alpha;
				// Odd counters fade in from 0.1 to 1 and even ones fade out. Messages arrive one
				// second apart, matching the 1000 ms duration, so a=1 fades in and a=2 fades out.
				if (msg.arg1 % 2 == 0) {
					alpha = new AlphaAnimation(1, (float) 0.1);
					alpha.setDuration(1000);
					imgView.startAnimation(alpha);
				} else {
					alpha = new AlphaAnimation((float) 0.1, 1);
					alpha.setDuration(1000);
					imgView.startAnimation(alpha);
				}

			}
		};
		new Thread() {
			public void run() {
				int a = 1;
				// The condition is re-read on each pass. With flag "1" it loops while recording;
				// otherwise it loops while playing. Setting the lock to true ends the loop within
				// about a second.
				while (flag.equals("1") ? !recorderingLock : !audioPlayerLock) {
					android.os.Message msg = new android.os.Message();
					msg.arg1 = a;
					handler.sendMessage(msg);
					a++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			}
		}.start();
	}

	public void imgPlayer(View v) {
		startAudio();
	}

	/**
	 * Close errors are logged rather than thrown, so decoding in onActivityResult goes on.
	 */
	private static void closeStream(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			Log.e("HomeWorkActivity", "close failed", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch closes the dialog only when nothing is recording or playing and the confirm row
		// is hidden, so a recording waiting for confirmation is not lost by a stray tap.
		if (audioPlayerLock && recorderingLock && (recorderDialog != null && recorderDialog.isShowing())) {// 是否有发生录音或播放
			if(!RecorderView.layOk.isShown())
				recorderDialog.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Stops playback only, releasing the player and freeing the player lock; it does nothing when
	 * no player exists.
	 */
	public void stopRecording(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while recording only shows a toast. Back with the dialog open otherwise stops
		// playback and closes the dialog. Back with no dialog open closes the screen, and key
		// repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!recorderingLock) {
					CommonTools.showShortToast(this, R.string.inrecordingclickthebuttonagaintoend);
					return false;
				}
				stopRecording();
				recorderDialog.dismiss();
				return false;
			} else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
