/*
 * Shows one homework item's details passed in through intent extras: text, an optional voice clip,
 * and one or more images. It also lists each child's submission status, fetched from the server.
 * initActivity reads the extras before initViews uses them to fill the layout, and initEvents
 * builds the submission list and sends the request whose callback fills it. Voice playback shares
 * mediaPlayer, animationThread and counting across startAudio, stopAudio, animationWidget and
 * killAndIntentActivity. The background thread ticks counting while a UI-thread handler swaps the
 * speaker icon. Leaving the screen by the back button, onBackBtn or destruction releases the
 * player and stops the animation thread.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.HomeWorkJobListEntity;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.okhttp3.exception.OkHttpException;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataListener;
import com.valritia.productions.gardenworld.maas.okhttp3.request.RequestCenter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.recycleviewmanager.FullyLinearLayoutManager;
import com.valritia.productions.gardenworld.maaslib.R;
import com.example.wangjingyun.commonrecycleviewsdk.adapter.CommonRecycleViewAdapter;
import com.example.wangjingyun.commonrecycleviewsdk.decoration.LinnerItemDecoration;
import com.example.wangjingyun.commonrecycleviewsdk.viewholder.CommonViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkDetailActivity extends BaseActivity {

	private String homeword_id;
	private String subject;
	private String content;
	private String imageUrl;
	private String voiceUrl;
	private String empname;
	private String time;
	private TextView tvTitle; // 中心标题
	private TextView empnameView;// 发布人
	private TextView homeworkView;// 作业主题
	private TextView timeView;// 发布时间
	private TextView contentView;// 作业内容
	private ImageView imageView;// 作业图片

	/**
	 * Grid used when imageUrl holds several comma-separated paths; imageView is used when it holds
	 * one.
	 */
	private UnSlideGridView gvMuchimg;

	/**
	 * voiceBitmap is the idle speaker icon, and voiceBitmap1 and voiceBitmap2 are the animation
	 * frames shown during playback.
	 */
	private Bitmap voiceBitmap;
	private Bitmap voiceBitmap1;
	private Bitmap voiceBitmap2;
	private ImageView imgAudio;
	private LinearLayout layAudio;

	private MediaPlayer mediaPlayer;// 播放器
	/**
	 * Shared between AnimationThread, which reads and increments it, and the animation handler,
	 * which resets it to 1. Both sides lock on the activity instance.
	 */
	private int counting = 0;
	private AnimationThread animationThread = null;

	private RecyclerView recycleview;
	private CommonRecycleViewAdapter<HomeWorkJobListEntity> adapter;
	private List<HomeWorkJobListEntity> datas = new ArrayList<>();

	public HomeWorkDetailActivity() {
		super(R.layout.activity_homework_detail);
	}

	/**
	 * Every field filled here is a String extra. An absent extra stays null, which the
	 * StringUtils.isEmpty checks in initViews treat as no voice or no image.
	 */
	@Override
	protected void initActivity() {
		super.initActivity();
		Intent intent = getIntent();
		this.subject = intent.getStringExtra("subject");
		this.time = intent.getStringExtra("datetime");
		this.content = intent.getStringExtra("content");
		this.imageUrl = intent.getStringExtra("image");
		this.empname = intent.getStringExtra("empname");
		this.voiceUrl = intent.getStringExtra("voice");
		this.homeword_id = intent.getStringExtra("homeword_id");

	}

	@Override
	protected void initViews() {

		voiceBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice2);
		imgAudio = (ImageView) findViewById(R.id.imgAudio);
		layAudio = (LinearLayout) findViewById(R.id.layAudio);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		empnameView = (TextView) findViewById(R.id.homework_sender);
		homeworkView = (TextView) findViewById(R.id.homework_title);
		timeView = (TextView) findViewById(R.id.homework_publishTime);
		contentView = (TextView) findViewById(R.id.homework_content);

		imageView = (ImageView) findViewById(R.id.homework_imgs);

		gvMuchimg = (UnSlideGridView) findViewById(R.id.gvMuchimg);
		recycleview = (RecyclerView) findViewById(R.id.recycleview);

		tvTitle.setText("作业详细");
		tvTitle.getPaint().setFakeBoldText(true);

		homeworkView.setText(subject);
		timeView.setText(time);
		contentView.setText(content);
		empnameView.setText("发布人:" + empname);

		// The audio row appears only when a voice path exists. Tapping it while playing shows a
		// toast instead of restarting; otherwise it streams the file from the download base URL,
		// not from local storage.
		if (!StringUtils.isEmpty(voiceUrl)) {
			layAudio.setVisibility(View.VISIBLE);
			layAudio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						CommonTools.showShortToast(HomeWorkDetailActivity.this,
								R.string.recordingplayback);
					} else {

						startAudio(HomeWorkDetailActivity.this,
								PssUrlConstants.DOWNLOAD_IMG + voiceUrl,
								imgAudio, false);
					}
				}
			});
		} else {

			layAudio.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(imageUrl)) {
			// Java's split drops trailing empty strings. So "a.jpg" and "a.jpg," both give one
			// path and use the single image view, while "a.jpg,b.jpg" gives two and uses the grid.
			if (imageUrl.split(",").length == 1){
				
				// Skips the memory cache but keeps the disk cache, and honours EXIF orientation,
				// for the single full image.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
				
				imageView.setVisibility(View.VISIBLE);
				
				 ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG + imageUrl, imageView, options, new ImageLoadingListener()
                 {

                     @Override
                     public void onLoadingStarted(String imageUri, View view)
                     {
                     }

                     @Override
                     public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                     {
                     }

                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                     {                        
                         // Sets the bitmap on the view explicitly once loading completes.
                         imageView.setImageBitmap(loadedImage);
                     }
                     @Override
                     public void onLoadingCancelled(String imageUri, View view)
                     {
                     }
                 });
			}
			else{

				gvMuchimg.setAdapter(new BaseAdapter() {
					
					class Holder {
						ImageView imgContentItem;
					}
					
					public int getCount() {
						// The count is recomputed from imageUrl on every call, so it always
						// matches the number of comma-separated paths.
						return imageUrl.split(",").length;
					}
					
					public Object getItem(int arg0) {
						return null;
					}
					
					public long getItemId(int arg0) {
						return 0;
					}
					
					public View getView(final int position, View convertView, ViewGroup arg2) {
						final Holder holder;
						if (convertView == null) {
							convertView = LayoutInflater.from(HomeWorkDetailActivity.this).inflate(R.layout.friendcircle_cotent_much_img, arg2, false);
							holder = new Holder();
							holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
							// Each cell is sized to a third of the screen width wide and a quarter
							// of it high, using the screen width supplied by the base class.
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mScreenWidth / 3, mScreenWidth / 4);
							holder.imgContentItem.setLayoutParams(params);
							// The click listener is attached only when a cell is first inflated.
							// It captures that cell's position and passes it as the starting
							// index, along with the full URL list, to ShowImageViewOne.
							holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(HomeWorkDetailActivity.this, ShowImageViewOne.class);
									intent.putExtra("index", position);
									Bundle bundle = new Bundle();
									ArrayList<String> lsUrl = new ArrayList<String>();
									try {
										for (int i = 0; i < imageUrl.split(",").length; i++) {
											lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + imageUrl.split(",")[i]);
										}
										bundle.putStringArrayList("lsUrl", lsUrl);
										intent.putExtras(bundle);
										startActivity(intent);
									} catch (IndexOutOfBoundsException | NullPointerException e) {
										// An index or null failure while building the list shows a
										// refresh toast instead of opening the viewer.
										CommonTools.showShortToast(HomeWorkDetailActivity.this,
												R.string.imageloadingerror001pleaserefresh);
									}
									
								}
							});
							convertView.setTag(holder);
						} else {
							holder = (Holder) convertView.getTag();
						}
						
						// Any exception while starting an image load is swallowed, leaving that
						// cell without an image.
						try {
							imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + imageUrl.split(",")[position], holder.imgContentItem,options,new ImageLoadingListener() {
                                
                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                                                        
                                }
                                
                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                                                        
                                }
                                
                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    holder.imgContentItem.setImageBitmap(arg2);
                                    
                                }
                                
                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {
                                                                        
                                }
                            });
                        } catch (Exception e1) {
                            
                        }
						return convertView;
					}
				});
			}
		}

	}

	@Override
	protected void initEvents() {

		// The adapter starts over the empty datas list, and rows appear only after the job-list
		// request succeeds and calls initDatas.
		adapter = new CommonRecycleViewAdapter<HomeWorkJobListEntity>(
				HomeWorkDetailActivity.this, datas,
				R.layout.item_homeworkdetail_layout) {

			@Override
			public void convert(CommonViewHolder holder, int viewtype,
					final HomeWorkJobListEntity homeWorkJobListEntity) {
				// Avatars load through Glide with the circle transform below, and fall back to the
				// same placeholder drawable while loading or on error.
				Glide.with(HomeWorkDetailActivity.this)
						.load(PssUrlConstants.DOWNLOAD_IMG
								+ homeWorkJobListEntity.getHeadimg())
						.transform(
								new GlideCircleTransform(
										HomeWorkDetailActivity.this))
						.placeholder(R.drawable.name).error(R.drawable.name)
						.into((ImageView) holder.getView(R.id.image));

				holder.setText(R.id.name, "" + homeWorkJobListEntity.getChildname());
				holder.setText(R.id.time, "" + homeWorkJobListEntity.getTime());
				// An isreply value of "0" marks the homework as not handed in, and that row gets
				// no click handler. Any other value, including null, shows the view label in black
				// and opens the submission detail by its id.
				if ("0".equals(homeWorkJobListEntity.getIsreply())) {
					holder.setText(R.id.state, "未交");
				} else {
					holder.setText(R.id.state, "查看");
					((TextView) holder.getView(R.id.state))
							.setTextColor(Color.BLACK);
					((RelativeLayout) holder.getView(R.id.reld))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											HomeWorkDetailActivity.this,
											HomeWorkJobListDetailActivity.class);
									intent.putExtra("stringId",
											homeWorkJobListEntity.getId());
									startActivity(intent);
								}
							});
				}

			}
		};
		recycleview.setAdapter(adapter);

		// FullyLinearLayoutManager is paired with the RecyclerView here.
		recycleview.setLayoutManager(new FullyLinearLayoutManager(this));
		recycleview.addItemDecoration(new LinnerItemDecoration(getResources()
				.getDrawable(R.drawable.line_shape)));

		DisposeDataListener customlistener = new DisposeDataListener() {

			@Override
			public void onSuccess(Object responseObj) {
				// The success payload is cast to a String and parsed with fastjson into a list of
				// entities that replaces the adapter's data.
				List<HomeWorkJobListEntity> parseArray = JSONArray.parseArray(
						(String) responseObj, HomeWorkJobListEntity.class);
				adapter.initDatas(parseArray);
			}

			@Override
			public void onFailure(Object reasonObj) {
				// The failure payload is cast to OkHttpException, and its message is only logged;
				// the list stays empty.
				OkHttpException httpException = (OkHttpException) reasonObj;
				Log.d("", httpException.getEmsg());
				Log.d("", httpException.getEmsg());
			}
		};

		// The request sends the application session and organisation ids with this homework's id,
		// which initActivity read from the intent.
		RequestCenter.viewJobList(customlistener,
				BaseApplication.getSessionId(), BaseApplication.getOuId(),
				homeword_id);

	}

	public void onBackBtn(View v) {
		killAndIntentActivity();
	}

	@Override
	protected void onDestroy() {
		// Passing null releases the player and stops the animation thread without touching any
		// icon, since the view is being torn down.
		stopAudio(null);
		super.onDestroy();
	}

	/**
	 * 点击返回按钮触发的事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// killAndIntentActivity finishes the activity, and the key event still goes to the
			// superclass, whose return value is used.
			killAndIntentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void startAudio(final Context context, String audioPath,
			final ImageView imgAudio, boolean isSdcard) {

		// Any earlier playback and animation are stopped first, so only one player and one
		// animation thread exist at a time. The animation starts before preparation, so the icon
		// moves while audio buffers.
		stopAudio(imgAudio);
		animationWidget(imgAudio);
		mediaPlayer = new MediaPlayer();
		try {
			if (isSdcard) {
				mediaPlayer.setDataSource(audioPath);
				mediaPlayer.prepareAsync();
			} else {
				// Streaming needs a network. Without one, a toast is shown and the just-started
				// animation and new player are torn down again.
				if (NetworkUtils.isNetworkAvailable(context)) {
					mediaPlayer.setDataSource(context,
							Uri.parse(audioPath));

					mediaPlayer.prepareAsync();
				} else {
					CommonTools.showShortToast(context,
							R.string.networkconnectionnotopen);
					// 无网络时停止已启动的动画并释放播放器
					stopAudio(imgAudio);
					return;
				}
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback begins only after asynchronous preparation finishes.
					mediaPlayer.start();
				}

			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// On completion, the player is released and the icon returns to its idle
					// frame.
					stopAudio(imgAudio);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					stopAudio(imgAudio);
					// Returning false makes MediaPlayer also call the completion listener. That
					// calls stopAudio again, and its null checks then skip the already released
					// player and thread.
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			this.stopAudio(imgAudio);
		} catch (SecurityException e) {
			this.stopAudio(imgAudio);
		} catch (IllegalStateException e) {
			this.stopAudio(imgAudio);
		} catch (IOException e) {
			this.stopAudio(imgAudio);
		}
	}

	/**
	 * Releases the player and ends the animation loop.
	 */
	public void stopAudio(ImageView imgView) {
		if (mediaPlayer != null) {
			// reset before release puts the player back to idle first. Nulling the field is what
			// the isPlaying check in the audio click listener relies on.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			animationThread.setRunning(false);
			// Only the flag is cleared. The thread exits at its next loop check, so at most one
			// more frame message may still arrive.
			animationThread = null;
		}
		if (imgView != null) {
			imgView.setImageBitmap(voiceBitmap);
		}
	}

	public void animationWidget(final ImageView imgView) {
		// Resetting to 1 restarts the cycle at the first frame. The handler shows frame 1, then
		// frame 2, then the idle icon on 3, and after 3 it resets counting to 1, so the sequence
		// 1, 2, 3 repeats every 1.5 seconds.
		counting = 1;
		// Created on the calling thread's looper, so when startAudio runs from the click listener,
		// the frame changes happen on the UI thread.
		Handler animHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					imgView.setImageBitmap(voiceBitmap1);
					break;
				case 2:
					imgView.setImageBitmap(voiceBitmap2);
					break;
				case 3:
					imgView.setImageBitmap(voiceBitmap);
					break;
				}
				if (msg.arg1 == 3) {
					synchronized (HomeWorkDetailActivity.this) {
						counting = 1;
					}
				}
			}
		};
		animationThread = new AnimationThread(animHandler);
		animationThread.start();
	}

	/**
	 * Unlike stopAudio, this calls stop before reset and keeps the animation thread reference
	 * after clearing its flag. It then reports RESULT_OK with no data and finishes.
	 */
	public void killAndIntentActivity() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			animationThread.setRunning(false);
		}
		setResult(RESULT_OK, null);
		finish();
	}

	class AnimationThread extends Thread {

		/**
		 * Volatile so that setRunning calls from the UI thread are seen by this loop without
		 * locking.
		 */
		private volatile boolean running = true;
		private Handler handler;

		public AnimationThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			while (running) {
				Message msg = new Message();
				// Reading and incrementing under the activity lock keeps the pair atomic with
				// respect to the handler's reset to 1.
				synchronized (HomeWorkDetailActivity.this) {
					msg.arg1 = counting;
					counting++;
				}
				handler.sendMessage(msg);
				{
					try {
						// One tick is sent every 500 milliseconds. An interrupt only logs its
						// message, and the loop carries on until running is cleared.
						sleep(500);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			}
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

	}
	private class GlideCircleTransform extends BitmapTransformation {
		 
        public GlideCircleTransform(Context context) {
            super(context);
        }
 
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Each avatar bitmap is turned into a circle by ImageTool. The pool and target size
            // are not used.
            return ImageTool.transformCircle(toTransform);
        }
 
        @Override
        public String getId() {
            // Glide 3 uses this id as part of the cache key, so every instance of this transform
            // shares one key.
            return getClass().getName();
        }
    }
}
