/*
 * Builds and submits a video news item. The screen collects a title, plain text capped at 500
 * characters, HTML from a rich editor, at most one extra text or image row, and one video that is
 * either recorded (flag 1) or chosen from the gallery or a video list (flag 2). Results from the
 * recorder, the image and video pickers and the video list all come back through onActivityResult,
 * which sets videoPath, indexImg, flag and the video frame's visibility. The OK button reads that
 * state and hands the video and thumbnail paths to friendsRequest, whose upload receives the
 * shared handler. The handler acts on arg1 and what codes from uploads and worker threads; after a
 * save it offers publishing, which fabu does off the calling thread before posting its own result
 * code.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.components.NewsMultiPost;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FriendCirclePopWindows;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.VideoListUtil;
import com.valritia.productions.gardenworld.maas.utils.VideoPath;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import jp.wasabeef.richeditor.RichEditor;

public class NewsAddRecordActivity extends BaseActivity {
	public static List<VideoInfo> allVideoList;// 视频列表
	private EditText tvcontent;
	private TextView tvtitles;
	/**
	 * Random UUID made in friendsRequest before the upload starts; the publish button of the save
	 * dialog passes it to fabu as the item's id.
	 */
	private String xinwenid;
	private ImageView ivAdd;
	private FrameLayout fraVideo;
	private ImageView ivVideoBg;
	private FriendCirclePopWindows windows;
	private ClickRecordView clickRecordView;
	private Button btnOk;
	private String videoPath;// 视频路径
	private String indexImg;// 首页图
	private String imgStr;
	/**
	 * Deleting a video does not reset this value; the video frame's visibility is what decides
	 * whether submitting proceeds.
	 */
	private int flag = 0;// 0无视频、1录制的视频、2相册视频
	/**
	 * Character cap kept by the TextWatcher on tvcontent.
	 */
	private final int MAXSIZE = 500;
	private TextView tvContentSize;
	private Handler handler;
	private TextView tvTitle;
	ProgressDialog progressDialog;
	private File filerec;
	private RichEditor mEditor;
	private ListView listview;
	private AddAdapter addapter;
	List<AddAdapterEntity> list = new ArrayList<AddAdapterEntity>();
	private TextView tv_addcontent;
	/**
	 * Index of the adapter row waiting for a picked image; -1 means no row is waiting. With
	 * judgephotos it tells onActivityResult what a request code 1 result belongs to, because the
	 * recorder and both image pickers use that code.
	 */
	private int judgephoto = -1;
	/**
	 * -2 when idle; the editor's insert-image button sets -3 so the next request code 1 result is
	 * scaled and uploaded for the rich editor instead.
	 */
	private int judgephotos=-2;
	public NewsAddRecordActivity() {
		super(R.layout.activity_newsaddrecord);
	}

	/**
	 * findViewById has to run first, since initView uses the views it stores.
	 */
	@Override
	protected void initViews() {

		findViewById();
		initView();
	}

	private void findViewById() {
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
		ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvContentSize = (TextView) findViewById(R.id.tvContentSize);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvtitles = (TextView) findViewById(R.id.tvtitles);
		tv_addcontent=(TextView)findViewById(R.id.tv_addcontent);
	}

	private void initView() {
		
		listview = (ListView) findViewById(R.id.listview);			

		// The adapter is given this same list instance, so rows added by the dialog below are the
		// rows the adapter shows and removes.
		list = new ArrayList<AddAdapterEntity>();

		addapter = new AddAdapter(0, list);
		listview.setAdapter(addapter);
		tv_addcontent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ss = new String[] { "文字介绍", "图片介绍", };
				AlertDialog.Builder  builder = new AlertDialog.Builder (NewsAddRecordActivity.this);
				builder.setTitle("添加文字或图片说明");
				builder.setItems(ss,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only one extra row is allowed: with a row already present, either choice
						// just shows a toast. The entity's num picks the view type ("0" text, "1"
						// image) and its content starts as the marker "txt" or "img", which
						// getView treats as still empty.
						if(list.size()>=1)
						{
							CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.newsadd);
						}
						else
						{
							if(which==0)
								{
									list.add(new AddAdapterEntity("0", "txt"));
									addapter.notifyDataSetChanged();
								}
						else
								{
									list.add(new AddAdapterEntity("1", "img"));
									addapter.notifyDataSetChanged();
								}
						}															
					}
				});
				
				builder.show();
			}
		});
		
		mEditor = (RichEditor) findViewById(R.id.editor);
		mEditor.setEditorHeight(200);
		mEditor.setEditorFontSize(22);
		mEditor.setEditorFontColor(Color.BLACK);
		mEditor.setPadding(10, 10, 10, 10);
		mEditor.setPlaceholder("请输入内容");
		findViewById(R.id.action_undo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.undo();
			}
		});
		findViewById(R.id.action_redo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.redo();
			}
		});
		findViewById(R.id.action_bold).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setBold();

			}
		});
		findViewById(R.id.action_italic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setItalic();
			}
		});
		findViewById(R.id.action_subscript).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setSubscript();
			}
		});
		findViewById(R.id.action_superscript).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setSuperscript();
			}
		});
		findViewById(R.id.action_strikethrough).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setStrikeThrough();
			}
		});
		findViewById(R.id.action_underline).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setUnderline();

			}
		});
		findViewById(R.id.action_heading1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setHeading(1);
			}
		});
		findViewById(R.id.action_heading2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setHeading(2);
			}
		});
		findViewById(R.id.action_heading3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setHeading(3);
			}
		});
		findViewById(R.id.action_heading4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setHeading(4);
			}
		});
		findViewById(R.id.action_heading5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setHeading(5);
			}
		});
		findViewById(R.id.action_heading6).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setHeading(6);
			}
		});
		// Each anonymous listener keeps its own toggle, so taps alternate red and black text; the
		// background button below alternates yellow and transparent the same way.
		findViewById(R.id.action_txt_color).setOnClickListener(new OnClickListener() {
			private boolean isChanged;

			@Override
			public void onClick(View v) {
				mEditor.setTextColor(isChanged ? Color.BLACK : Color.RED);
				isChanged = !isChanged;
			}
		});
		findViewById(R.id.action_bg_color).setOnClickListener(new OnClickListener() {
			private boolean isChanged;

			@Override
			public void onClick(View v) {
				mEditor.setTextBackgroundColor(isChanged ? Color.TRANSPARENT : Color.YELLOW);
				isChanged = !isChanged;
			}
		});
		findViewById(R.id.action_indent).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setIndent();
			}
		});
		findViewById(R.id.action_outdent).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setOutdent();
			}
		});
		findViewById(R.id.action_align_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setAlignLeft();
			}
		});
		findViewById(R.id.action_align_center).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setAlignCenter();
			}
		});
		findViewById(R.id.action_align_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setAlignRight();
			}
		});
		findViewById(R.id.action_blockquote).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setBlockquote();
			}
		});
		findViewById(R.id.action_insert_bullets).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.setBullets();
			}
		});
		findViewById(R.id.action_insert_numbers).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mEditor.setNumbers();
			}
		});
		findViewById(R.id.action_insert_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the pending pick as an editor image; IMAGE equals 1, so onActivityResult
				// needs this marker to tell it from a recorded video or a row image.
				judgephotos=-3;
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, IMAGE);
				
			}
		});
		findViewById(R.id.action_insert_link).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder add = new AlertDialog.Builder(NewsAddRecordActivity.this);
				LayoutInflater factory = LayoutInflater.from(NewsAddRecordActivity.this);
				View view = factory.inflate(R.layout.dialog_customize, null);
				final EditText edit = (EditText) view.findViewById(R.id.edit_text);// 获得输入框对象
				final EditText edit2 = (EditText) view.findViewById(R.id.edit_text2);// 获得输入框对象
				edit.setHint("请输入链接地址");
				edit2.setHint("请输入文字");

				add.setTitle("请输入链接地址");
				add.setView(view);
				add.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The link is inserted only when both the address and the text are filled
						// in; otherwise the dialog closes with no change.
						if ((edit.getText().toString().isEmpty())||(edit2.getText().toString().isEmpty())) {
							
						} else {
							mEditor.insertLink(edit.getText().toString(), edit2.getText().toString());
						}
					}
				});
				add.show();
			}
		});
		findViewById(R.id.action_insert_checkbox).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.insertTodo();
			}
		});

		tvTitle.setText("视频新闻");

				
		// Dispatches on msg.what and msg.arg1. Only the arg1 4, arg1 -1 and what 3 checks form an
		// else chain, so the other ifs are tested for every message. The posts created in
		// friendsRequest and uploadimg receive this handler, and fabu sends to it from its thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// what 1 carries a list of VideoInfo; a non-empty list opens the video list screen
				// with request 1000, whose chosen path onActivityResult handles.
				if (msg.what == 1) {
					List<VideoInfo> lstVideos = (List<VideoInfo>) msg.obj;
					if (lstVideos != null && lstVideos.size() > 0) {
						Intent it = new Intent(NewsAddRecordActivity.this, FriendsCliceListViewActivity.class);
						startActivityForResult(it, 1000);
					} else {
						CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.mp4videonotfoundlocally);
					}
				}
				// arg1 4 is a completed save: the user may publish now, calling fabu with the id
				// made in friendsRequest, or cancel, which deletes the fixed sdcard file below and
				// closes the screen.
				if (msg.arg1 == 4) {
					progressDialog.dismiss();
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NewsAddRecordActivity.this);
					builder.setTitle("提醒");
					builder.setMessage("保存成功是否要立即发布?");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("gggggg", "vvvvvvvvv" + xinwenid);
							fabu(xinwenid);
						}
					});
					
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							File file = new File("/mnt/sdcard/5.mp4");
							if (file.isFile()) {
								file.delete();
							}
							file.exists();

							finish();

						}
					});
					builder.show();
				} else if (msg.arg1 == -1) {
					progressDialog.dismiss();
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.publishingnewsfailure);
				} else if (msg.what == 3) {
					// Reached only when arg1 is neither 4 nor -1; obj is a percentage for the 0 to
					// 100 progress bar, and 100 closes the dialog.
					int pos = (Integer) msg.obj;
					progressDialog.setProgress(pos);
					if (pos == 100) {
						progressDialog.dismiss();
					}
				}
				// arg1 8 comes from uploadimg's afterFinishUp; the editor image URL is the
				// download prefix followed by the server name that the upload's success callback
				// stored in imgStr.
				if (msg.arg1 == 8) {

					mEditor.insertImage(PssUrlConstants.DOWNLOAD_IMG + imgStr,
							"image");
					Log.e("RichActivity", "img " + PssUrlConstants.DOWNLOAD_IMG + imgStr);
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.shangchuanchengogn);
				}
				// arg1 9 is sent by fabu after the state update succeeds.
				if (msg.arg1 == 9) {
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.publishaboutsuccess);
					finish();
				}

				// 发布失败
				if (msg.arg1 == 10) {
					// arg1 10 is fabu's failure message; obj holds the exception text, but only a
					// fixed toast is shown.
					progressDialog.dismiss();
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.talkaboutfailure);

				}

			}
		};

		// Square add button sized to a quarter of the screen width less 40 px; on a 1080 px wide
		// screen that is (1080 - 40) / 4 = 260 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(mScreenWidth - 40) / 4, (mScreenWidth - 40) / 4);
		ivAdd.setLayoutParams(params);

		// The progress dialog is shown before validation, so every early return must dismiss it.
		// Submitting needs a network, a non-empty title and a visible video frame, which holds
		// only after a video was recorded or chosen and not deleted.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 progressDialog = new ProgressDialog(NewsAddRecordActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为水平进度条
				progressDialog.setTitle(getString(R.string.uploadpleasewaitamoment));
				progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
				progressDialog.setMax(100);
				progressDialog.setCancelable(false);
				progressDialog.show();

				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.networklinknotopen);
					progressDialog.dismiss();
					return;
				}
				if (tvtitles.getText().toString().length() <= 0) {
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.pleasefillinthenews);
					progressDialog.dismiss();
					return;
				}

				if (fraVideo.getVisibility() == View.GONE) {
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.getcontentItemstotal);
					progressDialog.dismiss();
					return;
				}

				// 1录制、2相册
				if (flag == 1) {
					// URL order is video first, then its thumbnail; for a recording the path comes
					// from BaseApplication and indexImg was set when the recorder returned,
					// possibly to the marker "0".
					ArrayList<String> urls = new ArrayList<String>();
					String newpath = BaseApplication.getNesAddRecordVideo();
					urls.add(newpath);
					urls.add(indexImg);

					friendsRequest(urls, tvcontent.getText().toString(), handler);
				} else if (flag == 2) {
					// 视频首页图处理
					indexImg = ImageTool.getVideoThumbnail(videoPath, NewsAddRecordActivity.this);
					// For a gallery or list video the thumbnail is made again here from videoPath
					// before building the same two-entry list.
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(videoPath);
					urls.add(indexImg);
					friendsRequest(urls, tvcontent.getText().toString(), handler);
				}
			}
		});
		// 限制内容字数
		tvcontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trims anything past 500 characters, e.g. a paste that makes 520 loses the last
				// 20, then puts the cursor at the end. setText runs this watcher again, but the
				// text is then exactly 500 long, so it stops there.
				if (s.length() > MAXSIZE) {
					s.delete(MAXSIZE, s.length());
					tvcontent.setText(s);
					tvcontent.setSelection(MAXSIZE);
					CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.morethanwordshavebeenintercepted);
				}
			}
		});
		// Deletes any record.mp4 left in the recording folder when the screen is built.
		filerec = new File(Constants.RECORDPATH + "/record.mp4");
		if (filerec.exists()) {
			filerec.delete();
		}
	}

	// 跳出录制视频和选择视频的窗口
	public void onAddRecord(View v) {
		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		windows = new FriendCirclePopWindows(this);
		windows.setOnClickListener(new FriendCirclePopWindows.FriendsCirclePopwindos() {
			@Override
			public void ClickbBtn_livevideo() {
				windows.dismiss();
				// 选择本地视频
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				startActivityForResult(intent, 10); 
			}
			@Override
			public void ClickBtn_video() {
				Intent it = new Intent(NewsAddRecordActivity.this, RecordVideoActivity.class);
				startActivityForResult(it, 1);
				windows.dismiss();
			}

			@Override
			public void ClickBtn_cancel() {

			}
		});
		windows.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
	}
	
	
	// 点击视频功能
	public void clickRecord(View v) {

		// The pop-up's buttons act on the current flag: for a recording, play opens PlayerActivity
		// on the recorded file and delete asks for confirmation before removing it; for a gallery
		// or list video, play uses videoPath and delete only clears videoPath without touching the
		// file. Either delete shows the add button and hides the video frame but leaves flag
		// unchanged, so the submit check on the frame blocks sending.
		clickRecordView = new ClickRecordView(this, new View.OnClickListener() {
			@Override
			public void onClick(View btnCamera) {
				int id = btnCamera.getId();
				if (id == R.id.btn_photo && flag == 1) {
					// 播放录制的视频
					Intent it = PlayerActivity.newIntent(NewsAddRecordActivity.this)
							.setData(Uri.parse(BaseApplication.getNesAddRecordVideo())).putExtra("extension", "mp4")
							.setAction("com.google.android.exoplayer.demo.action.VIEW");
					startActivity(it);

				} else if (id == R.id.btn_cameia && flag == 1) {
					MessageDialog.confirmDialog(NewsAddRecordActivity.this, getString(R.string.delete),
							getString(R.string.areyousureyouwanttodeletethisvideo), new OnClickListener() {
								@Override
								public void onClick(View v) {
									File file = new File(BaseApplication.getNesAddRecordVideo());
									if (file.exists()) {
										file.delete();
									}
									ivAdd.setVisibility(View.VISIBLE);
									fraVideo.setVisibility(View.GONE);
									MessageDialog.dialogDel.dismiss();
								}
							});
				} else if (id == R.id.btn_cancel && flag == 1) {
				}
				if (id == R.id.btn_photo && flag == 2) {
					// 播放系统相册视频
					Intent it = PlayerActivity.newIntent(NewsAddRecordActivity.this).setData(Uri.parse(videoPath))
							.putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW");
					startActivity(it);
				}
				// 删除相册视频
				else if (id == R.id.btn_cameia && flag == 2) {
					ivAdd.setVisibility(View.VISIBLE);
					fraVideo.setVisibility(View.GONE);
					videoPath = "";
				}
				// 关闭对话框
				else if (id == R.id.btn_cancel) {
					if (flag == 1) {
					}
				}

			}
		});
		clickRecordView.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Request code 1 is shared by the recorder and both image pickers, so a cancelled result puts
	 * both pick markers back to their idle values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode != RESULT_OK) {
			judgephoto = -1;
			judgephotos = -2;
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
		
			// Branch order: a pending row index with no editor insert means a row image; neither
			// pending means the recorder returned; judgephotos other than -2 means an editor
			// image. A row image's path is read from the MediaStore DATA column of the picked URI
			// and replaces the row's "img" marker.
			if (judgephoto != -1&&judgephotos==-2) {
				Uri selectImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);
				cursor.close();
				list.get(judgephoto).setContent(imagePath);
				addapter.notifyDataSetChanged();
				judgephoto = -1;
				} else if (judgephoto == -1&&judgephotos==-2 ) {
				// 视频首页图处理
				indexImg = ImageTool.getVideoThumbnail(BaseApplication.getNesAddRecordVideo(), NewsAddRecordActivity.this);
				// An empty thumbnail result is stored as "0" instead of a path, and that value is
				// still sent as the second URL on submit.
				if (!StringUtils.isEmpty(indexImg)) {
					imageLoader.displayImage("file://" + indexImg, ivVideoBg, options);
				} else {
					indexImg = "0";
				}
				ivAdd.setVisibility(View.GONE);
				fraVideo.setVisibility(View.VISIBLE);
				flag = 1;
			}else if(judgephotos!=-2){
				// Reset first so a later code 1 result is not taken for an editor image.
				judgephotos=-2;
				Uri uri = data.getData();
				
				ContentResolver cr = this.getContentResolver();
				Bitmap bitmap = null;
				try {
				bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
				} catch (FileNotFoundException e) {
				e.printStackTrace();
				}
				// A URI that cannot be opened or decoded ends here without uploading anything.
				if (bitmap == null) {
					return;
				}
				int width = bitmap.getWidth(); 
				int height = bitmap.getHeight(); 

				// 计算缩放比例 

				float sx = ((float) 200 / width); 
				// Scales each side to 200 px on its own, so the aspect ratio is not kept: an 800 x
				// 400 image gets sx 0.25 and sy 0.5 and becomes 200 x 200.
				float sy = ((float) 200 / height); 

				// 取得想要缩放的matrix参数 

				Matrix matrix = new Matrix(); 
				matrix.postScale(sx, sy); 

				// 得到新的图片 

				Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				// The scaled bitmap is saved into the media store, then its file path is read back
				// from the DATA column, and that path is what uploadimg receives.
				Uri imPath = Uri.parse(Images.Media.insertImage(getContentResolver(), newbm, null, null));
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(imPath, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				ArrayList<String> imgs=new ArrayList<String>();
				imgs.add(picturePath);
				uploadimg(imgs);
				cursor.close();
			}
		} else if (requestCode == 1000 && resultCode == RESULT_OK) {
			// Result from the video list screen: its "imagepath" extra is the video path used for
			// the thumbnail and later for the upload.
			videoPath = data.getExtras().getString("imagepath");
			Bitmap bitmap = VideoListUtil.getVideoThumbnail(videoPath);
			ivVideoBg.setImageBitmap(bitmap);
			ivAdd.setVisibility(View.GONE);
			fraVideo.setVisibility(View.VISIBLE);
			flag = 2;

		}// 相册视频处理
		else if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			// Only an .mp4 path shows the thumbnail, reveals the frame and sets flag 2; any other
			// type just gets a toast.
			videoPath = VideoPath.getPath(NewsAddRecordActivity.this, data.getData());
			// Compares the last four characters in any case, so a path ending in ".mp4" or ".MP4"
			// is accepted.
			String videoc = videoPath.substring(videoPath.length() - 4, videoPath.length());
			if (".mp4".equalsIgnoreCase(videoc)) {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);
				ivVideoBg.setImageBitmap(bitmap);
				ivAdd.setVisibility(View.GONE);
				fraVideo.setVisibility(View.VISIBLE);
				flag = 2;
			} else {
				CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.pleaseselectmp4formatvideo);
			}
		}

	}

	 private String imagePath;

	/**
	 * Holds the delete icon and text field of a text row, so recycled views skip the lookups.
	 */
	class ViewHolderOne {

		public ImageView imageView;
		public EditText textView;

	}

	/**
	 * Holds the picture (imageView1) and delete icon (imageView2) of an image row.
	 */
	class ViewHolderTwo {

		public ImageView imageView1;
		public ImageView imageView2;
	}

	/**
	 * Shows the extra rows, choosing the layout by each entity's num and binding delete and pick
	 * actions that change the shared list.
	 */
	public class AddAdapter extends BaseAdapter {
		/**
		 * Returns 2, matching the two values getItemViewType gives, so the ListView recycles text
		 * and image rows separately.
		 */
		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT - 1;
		}

		private final int TYPE_COUNT = 3;
		private final int TYPE_ONE = 0;
		private final int TYPE_TWO = 1;
		private final int TYPE_THREE = 2;

		private int judge;

		private int currentType;

		@Override
		public int getCount() {
			return lists.size();
		}

		private List<AddAdapterEntity> lists;

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * "0" maps to the text layout; any other num, such as "1", to the image layout.
		 */
		@Override
		public int getItemViewType(int position) {

			if ("0".equals(lists.get(position).getNum())) {
				return 0;
			}
			return 1;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		LayoutInflater inflater = LayoutInflater.from(NewsAddRecordActivity.this);

		public AddAdapter(int judge, List<AddAdapterEntity> lists) {
			super();

			this.judge = judge;
			this.lists = lists;
		}

		/**
		 * Listeners are set on every bind, not only when inflating, so a recycled row always acts
		 * on its current position. A text row shows its hint while content is still "txt"; an
		 * image row shows the add placeholder while content is "img", otherwise Glide loads the
		 * stored path.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			currentType = getItemViewType(position);
			ViewHolderOne holderOne = null;
			ViewHolderTwo holderTwo = null;

			if (currentType == TYPE_ONE) {

				if (convertView == null) {

					holderOne = new ViewHolderOne();

					convertView = inflater.inflate(R.layout.item_newsaddinfoone, null);
					holderOne.imageView = (ImageView) convertView.findViewById(R.id.iv);
					holderOne.textView = (EditText) convertView.findViewById(R.id.text);

					convertView.setTag(holderOne);
				} else {
					holderOne = (ViewHolderOne) convertView.getTag();

				}
				holderOne.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lists.remove(position);
						addapter.notifyDataSetChanged();

					}
				});
				// list and lists are the same object here, since initView creates the adapter with
				// it.
				if ("txt".equals(list.get(position).getContent())) {
					holderOne.textView.setHint("请输入附加说明");
				} else {
					holderOne.textView.setText(lists.get(position).getContent());

				}

			} else if (currentType == TYPE_TWO) {
				if (convertView == null) {

					holderTwo = new ViewHolderTwo();

					convertView = inflater.inflate(R.layout.item_newsaddinfotwo, null);
					holderTwo.imageView1 = (ImageView) convertView.findViewById(R.id.ivv);

					holderTwo.imageView2 = (ImageView) convertView.findViewById(R.id.iv);

					convertView.setTag(holderTwo);
				} else {

					holderTwo = (ViewHolderTwo) convertView.getTag();

				}
				holderTwo.imageView2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						lists.remove(position);
						addapter.notifyDataSetChanged();

					}

				});
				holderTwo.imageView1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remembers which row asked for a picture; onActivityResult writes the
						// chosen path into that row and sets this back to -1.
						judgephoto = position;
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											
						startActivityForResult(intent, IMAGE);
					}
				});
				if ("img".equals(list.get(position).getContent())) {
					Glide.with(NewsAddRecordActivity.this)
				     .load(R.drawable.addimg_new)
				     .centerCrop()
				     .placeholder(R.color.gainsboro)
				     .crossFade()
				     .into(holderTwo.imageView1);

				}

				else {
					Glide.with(NewsAddRecordActivity.this)
				     .load(lists.get(position).getContent())
				     .centerCrop()
				     .placeholder(R.color.gainsboro)
				     .crossFade()
				     .into(holderTwo.imageView1);
				}

			}

			return convertView;
		}
	}

	/**
	 * Uploads the given paths and reports through the handler: arg1 6 with the stored name on
	 * success, 7 on failure, and 8 from afterFinishUp, the code the handler turns into an editor
	 * image.
	 */
	public void uploadimg(ArrayList<String> urls) {
		AbstractHttpMultipartPost post = new AbstractHttpMultipartPost(urls, CommonEnumConstants.FileBaseUrlEnum.GROUPUP, handler) {

			@Override
			public void onPostExecuteSuccess(String result) {
				// arg1 6上传成功
				Message msg = new Message();
				msg.arg1 = 6;
				String imgstr = "";
				// The result is read as a JSON array and only its last element is kept, e.g.
				// ["a.jpg","b.jpg"] gives "b.jpg"; an empty result leaves an empty string. It is
				// also stored in imgStr because the arg1 8 branch reads the field, not this
				// message.
				if (!StringUtils.isEmpty(result)) {
					JSONArray array = JSON.parseArray(result);
					for (Object o : array) {
						imgstr = (String) o;
					}
				}

				msg.obj = imgstr;
				imgStr = imgstr;

				handler.sendMessage(msg);
			}

			@Override
			public void onPostExecutefiled() {
				Message msg = new Message();
				msg.arg1 = 7;
				handler.sendMessage(msg);
			}

			@Override
			public void afterFinishUp(String result) {
				Message msg = new Message();
				msg.arg1 = 8;
				handler.sendMessage(msg);
			}
		};

		post.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View view) {
		finish();
	}



	/**
	 * 上传新闻视频及内容
	 */
	public void friendsRequest(ArrayList<String> urls, String strcontent, Handler handler) {

		// Builds the form fields for NewsMultiPost: content and name from the text fields, the
		// user id, a fresh UUID as xinwenid, and the editor HTML, or the literal "html" when the
		// editor returns null. Any exception while building or starting the post shows a retry
		// toast and closes the progress dialog.
		try {

			HashMap<String, Object> keyValues = new HashMap<String, Object>();

			keyValues.put("content", tvcontent.getText().toString());
			keyValues.put("name", tvtitles.getText().toString());
			keyValues.put("userid", baseApplication.getUserId_2());
			xinwenid = UUID.randomUUID().toString();
			keyValues.put("xinwenid", xinwenid);
			if (mEditor.getHtml() == null) {
				keyValues.put("html", "html");
			} else {
				keyValues.put("html", mEditor.getHtml());
			}

			NewsMultiPost post = new NewsMultiPost(urls, keyValues, handler, "sb");
			post.executeOnExecutor(Executors.newCachedThreadPool());
		} catch (Exception e) {
			CommonTools.showShortToast(NewsAddRecordActivity.this, R.string.pleasetryagain);
			progressDialog.dismiss();
		}
	}

	/**
	 * Publishes a saved item on a new thread by saving state "1" for the given id to NewsTitle as
	 * a modification; the outcome goes back through the handler as arg1 9 on success or 10 with
	 * the exception message.
	 */
	public void fabu(final String id) {
		new Thread() {
			public void run() {
				super.run();
				BindItem li = new BindItem();
				li.put("id", id);
				li.put("state", "1");
				li.setStatus(StatusType.Modify);
				try {
					Webservice.SaveData("NewsTitle", "1", li);

					Message fabu = new Message();
					fabu.arg1 = 9;
					NewsAddRecordActivity.this.handler.sendMessage(fabu);
				} catch (Exception e) {

					e.printStackTrace();
					// 发生异常
					Message errormag = new Message();
					errormag.arg1 = 10;
					errormag.obj = e.getMessage();
					NewsAddRecordActivity.this.handler.sendMessage(errormag);
				}
			}
		}.start();
	}
	
	/**
	 * One extra row: num selects the layout ("0" text, "1" image) and content holds either the
	 * "txt" or "img" marker or the picked image path.
	 */
	private class AddAdapterEntity{
		private String num;
		private String content;
		public AddAdapterEntity(String num, String content) {
			super();
			this.num = num;
			this.content = content;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}

	/**
	 * Request code for image picks; it equals the recorder's request code 1, which is why
	 * onActivityResult routes those results by judgephoto and judgephotos.
	 */
	private final static int IMAGE = 1;
}
