/*
 * Composes and publishes a post made of text, up to thirty photos, one voice recording and an
 * optional background song. The grid adapter's string list is the shared model: "0" is the add
 * tile, "@time@path" entries are the recording, and other entries are image file paths. Pickers,
 * the camera, the image editor and the music chooser are reached through startActivityForResult
 * and merged back in onActivityResult by request code 1 to 4. The recorder popup flips two boolean
 * locks that also drive the blinking-icon threads, and sendSay hands the collected paths to
 * FriendCircleMultiPost, whose messages come back to the handler built in the constructor.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.AddCircleBottomImageView;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AddCircleInfoActivity extends BaseActivity{
	private Button btnOk;
	private TextView tvTitle;
	/**
	 * Label that shows the chosen background song's name, or a prompt when none is chosen.
	 */
	private TextView tv_b_;
	private EditText tvcontent;
	/** 文件资源控件*/
	private UnSlideGridView gvResource;
	private AddImgsAdapter adapter;
	private String url ="";
	private String name;
	/** 相机拍照图片地址*/
	private String image_path;
	/**
	 * Grid index of the image last opened for editing, kept so a request-3 result can remove that
	 * entry.
	 */
	private int currentOnclickPosition;
	/** 底部弹出视图**/
	private AddCircleBottomImageView choiseDialog;
	private RecorderView recorderDialog;
	/** 是否可以播放录音锁,为true时可以播放,否则不能播放*/
	private boolean audioPlayerLock = true;
	/** 是否可以录音锁,为true时不在录音,否则正在录音*/
	private boolean recorderingLock = true;
	
	private MediaPlayer mediaPlayer = null;
	private RelativeLayout rl_chose_music;
	/**
	 * Same 500 limit as the literal used by the text watcher below.
	 */
	private final int MAXSIZE = 500;
	/** 图片发送的最大的数量*/
	private final int IMGMAXSIZE = 30;
	/**
	 * Created anew on each sendSay call and dismissed by the upload handler, the network check or
	 * the request failure path.
	 */
	ProgressDialog progressDialog;
	private Handler handler;
	
	/**  当前录音信息(path、time)*/
	private HashMap<String, String> currentAudioResMap = new HashMap<String, String>();

	public AddCircleInfoActivity() {
		super(R.layout.activity_addcircleinfo);
		// Built in the constructor, which runs on the main thread, so it processes upload messages
		// there: arg1 4 is success, arg1 -1 is failure, and what 3 carries an Integer percentage
		// for the bar, whose maximum sendSay sets to 100.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.arg1 == 4) {
					CommonTools.showShortToast(AddCircleInfoActivity.this,
							R.string.publishaboutsuccess);
					// RESULT_OK lets the caller learn a post was published.
					setResult(RESULT_OK, new Intent());
					finish();
					progressDialog.dismiss();
				} 
				else if (msg.arg1 == -1) {
					CommonTools.showShortToast(AddCircleInfoActivity.this,
							R.string.talkaboutfailure);
					progressDialog.dismiss();
				}else if (msg.what==3) {
					int progress = (Integer) msg.obj;
					progressDialog.setProgress(progress);
				}
			}
		};
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setText(StringUtils.getText(this,R.string.writeabout));
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		gvResource = (UnSlideGridView) findViewById(R.id.gvResource);
		
		rl_chose_music = (RelativeLayout) findViewById(R.id.rl_chose_music);
		tv_b_ = (TextView) findViewById(R.id.tv_b_);
		
		adapter = new AddImgsAdapter(this);
		// Seeds the grid with the "0" add tile; the click handler and the send logic both
		// recognise it by this exact value.
		adapter.getData().add("0");
		gvResource.setAdapter(adapter);
		
		rl_chose_music.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddCircleInfoActivity.this, SelectBackGroundMusicActivity.class);
				// Request code 4: the result supplies "url" and "name" for the background song.
				startActivityForResult(intent, 4);
			}
		});
		
		gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (adapter.getData().get(position).equals("0")) {
					addPhoto();
				} else if (adapter.getData().get(position).endsWith(".mp3")) {
					startAudio();
				} else {
					Intent intent = new Intent(AddCircleInfoActivity.this,
							ImageSingleEditActivity.class);
					intent.putExtra("imgMainUrl", "file://"+adapter.getData().get(position));
					startActivityForResult(intent, 3);
					currentOnclickPosition = position;
				}
			}

		});
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setText("发布");
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				sendSay();
			}
		});
		
		tvcontent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps on the text box while the recorder popup is open must not start editing:
				// during recording the keyboard is hidden and a hint shown; once a recording
				// awaits confirmation the keyboard is just hidden; otherwise playback stops and
				// the popup closes.
				if ((recorderDialog != null)&& recorderDialog.isShowing()) {
					if (!recorderingLock) {
						if (getCurrentFocus() != null) {
							InputMethodManager editer = (InputMethodManager)
									getSystemService(INPUT_METHOD_SERVICE);
							editer.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
						CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.recordingclicksave);
					} else {
						if (RecorderView.layOk.isShown()) {
							if (getCurrentFocus() != null) {
								InputMethodManager editer = (InputMethodManager)
										getSystemService(INPUT_METHOD_SERVICE);
								editer.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
							}
						} else {
							stopRecording();
							recorderDialog.dismiss();
						}
					}
				}
			}
		});
		
		tvcontent.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						// Trims anything past 500 characters, then moves the cursor to the end.
						// Calling setText fires this watcher again, but the length is then exactly
						// 500, so the branch is not reentered. Pasting 520 characters leaves the
						// first 500.
						if (s.length() > 500) {
							s.delete(500, s.length());
							tvcontent.setText(s);
							tvcontent.setSelection(500);
							CommonTools.showShortToast(AddCircleInfoActivity.this,
									R.string.morethanwordshavebeenintercepted);
						}
					}
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int befores, int count) {
					}
				});
		
	}

	public void addPhoto() {
		// Hides the keyboard first so the bottom menu is not covered.
		if (this.getCurrentFocus() != null) {
			InputMethodManager editer = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			editer.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseDialog = new AddCircleBottomImageView(this,
				new View.OnClickListener() {
					public void onClick(View paramView) {
						if (paramView.getId() == R.id.btn_photo) {
							boolean audioFlag = false;
							// Detects whether the list already holds a recording, because that
							// entry takes a slot that must not count toward the photo limit.
							for (String str : adapter.getData()) {
								if (str.equals("0")) {
									continue;
								} else if (str.length()>=4 && str.substring(
										str.length() - 4, str.length())
										.equals(".mp3")) {
									audioFlag = true;
									break;
								}
							}
							if (audioFlag) {
								// With a recording, 32 entries means 30 photos plus the add tile
								// and the audio entry; without one, 31 means 30 photos plus the
								// add tile.
								if (adapter.getData().size() >= IMGMAXSIZE+ 2) {
									CommonTools.showShortToast(AddCircleInfoActivity.this,StringUtils.getText(AddCircleInfoActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils.getText(AddCircleInfoActivity.this, R.string.zhangpictures));
									return;
								}
							} else {
								if (adapter.getData().size() >= IMGMAXSIZE+ 1) {
									CommonTools.showShortToast(AddCircleInfoActivity.this,StringUtils.getText(AddCircleInfoActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils.getText(AddCircleInfoActivity.this, R.string.zhangpictures));
									return;
								}
							}
							Intent intent = new Intent(AddCircleInfoActivity.this,
									ImgGridViewCheckActivity.class);
							Bundle bundle = new Bundle();
							// Only current image paths are sent, so the picker can show them as
							// already selected; request code 2 returns the whole new selection.
							final ArrayList<String> reslist = new ArrayList<String>();
							for (String str : adapter.getData()) {
								if (str.equals("0")) {
									continue;
								} else if (str.contains(".mp3")) {
									continue;
								}
								reslist.add(str);
							}
							bundle.putStringArrayList("selectedList", reslist);
							intent.putExtras(bundle);
							startActivityForResult(intent, 2);
						} else if (paramView.getId() == R.id.btn_cameia) {
							boolean audioFlag = false;
							for (String str : adapter.getData()) {
								if (str.equals("0")) {
									continue;
								} else if (str.length()>=4 && str.substring(
										str.length() - 4, str.length())
										.equals(".mp3")) {
									audioFlag = true;
									break;
								}
							}
							if (audioFlag) {
								if (adapter.getData().size() >= IMGMAXSIZE + 2) {
									CommonTools.showShortToast(AddCircleInfoActivity.this,
											StringUtils.getText(AddCircleInfoActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils.getText(AddCircleInfoActivity.this, R.string.zhangpictures));
									return;
								}
							} else {
								if (adapter.getData().size() >= IMGMAXSIZE + 1) {
									CommonTools.showShortToast(AddCircleInfoActivity.this,
											StringUtils.getText(AddCircleInfoActivity.this, R.string.canonlyaddupto) + IMGMAXSIZE + StringUtils.getText(AddCircleInfoActivity.this, R.string.zhangpictures));
									return;
								}
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							//定义图片的名字和sd卡的位置
							String imgName = UUID.randomUUID().toString()+".jpg";
							// The path is stored before launching the camera because the camera
							// result carries no path of its own; onActivityResult reads
							// image_path, and it is saved across recreation.
							image_path = Constants.CAMERAIMG+imgName;
							// 创建文件
							File file = new File(image_path);
							// Removes any file already at this name so the camera writes to an
							// empty target.
							if(file.exists()){
								file.delete();
							}
							Uri uri = Uri.fromFile(file);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							// Request code 1 marks a camera capture.
							startActivityForResult(intent, 1);
						} else if (paramView.getId() == R.id.btn_cancel) {
						}
					}}, true);
		choiseDialog.showAtLocation((View) findViewById(R.id.lay_addcircleinfo),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void addVedio(View view) {
		// Video posting is not available; only a notice is shown.
		CommonTools.showShortToast(this, R.string.thescreenyetopenpleasewaitandsee);
	}

	public void sendSay() {
		// The progress dialog is shown before validation, so every early return below must dismiss
		// it.
		progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
        progressDialog.setTitle(StringUtils.getText(this, R.string.uploadpleasewaitamoment));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);//不能关闭
        progressDialog.show(); 
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(),
					R.string.networkconnectionnotopen);
			dismissLoadingDialog();
			progressDialog.dismiss();
			return;
		}
		// Rejects a post with no text when the grid holds only the add tile.
		if (StringUtils.isEmpty(tvcontent.getText().toString())
				&& adapter.getData().size() <= 1) {
			CommonTools.showShortToast(this, R.string.emptycontentcannotbereleased);
			progressDialog.dismiss();
			return;
		}
		
		final ArrayList<String> reslist = new ArrayList<String>();
		final ArrayList<String> reslistvoice = new ArrayList<String>();

		for (String str : adapter.getData()) {
			if (str.equals("0")) {
				continue;
			} else if (str.substring(str.length() - 3, str.length()).equals("mp3")) {
				reslistvoice.add(str.substring(str.lastIndexOf("@")+1));
				
			} else {
				reslist.add(str);
			}
		}
		// Images come first in the upload list, followed by the audio path.
		final ArrayList<String> resLists = new ArrayList<String>();
		resLists.addAll(reslist);
		resLists.addAll(reslistvoice);
		
		friendsRequest(resLists, tvcontent.getText().toString(),handler, url);
	}
	

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v) {
		// Stops any playback, and if recording is still running also stops the recorder,
		// discarding its result, before cancelling.
		stopRecording();
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file path in case the activity is recreated while the camera
		// app is in front.
		outState.putString("image_path", image_path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		image_path = savedInstanceState.getString("image_path");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			if (requestCode == 1
					&& resultCode == RESULT_OK) {
				// Decodes twice: the first pass with inJustDecodeBounds only reads the size, and
				// the second decodes at one quarter width and height. A 4000x3000 photo becomes
				// about 1000x750 before it is added to the gallery.
				File imgfile = new File(image_path);
				try {
					Uri iconUri = Uri.fromFile(imgfile);
					BitmapFactory.Options option = new BitmapFactory.Options();
					// 设置true，表示解析Bitmap对象，该对象不占内存
					option.inJustDecodeBounds = true;
					// 获取Bitmap，第一次解析将inJustDecodeBounds设置为true，来获取图片大小
					InputStream boundsIn = this.getContentResolver().openInputStream(iconUri);
					try {
						BitmapFactory.decodeStream(boundsIn, null, option);
					} finally {
						boundsIn.close();
					}
					option.inSampleSize = 4;
					option.inJustDecodeBounds = false;
			       Bitmap bitmap;
			       InputStream bitmapIn = this.getContentResolver().openInputStream(iconUri);
			       try {
			    	   bitmap = BitmapFactory.decodeStream(bitmapIn, null,option);
			       } finally {
			    	   bitmapIn.close();
			       }
			       // 把压缩后的图片更新到相册中
			       // 最后通知图库更新(数据更新后执行)
			       MediaStore.Images.Media.insertImage(this.getContentResolver(),
			    		   bitmap, null, null);
			       // Asks the media scanner to index the full-size file as well, then puts the
			       // path at the front of the grid.
			       this.sendBroadcast(new Intent(
			    		   Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, iconUri));
			       adapter.addTofirst(image_path);
			       adapter.notifyDataSetChanged();
				} catch (IOException e) {
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}
			
			// The picker returns the complete selection, so the list is rebuilt from scratch: add
			// tile, then the existing recording if any, then the returned files.
			if (requestCode == 2) {
				adapter.getData().clear();
				adapter.getData().add("0");
				if (currentAudioResMap.size()!=0&&
						!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
					
					adapter.addTofirst("@"+currentAudioResMap.get("time")+"@"+currentAudioResMap.get("path"));
				}
				List<String> reslist = data.getExtras().getStringArrayList("files");
				// Walking backwards while putting each file at the front keeps the picker's order
				// ahead of the recording and the add tile.
				for (int i = reslist.size() - 1; i >= 0; i--) {
					adapter.addTofirst(reslist.get(i));
				}
				adapter.notifyDataSetChanged();
			}

			if (requestCode == 3) {
				// The editor reports "isCanle" true when the image should be dropped from the
				// post.
				boolean flag = data.getExtras().getBoolean("isCanle", false);
				if (flag) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
			
			if (requestCode == 4) {
				// The url is what sendSay sends as "song"; the name is only shown.
				url = data.getStringExtra("url");
				name = data.getStringExtra("name");
				
				if (!StringUtils.isEmpty(name)) {
					tv_b_.setText(name);
				}else {
					tv_b_.setText("请选择背景音乐");
				}
			}

		}
		
	}

	
	/** 点击返回按钮*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the recorder popup is open, Back never leaves the screen: during recording it
			// shows a hint, otherwise it stops playback and closes the popup.
			if ((recorderDialog != null)
					&& recorderDialog.isShowing()) {
				if (!recorderingLock) {
					CommonTools.showShortToast(this,
							R.string.inrecordingclickthebuttonagaintoend);
					return false;
				} else {
					stopRecording();
					recorderDialog.dismiss();
					return false;
				}
			} else {
				setResult(RESULT_CANCELED, null);
				finish();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 开始录音*/
	public void startAudio() {
		// Reopening an already visible popup is ignored so only one recorder view exists.
		if (this.getCurrentFocus() != null) {
			InputMethodManager editer = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			editer.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if ((recorderDialog != null) && recorderDialog.isShowing()) {
			return;
		}
		// Tells RecorderView whether a usable recording is already held.
		boolean mark = currentAudioResMap.size()!=0&&
				!StringUtils.isEmpty(currentAudioResMap.get("path"));
		recorderDialog = new RecorderView(this,
				new View.OnClickListener() {
					public void onClick(View paramView) {
						int paraId = paramView.getId();
						// The save button toggles recording. It refuses while a recording exists,
						// so the user must delete first.
						if (paraId == R.id.imgSave) {
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(
											currentAudioResMap.get("path"))) {
								CommonTools
										.showShortToast(
												AddCircleInfoActivity.this,
												R.string.recordalreadyexistscanbererecordedafterdeletion);
								return;
							}
							if (recorderingLock) {// 不在录音
								recorderingLock = false;
								RecorderView.tvPrompt.setText(StringUtils.getText(AddCircleInfoActivity.this,R.string.recordingclicksave));
								try {
									// If the recorder cannot start, the lock goes back to true and
									// the map is cleared so no half-made recording remains.
									AudioManager.startMediaRecorder();
									animationWidget(
											RecorderView.imgSave, "1");
								} catch (IOException e) {
									recorderingLock = true;
									CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.recordingfailedpleasererecording);
									RecorderView.tvPrompt.setText(StringUtils.getText(AddCircleInfoActivity.this,R.string.clickrecording));
									currentAudioResMap.clear();
								}
							} else {// 录音中
								recorderingLock = true;
								// Stopping returns the new path and time; an empty result is
								// treated as a failed save and resets the prompt.
								currentAudioResMap = AudioManager.stopMediaRecorder();
								if (currentAudioResMap.size() == 0 ||
										StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.savefailedpleasererecord);
									RecorderView.tvPrompt
											.setText(StringUtils
													.getText(AddCircleInfoActivity.this,
															R.string.clickrecording));
									currentAudioResMap.clear();
									return;
								}
								RecorderView.tvPrompt.setText(StringUtils.getText(AddCircleInfoActivity.this,R.string.doyouwanttoreleasethisrecording));
								// Switches the icons to their enabled states and reveals the
								// confirm/cancel row.
								RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
								RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
								RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
								RecorderView.layOk.setVisibility(View.VISIBLE);
							}
						} else if (paraId == R.id.imgPlayering) {
							// Playback is allowed only when not recording, a recording exists, and
							// nothing else is playing; audioPlayerLock blocks a second player.
							if (!recorderingLock) {
								return;
							} else {
								if (currentAudioResMap.size() == 0 ||
										StringUtils.isEmpty(currentAudioResMap
												.get("path"))) {
									return;
								}
								if (audioPlayerLock) {
									audioPlayerLock = false;
									mediaPlayer = new MediaPlayer();
									try {
										mediaPlayer.setDataSource(currentAudioResMap.get("path"));
										mediaPlayer.prepare();
										mediaPlayer.start();
										mediaPlayer
												.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													// On natural end the player is released and the lock
													// reopened, which also ends the blinking thread
													// started below.
													public void onCompletion(MediaPlayer player) {
														mediaPlayer.stop();
														mediaPlayer.reset();
														mediaPlayer.release();
														mediaPlayer = null;
														audioPlayerLock = true;
													}
												});
										// 播放动画
										animationWidget(
												RecorderView.imgPlayering, "2");
									} catch (IllegalArgumentException e) {
										// Each failure path releases the player, greys out play
										// and delete, and forgets the recording.
										mediaPlayer.release();
										mediaPlayer = null;
										CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.resourceerrorpleasererecord);
										RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
										RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
										currentAudioResMap.clear();
										audioPlayerLock = true;
									} catch (SecurityException e) {
										mediaPlayer.release();
										mediaPlayer = null;
										CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.resourceerrorpleasererecord);
										RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
										RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
										currentAudioResMap.clear();
										audioPlayerLock = true;
									} catch (IllegalStateException e) {
										mediaPlayer.release();
										mediaPlayer = null;
										CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.resourceerrorpleasererecord);
										RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
										RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
										currentAudioResMap.clear();
										audioPlayerLock = true;
									} catch (IOException e) {
										mediaPlayer.release();
										mediaPlayer = null;
										CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.resourceerrorpleasererecord);
										RecorderView.imgPlayering
												.setImageBitmap(RecorderView.bipUnPlayer);
										RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
										currentAudioResMap.clear();
										audioPlayerLock = true;
									}
								} else {
									CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.playingrecording);
								}
							}
						} else if (paraId == R.id.imgDel) {
							// Deleting is allowed only when neither recording nor playing and a
							// path exists.
							if (recorderingLock && audioPlayerLock) {
								if (currentAudioResMap.size() == 0
										|| StringUtils.isEmpty(currentAudioResMap
												.get("path"))) {
									return;
								}
							} else {
								return;
							}
							File file = new File(currentAudioResMap
									.get("path"));
							if (file.exists()) {
								file.delete();
								CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.deletesuccess);
							} else {
								CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.deletefailedrecordingfailedtoproperlysave);
							}
							if (RecorderView.layOk.isShown()) {
								RecorderView.layOk.setVisibility(View.GONE);
							}
							RecorderView.tvPrompt.setText(StringUtils.getText(AddCircleInfoActivity.this,R.string.clickrecording));
							// The grid entry is rebuilt from the same "@time@path" form used when
							// it was added, so it matches before the map is cleared.
							adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();
							currentAudioResMap.clear();
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
						} else if (paraId == R.id.btnConfirm) {
							stopRecording();
							// Confirm adds the recording to the grid only if both path and time
							// are present and the same entry is not already there, so repeated
							// confirms make no duplicates.
							if (currentAudioResMap == null ||
									StringUtils.isEmpty(
											currentAudioResMap.get("path")) ||
									StringUtils.isEmpty(
											currentAudioResMap.get("time"))) {
								CommonTools.showShortToast(AddCircleInfoActivity.this,R.string.therecordingcouldnotbesavedsuccessfully);
							} else if (!adapter.getData().contains("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"))) {
								adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
								adapter.notifyDataSetChanged();
							}
							recorderDialog.dismiss();
						} else if (paraId == R.id.btnCancel) {
							stopRecording();
							// Cancel deletes the recording file and its grid entry, so leaving the
							// popup this way discards it.
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(
											currentAudioResMap.get("path"))) {
								File file = new File(
										currentAudioResMap.get("path"));
								if (file.exists()) {
									file.delete();
								}
								adapter.getData().remove("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
								adapter.notifyDataSetChanged();
							}
							currentAudioResMap.clear();
							recorderDialog.dismiss();
						}
					}

				}, mark);
		recorderDialog.showAtLocation((View) findViewById(R.id.lay_addcircleinfo),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 动画效果
	 * @param imgView
	 * @param flag 1表示录音，其他的表示播放
	 */
	public void animationWidget(final ImageView imgView,final String flag) {
		// Created on the calling thread, the main thread here, so the fades run there while the
		// worker thread only posts counters; even counts fade to 10 percent opacity, odd counts
		// fade back.
		Handler myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int number = msg.arg1;
				if (number % 2 == 0) {
					Animation animation = new AlphaAnimation(1, (0.1f));
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				} else {
					Animation animation = new AlphaAnimation((0.1f), 1);
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				}
			}
		};
		// Posts a counter once a second until the watched lock turns true: flag "1" follows
		// recorderingLock, anything else follows audioPlayerLock.
		new Thread() {
			public void run() {
				int total = 1;
				do {
					if (flag.equals("1")) {
						if (recorderingLock) {
							break;
						}
					} else {
						if (audioPlayerLock) {
							break;
						}
					}
					Message msg = new Message();
					msg.arg1 = total;
					myHandler.sendMessage(msg);
					total = total + 1;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				} while (true);
			}
		}.start();
	}
	
	/**
	 * Despite the name, this only ends playback: it stops and releases the player and reopens the
	 * play lock, and does not touch the recorder.
	 */
	public void stopRecording(){
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}
	
	
	/** 
	 * dialog点击其他,dimiss处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside closes the recorder popup only when idle and no recording is waiting for
		// confirm or cancel.
		if (audioPlayerLock && recorderingLock) {
			if ((recorderDialog != null) && recorderDialog.isShowing()) {
				if (RecorderView.layOk.isShown()) {
					
				}else {
					recorderDialog.dismiss();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void friendsRequest(ArrayList<String> reslist, String content,Handler handler, String url) {
		try {
			// Form fields for the post: session id, the class id from the application object,
			// text, and the chosen song url, which stays "" when none was picked.
			HashMap dataMap = new HashMap<>();
			dataMap.put("s_id", BaseApplication.getSessionId()); 
			dataMap.put("gc_id",baseApplication.getGradeClass().getGcId());
			dataMap.put("content", content);
			dataMap.put("song", url);
			Log.d("sun", "friendsRequest: resLists "+reslist);
			FriendCircleMultiPost post = new FriendCircleMultiPost(reslist,dataMap,handler,this);
			// Runs the upload on a new cached thread pool; progress and the result arrive through
			// the handler passed in.
			post.executeOnExecutor(Executors.newCachedThreadPool());
		} catch (Exception e) {
			// Only exceptions while building the request land here, for example when no class is
			// available.
			CommonTools.showShortToast(this, R.string.publishedaboutfailurepleasecheckthenetwork);
			progressDialog.dismiss();
		}
	}
	
	// 解决照相角度旋转的问题
		public static int readPictureDegree(String path) {
			// Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other value, or an
			// unreadable file, yields 0.
			int degree = 0;
			try {
				// 读取指定路径图片的Exif信息
				ExifInterface exifInterface = new ExifInterface(path);
				
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;

				}
			} catch (IOException e) {// 抛出输入/输出的异常
				e.printStackTrace();
			}
			return degree;
		}
		

		/** 将图片按照指定的角度进行旋转 */
		public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {

			// Rotates around the origin; createBitmap with the matrix returns a new bitmap of the
			// rotated size, with filtering on, so 90 degrees turns a 400x300 image into 300x400.
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			System.out.println("angle2=" + angle);

			// 创建一个新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
			return resizedBitmap;
		}
	
}
