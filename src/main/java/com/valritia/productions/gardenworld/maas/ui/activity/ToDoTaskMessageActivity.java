package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.AudioManager;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.ToDoTaskMessageMuitiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maas.entity.ToDoTaskMessageInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.RecorderView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Description:进行消息重发
 */
public class ToDoTaskMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private AddImgsAdapter adapter;
	// 显示添加的多个图片
	private UnSlideGridView imgGridView;
	private AddCircleImageView choiseDialog; // 点击添加图片弹出的图库选择对话框
	private RecorderView recorderDialog; // 语音录制对话框
	/**
	 * Keys are "path" and "time"; an empty map or an empty path means there is no recording. After
	 * recording stops, the whole map is replaced by the result of AudioManager.stopMediaRecorder.
	 */
	private HashMap<String, String> currentAudioResMap; // 保存录制时得到的录制文件路径和时间
	private String itemid;
	private String taskid;
	private ToDoTaskMessageInfo info; // 消息类的接收和传递
	// 标题和内容
	private EditText etTitle, etContent;
	/**
	 * Recomputed from currentAudioResMap on each startAudio call and passed to RecorderView, so
	 * the dialog opens knowing whether a recording already exists.
	 */
	private boolean isExitAudio;
	// 播放录音
	private volatile boolean audioPlayerLock = true; // 为false时正在播放
	/**
	 * Both locks are volatile because the thread started in animationWidget polls them to end its
	 * loop. True means idle, and playback, recording, deletion, back handling and dismissing on
	 * touch are each gated on them.
	 */
	private volatile boolean recorderingLock = true; // 为false时正在录音
	private MediaPlayer mediaPlayer = null; // 播放器
	/**
	 * Request code for the single-image editor; the gallery picker and the camera use the literal
	 * codes 8 and 9.
	 */
	private static final int REQUEST_EDIT_IMAGE = 3;

	/**
	 * Grid position of the item last opened in the editor, so an edit result flagged "isCanle"
	 * removes that same item.
	 */
	private int currentOnclickPosition;

	private Button btnOk;

	/**
	 * Multi-file send task created on each OK press when the list holds more than one entry; it
	 * reports through handler.
	 */
	private ToDoTaskMessageMuitiPost post;

	// 抄送老师
	private LinearLayout layCopysend;
	private ImageView ivCsTeacher;
	private TextView tvCsTeacher;
	private ImageView ivCsLeader;
	private TextView tvCsLeader;

	/**
	 * Copy-to flags toggled by onClick together with their checkbox images; initActivity sets both
	 * to true.
	 */
	private boolean isCopyT = true;
	private boolean isCopyL = true;

	/**
	 * File name of audio that came with the original message. Non-empty marks the current
	 * recording as server-hosted, which changes how send and delete treat the audio entry; delete
	 * sets it back to "".
	 */
	private String mp3 = "";

	private TextView tvTitle;

	public ToDoTaskMessageActivity() {
		super(R.layout.activity_todotaskmessage);
	}

	private ArrayList<String> lsChilds;

	@Override
	protected void initViews() {
		// Reads the child id list from the intent; initActivity later assigns a new empty list to
		// this field.
		lsChilds = getIntent().getStringArrayListExtra("child_ids");
	}

	@Override
	protected void initActivity() {
		super.initActivity();

		// itemid and taskid come from the launching intent and are passed unchanged to both send
		// paths.
		itemid = getIntent().getStringExtra("itemid");

		taskid = getIntent().getStringExtra("taskid");
		// The message being resent. Its title, content and resources are read below without a null
		// check, so the launching intent must carry this extra.
		info = (ToDoTaskMessageInfo) getIntent().getSerializableExtra(
				"ToDoTaskMessageInfo");
		currentAudioResMap = new HashMap<String, String>();

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);

		layCopysend = (LinearLayout) findViewById(R.id.layCopysend);
		ivCsTeacher = (ImageView) findViewById(R.id.ivCsTeacher);
		tvCsTeacher = (TextView) findViewById(R.id.tvCsTeacher);
		ivCsLeader = (ImageView) findViewById(R.id.ivCsLeader);
		tvCsLeader = (TextView) findViewById(R.id.tvCsLeader);

		ivCsTeacher.setOnClickListener(this);
		tvCsTeacher.setOnClickListener(this);
		ivCsLeader.setOnClickListener(this);
		tvCsLeader.setOnClickListener(this);

		isCopyL = true;
		isCopyT = true;
		
		tvTitle.setText(R.string.resend);
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setVisibility(View.VISIBLE);
		// Checks the network first, then that the title is not empty, before anything is sent; the
		// content may be empty.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
					CommonTools
							.showShortToast(BaseApplication.getInstance(),
									R.string.networkconnectionnotopen);
					return;
				} else {
					if (StringUtils.isEmpty(etTitle.getText().toString())) {
						CommonTools.showShortToast(
								ToDoTaskMessageActivity.this,
								R.string.pleasefillinthetitle);
					} else {
						CommonTools.showShortToast(ToDoTaskMessageActivity.this,
								R.string.uploadpleasewaitamoment);
						
						// A size of 0 or 1 means at most the "0" marker, so no files are sent and
						// the plain form post goes out with an empty file field.
						if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
							// 如果没有图片
							sendCircleinfoToHttp(baseApplication.getSessionId(), baseApplication.getOuId(), 
									etTitle.getText().toString().trim(), 
									etContent.getText().toString().trim(), "", itemid, taskid);
						} else {
							// uirlist collects local files to upload and httpList collects
							// references the server already holds; the post task receives both
							// lists.
							ArrayList<String> uirlist = new ArrayList<String>();
							ArrayList<String> httpList = new ArrayList<String>();
							for (String uri : adapter.getData()) {
								if (uri.equals("0")){
								} else if (uri.length() >= 4) {
									// Local images are recognised by a "/storage" prefix together
									// with a jpg or png suffix; the "0" marker was skipped just
									// above.
									if ("/storage"
											.equals(uri.substring(0, 8))
											&& ( "jpg".equals(uri
															.substring(uri.length() - 3,
																	uri.length()))
														|| "png".equals(uri.substring(
															uri.length() - 3,
															uri.length())))) {
										uirlist.add(uri);
									} else if ("http".equals(uri.substring(0, 4))) {
										httpList.add(uri);
									}else if (!"".equals(mp3) && "mp3".equals(uri.substring(uri.length() - 3,
											uri.length()))) { 
										// With mp3 set, the audio came from the server, so only
										// the part from "client/" onward is sent as a hosted
										// reference.
										httpList.add(uri.substring(uri.indexOf("client/"), uri.length()));
									} else if ("".equals(mp3) && "mp3".equals(uri.substring(uri.length() - 3,
												uri.length()))) {
										// A fresh recording entry such as
										// "@5230@/storage/emulated/0/a.mp3" is cut at "/storage",
										// giving "/storage/emulated/0/a.mp3" for upload.
										uirlist.add(uri.substring(uri.indexOf("/storage"), uri.length()));
									}
								}
							}

							post = new ToDoTaskMessageMuitiPost(uirlist,
									baseApplication.getSessionId(), baseApplication.getOuId(), etTitle
											.getText().toString().trim(),
									etContent.getText().toString().trim(),
									itemid, taskid, handler, httpList);
							// Runs the task on a new cached pool; its result comes back through
							// handler, where code 1 finishes the activity.
							post.executeOnExecutor(Executors
									.newCachedThreadPool());

						}
					}
				}
			}
		});

		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		lsChilds = new ArrayList<String>();
		// The "0" string marks the add-button cell; the click handlers, the limit checks and the
		// send loop each recognise and skip it.
		adapter = new AddImgsAdapter(this);
		adapter.addTofirst("0"); // 实现添加按钮在第一个
		imgGridView.setAdapter(adapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Forwarding mode: the user may only open images in the editor, while adding and
				// audio playback are refused with a toast.
				if (FragmentOneInfo.flag) {
					if (adapter.getData().get(position).equals("0")) {
						//点击添加图片按钮(是追加传过来的消息时)
						CommonTools.showShortToast(ToDoTaskMessageActivity.this,
								R.string.theforwardingmessagedoesnotsupportaddingpictures);
					} else if (adapter.getData().get(position).endsWith(".mp3")) {
						//追加消息不支持播放录音
						CommonTools.showShortToast(ToDoTaskMessageActivity.this,
								R.string.forwardingmessagedoesnotsupportplaybackrecording);
					} else {
						//打开单张编辑
						Intent intent = new Intent(ToDoTaskMessageActivity.this,
								ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", adapter.getData()
								.get(position));
						startActivityForResult(intent, REQUEST_EDIT_IMAGE);
						// Remembered after launching the editor so that its result can remove this
						// item.
						currentOnclickPosition = position;
					}
				} else {
					if (adapter.getData().get(position).equals("0")) {
						addPhoto();
					} else if (adapter.getData().get(position).endsWith(".mp3")) {
						startAudio();
					} else if ("http".equals(adapter.getData().get(position)
							.substring(0, 4))) {
						//打开单张编辑
						Intent intent = new Intent(ToDoTaskMessageActivity.this,
								ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", adapter.getData()
								.get(position));
						startActivityForResult(intent, REQUEST_EDIT_IMAGE);
						currentOnclickPosition = position;
					} else {
						//打开单张编辑
						Intent intent = new Intent(ToDoTaskMessageActivity.this,
								ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", "file://" + adapter
								.getData().get(position));
						startActivityForResult(intent, REQUEST_EDIT_IMAGE);
						currentOnclickPosition = position;
					}

				}
			}
		});

		// Forwarding mode hides the copy-to options and preloads title, content, images and audio
		// from the static FragmentOneInfo.
		if (FragmentOneInfo.flag) {
			layCopysend.setVisibility(View.GONE);
			etTitle.setText(FragmentOneInfo.title);
			etContent.setText(FragmentOneInfo.content);
			if (FragmentOneInfo.res != null && FragmentOneInfo.res.size() > 0) {
				for (String s : FragmentOneInfo.res) {
					adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG + s);
				}
			}
			if (FragmentOneInfo.audioRes != null && !"".equals(FragmentOneInfo.audioRes)) {
				// Forwarded audio is added with a fixed time of 10000 in the "@time@path" form.
				adapter.addTofirst("@" + 10000 + "@"
						+ FragmentOneInfo.audioRes);
			}
			adapter.notifyDataSetChanged();
		}
		// Runs in both modes, so the title and content from info replace any set from
		// FragmentOneInfo just above.
		etTitle.setText(info.getTitle());
		etContent.setText(info.getContent());
		// Each resource typed "img" becomes a download URL; a resource of any other type is taken
		// as the audio file.
		if (info.getResource().size() > 0) {
			for (int i = 0; i <= info.getResource().size() - 1; i++) {
				if ("img".equals(info.getResource().get(i).getType())) {
					adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG
							+ info.getResource().get(i).getFile());
				} else {
					mp3 = info.getResource().get(i).getFile();
					isExitAudio = true;
					// The map gets the full download path for playback, while the grid entry keeps
					// the bare file name. Delete relies on this by removing "@time@" plus mp3 when
					// mp3 is set.
					currentAudioResMap.put("path", Constants.DOWNLOAD_VIDEO
							+ mp3);
					currentAudioResMap.put("time", 10000 + "");
					adapter.addTofirst("@" + currentAudioResMap.get("time")
							+ "@" + info.getResource().get(i).getFile());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	// 返回键
	public void onBackBtn(View view) {
		// Releases any player first and stops the recorder if one is still running
		// (recorderingLock false) before finishing.
		stopRecording();
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// image_path must survive recreation while the camera app is in front, because the result
		// for request 9 reads the photo from it.
		outState.putString("image_path", image_path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		image_path = savedInstanceState.getString("image_path");
	}

	private String image_path;

	/**
	 * 弹出选择对话框：系统相册、相机或录音
	 */
	public void addPhoto() {
		// Hides the keyboard so it does not cover the bottom popup.
		if (getCurrentFocus() != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo and camera branches share one limit check. A list with audio may grow
				// to 11 entries and one without audio to 10, because the marker and the audio
				// entry are not images. For example, the marker plus 9 images is 10 entries, which
				// blocks a tenth image.
				boolean isexitAudio = false;
				if (v.getId() == R.id.btn_photo) {
					for (String s : adapter.getData()) {
						if (s.equals("0")) {
						} else if (s.length() >= 4) {
							String str = s.substring(s.length() - 4,
									s.length());
							if (str.equals(".mp3")) {
								isexitAudio = true;
								break;
							} else {
								isexitAudio = false;
							}
						}
					}

					if (isexitAudio) {
						if (adapter.getData().size() >= 11) {
							CommonTools.showShortToast(ToDoTaskMessageActivity.this,
									R.string.addupto9images);
							return;
						}
					} else {
						if (adapter.getData().size() >= 10) {
							CommonTools.showShortToast(ToDoTaskMessageActivity.this,
									R.string.addupto9images);
							return;
						}
					}

					Intent multiIntent = new Intent(
							ToDoTaskMessageActivity.this,
							ImgGridViewCheckActivity.class);
					Bundle bundle = new Bundle();
					ArrayList<String> selectList = new ArrayList<String>();
					// The picker gets the current images, without the marker or audio, as its
					// preselection and returns the full chosen set under "files".
					for (String listAdapter : adapter.getData()) {
						if (!listAdapter.equals("0")
								&& !listAdapter.contains(".mp3")) {
							selectList.add(listAdapter);
						}
					}
					bundle.putStringArrayList("selectedList", selectList);
					multiIntent.putExtras(bundle);
					startActivityForResult(multiIntent, 8);

				} else if (v.getId() == R.id.btn_cameia) {
					// 系统相机
					for (String s : adapter.getData()) {
						if (s.equals("0")) {
						} else if (s.length() >= 4) {
							String str = s.substring(s.length() - 4,
									s.length());
							if (str.equals(".mp3")) {
								isexitAudio = true;
								break;
							} else {
								isexitAudio = false;
							}
						}
					}
					if (isexitAudio) {
						if (adapter.getData().size() >= 11) {
							CommonTools.showShortToast(ToDoTaskMessageActivity.this,
									R.string.addupto9images);
							return;
						}
					} else {

						if (adapter.getData().size() >= 10) {
							CommonTools.showShortToast(ToDoTaskMessageActivity.this,
									R.string.addupto9images);
							return;
						}
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
					// A random file name under Constants.CAMERAIMG. The camera writes there
					// through EXTRA_OUTPUT, and onActivityResult reads the same path.
					image_path = Constants.CAMERAIMG + UUID.randomUUID() + ".jpg";
					File file = new File(image_path);
					if (file.exists()) {
						file.delete();
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 9); // 采用ForResult打开

				} else if (v.getId() == R.id.btn_sound) {
					// 录音
					startAudio();
				} else if (v.getId() == R.id.btn_cancel) {
				}
			}
		}, true);
		choiseDialog.showAtLocation((View) findViewById(R.id.lay_sendnotification),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 处理图片选择、拍照和单张编辑的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			if (requestCode == 8) {
				// The picker returns the whole selection, so the list is rebuilt as the marker,
				// the current recording if any, then the chosen files.
				adapter.getData().clear();
				adapter.getData().add("0");

				if (currentAudioResMap.size() != 0
						&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
					adapter.addTofirst("@" + currentAudioResMap.get("time")
							+ "@" + currentAudioResMap.get("path"));
				}
				for (String s : data.getExtras().getStringArrayList("files")) {
					adapter.addTofirst(s);
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == 9 && resultCode == RESULT_OK) {
				// The first pass reads only the bounds. The second decodes at inSampleSize 4, a
				// quarter of each side (for example, 4000x3000 becomes 1000x750), and that bitmap
				// is inserted into the media store.
				File file = new File(image_path);
				try {

					Uri uri = Uri.fromFile(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					InputStream boundsIn = getContentResolver().openInputStream(uri);
					BitmapFactory.decodeStream(boundsIn, null, options);
					boundsIn.close();

					// 把图片缩小为原来的1/4
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					InputStream in = getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					MediaStore.Images.Media.insertImage(getContentResolver(),
							bitmap, null, null);

					// 通知图片媒体库扫描新拍的照片
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							uri));
					// The grid gets the camera's own file at image_path; the scaled bitmap only
					// goes to the media store.
					adapter.addTofirst(this.image_path);
					adapter.notifyDataSetChanged();
				} catch (IOException e) {
					// A failed read is only logged, and nothing is added to the grid.
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}

			if (requestCode == REQUEST_EDIT_IMAGE && resultCode == RESULT_OK) {
				// The editor signals deletion by returning "isCanle" as true.
				if (data.getExtras().getBoolean("isCanle", false)) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * 显示录音对话框，处理录音、播放、删除、确定和取消
	 */
	public void startAudio() {
		// Only one recorder dialog is shown at a time.
		if (recorderDialog != null && recorderDialog.isShowing()) {
			return;
		}
		if (currentAudioResMap.size() != 0
				&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
			isExitAudio = true;
		} else {
			isExitAudio = false;
		}
		recorderDialog = new RecorderView(ToDoTaskMessageActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Playback runs only when nothing is being recorded and a path exists.
						// audioPlayerLock stays false for the whole playback, so a second tap
						// shows a toast instead of starting another player.
						if (v.getId() == R.id.imgPlayering) {
							// 播放
							if (recorderingLock) {
								if (currentAudioResMap.size() != 0
										&& !StringUtils
												.isEmpty(currentAudioResMap
														.get("path"))) {
									// 可以进行播放
									if (audioPlayerLock) {
										audioPlayerLock = false;
										mediaPlayer = new MediaPlayer();
										try {
											mediaPlayer
													.setDataSource(currentAudioResMap
															.get("path"));
											mediaPlayer.prepare();
											mediaPlayer.start();
											// The completion listener releases the player and
											// frees the lock, which also ends the animation loop
											// started below.
											mediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
														@Override
														public void onCompletion(
																MediaPlayer player) {
															mediaPlayer.stop();
															mediaPlayer.reset(); // 重置为初始状态
															mediaPlayer
																	.release(); // 释放
																				// MediaPlayer
																				// 对象
															mediaPlayer = null;
															audioPlayerLock = true; // 设置播放器状态位
														}
													});
											animationWidget(
													RecorderView.imgPlayering,
													"2");
										} catch (IllegalArgumentException e) {
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,
													R.string.resourceerrorpleasererecord);
											RecorderView.imgPlayering
													.setImageBitmap(RecorderView.bipUnPlayer);
											RecorderView.imgDel
													.setImageBitmap(RecorderView.bipUnDel);

											// Any setup failure discards the recording, releases
											// the player, and restores the lock and the disabled
											// icons; the four catch blocks do the same work.
											currentAudioResMap.clear();
											mediaPlayer.release();
											mediaPlayer = null;

											audioPlayerLock = true;
										} catch (SecurityException e) {
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,
													R.string.resourceerrorpleasererecord);
											RecorderView.imgPlayering
													.setImageBitmap(RecorderView.bipUnPlayer);
											RecorderView.imgDel
													.setImageBitmap(RecorderView.bipUnDel);

											currentAudioResMap.clear();
											mediaPlayer.release();
											mediaPlayer = null;
											audioPlayerLock = true;
										} catch (IllegalStateException e) {
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,
													R.string.resourceerrorpleasererecord);
											RecorderView.imgPlayering
													.setImageBitmap(RecorderView.bipUnPlayer);
											RecorderView.imgDel
													.setImageBitmap(RecorderView.bipUnDel);

											currentAudioResMap.clear();
											mediaPlayer.release();
											mediaPlayer = null;
											audioPlayerLock = true;
										} catch (IOException e) {
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,
													R.string.resourceerrorpleasererecord);
											RecorderView.imgPlayering
													.setImageBitmap(RecorderView.bipUnPlayer);
											RecorderView.imgDel
													.setImageBitmap(RecorderView.bipUnDel);

											currentAudioResMap.clear();
											mediaPlayer.release();
											mediaPlayer = null;
											audioPlayerLock = true;
										}
									} else {
										CommonTools.showShortToast(ToDoTaskMessageActivity.this,
												R.string.playingrecording);
									}
								}
							}
						} else if (v.getId() == R.id.imgSave) {
							// 保存
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(currentAudioResMap
											.get("path"))) {
								// Only one recording is kept, so it must be deleted before a new
								// one can be made.
								CommonTools.showShortToast(ToDoTaskMessageActivity.this,
										R.string.recordalreadyexistscanbererecordedafterdeletion);
								return;
							}
							// The same button toggles: the first tap starts the recorder and the
							// second tap stops it.
							if (recorderingLock) {
								recorderingLock = false;
								RecorderView.tvPrompt
										.setText(R.string.recordingclicksave);
								try {
									// 可进行录音
									AudioManager.startMediaRecorder();
									// 录音或播放时候的动画,参数代表录音还是播放
									animationWidget(RecorderView.imgSave, "1");
								} catch (IOException e) {
									// 录音失败
									recorderingLock = true;
									CommonTools.showShortToast(ToDoTaskMessageActivity.this,
											R.string.recordingfailedpleasererecording);
									RecorderView.tvPrompt
											.setText(R.string.clickrecording);
									currentAudioResMap.clear();
								}
							} else {
								// 停止录音
								recorderingLock = true;
								// The recorder returns a new map with path and time, which
								// replaces the current one.
								currentAudioResMap = AudioManager
										.stopMediaRecorder();
								// An empty result counts as a failed save, and the prompt goes
								// back to its start text.
								if (currentAudioResMap.size() == 0
										|| StringUtils
												.isEmpty(currentAudioResMap
														.get("path"))) {
									CommonTools.showShortToast(ToDoTaskMessageActivity.this,
											R.string.savefailedpleasererecord);
									RecorderView.tvPrompt
											.setText(R.string.clickrecording);
									currentAudioResMap.clear();
									return;
								}

								// 对话框提示
								RecorderView.tvPrompt
										.setText(R.string.doyouwanttoreleasethisrecording);
								RecorderView.imgPlayering
										.setImageBitmap(RecorderView.bipPlayer);
								RecorderView.imgDel
										.setImageBitmap(RecorderView.bipDel);
								RecorderView.imgSave
										.setImageBitmap(RecorderView.bipUnSave);
								// layOk holds the confirm and cancel buttons; while it is shown,
								// outside touches do not dismiss the dialog.
								RecorderView.layOk.setVisibility(View.VISIBLE);
							}
						} else if (v.getId() == R.id.imgDel) {
							// 删除
							if (recorderingLock && audioPlayerLock) {
								if (currentAudioResMap.size() != 0
										&& !StringUtils
												.isEmpty(currentAudioResMap
														.get("path"))) {
									// For server audio, the bare-name entry is removed and mp3 is
									// cleared, so the send loop no longer treats the audio as
									// hosted. For local audio, the file itself is deleted.
									if (!"".equals(mp3)) {
										adapter.getData().remove(
												"@"
														+ currentAudioResMap
																.get("time")
														+ "@" + mp3);
										adapter.notifyDataSetChanged();
										mp3 = "";
									} else {
										// 可以进行删除(删除不成功将不能再次进行录音)
										File file = new File(currentAudioResMap
												.get("path"));
										if (file.exists()) {
											file.delete();
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,
													R.string.deletesuccess);
										} else {
											CommonTools.showShortToast(ToDoTaskMessageActivity.this,
													R.string.deletefailedrecordingfailedtoproperlysave);
										}
									}
									if (RecorderView.layOk.isShown()) {
										RecorderView.layOk
												.setVisibility(View.GONE);
									}
									RecorderView.tvPrompt
											.setText(R.string.clickrecording);
									// Also removes the entry built from the map's time and path,
									// then clears the map so a new recording can start.
									adapter.getData().remove(
											"@"
													+ currentAudioResMap
															.get("time")
													+ "@"
													+ currentAudioResMap
															.get("path"));
									adapter.notifyDataSetChanged();
									currentAudioResMap.clear();
									// 图标
									RecorderView.imgPlayering
											.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel
											.setImageBitmap(RecorderView.bipUnDel);
									RecorderView.imgSave
											.setImageBitmap(RecorderView.bipSave);
								}
							}
						} else if (v.getId() == R.id.btnConfirm) {
							// 确定
							stopRecording();
							// The entry is added only if it is not already listed, so confirming
							// twice does not duplicate it.
							if (currentAudioResMap != null
									&& !StringUtils.isEmpty(currentAudioResMap
											.get("path"))
									&& !StringUtils.isEmpty(currentAudioResMap
											.get("time"))) {
								if (!adapter.getData().contains("@"
										+ currentAudioResMap.get("time") + "@"
										+ currentAudioResMap.get("path"))) {
									adapter.addTofirst("@"
											+ currentAudioResMap.get("time") + "@"
											+ currentAudioResMap.get("path"));
								}
								adapter.notifyDataSetChanged();
							} else {
								// 保存失败
								CommonTools.showShortToast(ToDoTaskMessageActivity.this,
										R.string.therecordingcouldnotbesavedsuccessfully);
							}
							recorderDialog.dismiss();
						} else if (v.getId() == R.id.btnCancel) {
							// 取消
							stopRecording();
							// Cancel discards the recording: its file is deleted and its entry
							// removed, even if it was confirmed earlier.
							if (currentAudioResMap.size() != 0
									&& !StringUtils.isEmpty(currentAudioResMap
											.get("path"))) {
								File file = new File(currentAudioResMap
										.get("path"));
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
				}, isExitAudio);
		recorderDialog.showAtLocation(
				(View) findViewById(R.id.lay_sendnotification),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 播放或录制时候的动画效果显示
	 * 
	 * @param imgView
	 *            执行动画的图标
	 * @param flag
	 *            "1"表示录音，其他表示播放
	 */
	public void animationWidget(final ImageView imgView, final String flag) {
		// The handler is created on the calling UI thread, so the animations run there while the
		// loop below runs on its own thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				// Odd counts fade in and even counts fade out, each over one second: i=1 goes from
				// 0.1 to 1.0, and i=2 goes from 1.0 to 0.1.
				if ((message.arg1) % 2 == 0) {
					// 动画
					Animation animagtion = new AlphaAnimation(1.0f, 0.1f);
					animagtion.setDuration(1000);
					imgView.startAnimation(animagtion);
				} else {
					Animation animagtion = new AlphaAnimation(0.1f, 1.0f);
					animagtion.setDuration(1000);
					imgView.startAnimation(animagtion);
				}
			}
		};
		new Thread() {
			public void run() {
				int i = 1;
				// Flag "1" loops while recording, and any other flag loops while playing; the loop
				// ends within about a second after the matching lock returns to true.
				while (flag.equals("1") ? !recorderingLock : !audioPlayerLock) {
					// 进行动画展示
					Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);
					i++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			}
		}.start();
	}

	/**
	 * 播放
	 * 
	 * @param view
	 */
	public void imgPlayer(View view) {
		// Opens the same recorder dialog that the grid's audio entries open.
		startAudio();
	}

	/**
	 * 未录音和播放时点击周围则关闭录音对话框
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dismisses only when idle and the confirm row is hidden, so a stray touch does not lose
		// an unconfirmed recording.
		if (audioPlayerLock && recorderingLock && recorderDialog != null
				&& recorderDialog.isShowing()
				&& !RecorderView.layOk.isShown()) {
			recorderDialog.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Releases only the media player and resets audioPlayerLock; recording is stopped separately
	 * through AudioManager.stopMediaRecorder.
	 */
	public void stopRecording() {
		// 释放播放器
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset(); // 重置为初始状态
			mediaPlayer.release(); // 释放 MediaPlayer 对象
			mediaPlayer = null;
			audioPlayerLock = true; // 设置播放器状态位
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while recording is refused with a toast. Otherwise an open dialog is closed first,
		// and only a back press with no dialog open finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!recorderingLock) {
					CommonTools.showShortToast(this,
							R.string.inrecordingclickthebuttonagaintoend);
					// 表示录音没有停止
					return false;
				}
				stopRecording();
				recorderDialog.dismiss();
				return false;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The icon and the label of each row toggle the same flag and swap its checkbox image.
		if (id == R.id.ivCsLeader || id == R.id.tvCsLeader) {
			if (isCopyL) {
				isCopyL = false;
				ivCsLeader.setImageResource(R.drawable.checkbox_nor);
			} else {
				isCopyL = true;
				ivCsLeader.setImageResource(R.drawable.checkbox_checked);
			}
		} else if (id == R.id.ivCsTeacher || id == R.id.tvCsTeacher) {
			if (isCopyT) {
				isCopyT = false;
				ivCsTeacher.setImageResource(R.drawable.checkbox_nor);
			} else {
				isCopyT = true;
				ivCsTeacher.setImageResource(R.drawable.checkbox_checked);
			}
		}

	}
	/**
	 * Plain form post, used when there are no attachments; in that case file is the empty string.
	 */
	public void sendCircleinfoToHttp (String sessionId, String ouId, String title, String content, String file, 
			String itemId, String taskId) {
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("ouid", ouId);
		params.add("title", title);
		params.add("content", content);
		params.add("file", file);
		params.add("itemid", itemId);
		params.add("taskid", taskId);
		// The response handler is bound to the main activity from AppManager. On success the
		// result is RESULT_OK and this screen finishes; on failure the server's message is shown.
		GenericResponseHandler handler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse response) {
							CommonTools.showShortToast(
									ToDoTaskMessageActivity.this,
									R.string.resendnotificationsuccess);
							setResult(RESULT_OK, new Intent());
							finish();
						}

						@Override
						public void onFailure(String errorCode,
								String errorMessage) {
							ToastUtil.showShortToast(
									ToDoTaskMessageActivity.this, errorMessage);
						}

				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.MESSAGESENDDETAIL, params,
				handler);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonTools.showShortToast(ToDoTaskMessageActivity.this,
						R.string.resendnotificationsuccess);
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (msg.what == 2) {
				CommonTools.showShortToast(ToDoTaskMessageActivity.this,
						R.string.failinsend);
			} else if (msg.what == 3) {
				CommonTools.showShortToast(ToDoTaskMessageActivity.this,
						R.string.uploadfailed);
			} else if (msg.what == 4) {
				CommonTools.showShortToast(ToDoTaskMessageActivity.this,
						R.string.failedtogetdata);
			}
		}
	};

	@Override
	protected void initEvents() {
	}
}
