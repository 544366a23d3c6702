/*
 * Backs a list of circle posts with a header row followed by one row per post, binding each row's
 * author, text, images, likes, comments, audio, video and share controls. getView fills rows
 * through the ViewItemHolder cache and attaches a ListViewButtonOnClickListener that dispatches on
 * the clicked view's id. Likes, comments and deletions change the in-memory list first, then post
 * to the server through requestComment and requestDelCircleinfo. Deletion results go back to the
 * activity's Handler. Voice playback is coordinated by startAudio and stopAudio, which share the
 * MediaPlayer, the static play lock and the icon-animation thread, so only one clip plays at a
 * time.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleAboutmeActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.IReleaseFriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.VideoDownLoadUtil;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：朋友圈新闻适配器
 *
 */
public class IReleaseFriendCircleListViewAdapter extends BaseAdapter
{
	/**
	 * True while nothing is playing. It is static, so every instance of this adapter shares one
	 * lock. startAudio sets it false and stopAudio sets it back to true.
	 */
	private static boolean audioPlayingLock = true;
	/**
	 * Data index of the post whose audio was last toggled. The audio click handler compares it
	 * with the clicked index, so a second click on the same post stops playback instead of
	 * restarting it.
	 */
	private int oldPosition = -1;
	/**
	 * The single active player. It is null when idle, and stopAudio releases it and clears it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Only the value "1" makes the header row show its new-item badge. Opening the about-me screen
	 * sets it back to "0".
	 */
	private String redmincounts;
	/**
	 * Thread that flips the voice icon frames. stopAudio ends it by clearing its running flag.
	 */
	private AnimationThread animationThread = null;
	/**
	 * Icon of the clip that is playing now, kept so that stopAudio can reset it even when a
	 * different row's icon is passed in.
	 */
	private ImageView playingImgView;

	private Context context;

	private int layoutResId;

	/**
	 * Holds the posts only. The header row is not stored here, so data index = list position - 1.
	 */
	private List<FriendCircleEntity> listViewData;

	private IReleaseFriendCircleActivity activity;

	private String sessionId;

	private String userNickname;
	/**
	 * 头像地址
	 */
	private String localHead;
	/**
	 * Screen width read once from the activity. It is the base for every image size in this
	 * adapter, for example a single image is width/2 square.
	 */
	private int width;

	private String accid;
	/**
	 * The activity's handler. It receives the outcome messages of the delete request.
	 */
	private Handler mHandler;

	/**
	 * The session id, nickname, head image, account id and screen width are read once here and
	 * kept for the adapter's lifetime. Later rows and requests use these stored values.
	 */
	public IReleaseFriendCircleListViewAdapter(Context context, int listitemResourceId, IReleaseFriendCircleActivity activity,
											   BaseApplication baseApplication, Handler mHandler)
	{
		this.mHandler = mHandler;
		this.context = context;
		this.layoutResId = listitemResourceId;
		this.listViewData = new ArrayList<FriendCircleEntity>();

		this.activity = activity;

		this.sessionId = BaseApplication.getSessionId();
		this.userNickname = baseApplication.getUserNickName();
		this.localHead = baseApplication.getUserHeadImg();

		this.width = activity.getmScreenWidth();
		this.accid = baseApplication.getAccountId();

	}

	/**
	 * Adds one for the header row, so 3 posts give 4 rows. An empty list gives 0, which means the
	 * header is not shown either.
	 */
	public int getCount()
	{
		if (listViewData == null || listViewData.size() == 0)
		{
			return 0;
		}
		else
		{
			return listViewData.size() + 1;
		}
	}

	/**
	 * Takes a list position and shifts it by one to skip the header. Position 0 would therefore
	 * ask for index -1.
	 */
	public Object getItem(int position)
	{
		return listViewData.get(position-1);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void addModel(FriendCircleEntity friendCircleEntity)
	{
		this.listViewData.add(friendCircleEntity);
	}


	/**
	 * isTop puts the post at index 0, which is shown directly under the header.
	 */
	public void addModel(FriendCircleEntity friendCircleEntity, boolean isTop)
	{
		if (isTop)
		{
			this.listViewData.add(0, friendCircleEntity);
		}
		else
		{
			this.listViewData.add(friendCircleEntity);
		}
	}

	/**
	 * Takes a data index, not a list position, and returns null for any index outside 0..size-1
	 * instead of throwing.
	 */
	public FriendCircleEntity getModel(int position)
	{
		if (position >= 0 && position <= listViewData.size() - 1)
		{
			return listViewData.get(position);
		}
		return null;
	}

	public List<FriendCircleEntity> getListViewData()
	{
		return listViewData;
	}

	/**
	 * Stores the given list itself. The caller's later changes to that list show up here on the
	 * next refresh.
	 */
	public void setListViewData(List<FriendCircleEntity> listViewData)
	{
		this.listViewData = listViewData;
	}

	public void clear()
	{
		this.listViewData.clear();
	}

	/**
	 * Row 0 is the header and returns early. Every other row binds post position-1. Because rows
	 * are recycled, each branch below sets both the visible and the hidden state of its views, so
	 * a reused row does not keep the look of the post it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewItemHolder holder;
		View view;

		// The row is inflated with no parent, and its children are looked up once and cached in
		// the holder stored as the view's tag.
		if (convertView == null)
		{
			view = LayoutInflater.from(this.context).inflate(layoutResId, null);
			holder = new ViewItemHolder();
			holder.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);// 删除按鈕
			holder.gvMuchimg = (UnSlideGridView) view.findViewById(R.id.gvMuchimg);// 动态图片集合
			holder.imgSingle = (ImageView) view.findViewById(R.id.imgSingle);// 动态一张图片
			holder.imgHead = (ImageView) view.findViewById(R.id.imgHead);// 动态头像
			holder.img_link = (ImageView) view.findViewById(R.id.img_link);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);// 用户名
			holder.tvChildname = (TextView) view.findViewById(R.id.tvChildname);// 用户孩子
			holder.tvDate = (TextView) view.findViewById(R.id.tvDate);// 时间
			holder.tvContent = (TextView) view.findViewById(R.id.tvContent);// 内容
			holder.ivAgree = (ImageView) view.findViewById(R.id.ivAgree);// 赞按钮
			holder.layAgree = (LinearLayout) view.findViewById(R.id.layAgree);// 赞
			holder.layComment = (LinearLayout) view.findViewById(R.id.layComment);// 评论
			holder.ivAgreeShow = (ImageView) view.findViewById(R.id.ivAgreeShow);// 被赞图标
			holder.tvAgreeShow = (TextView) view.findViewById(R.id.tvAgreeShow);// 被赞人名字
			holder.lsComments = (UnSlideListView) view.findViewById(R.id.lsComments);// 评论列表
			holder.layLine = (LinearLayout) view.findViewById(R.id.layLine);// 赞的人与评论的线
			holder.layAudio = (LinearLayout) view.findViewById(R.id.layAudio);// 语音
			holder.layShare = (LinearLayout) view.findViewById(R.id.layShare);// 分享
			holder.fraVideo = (FrameLayout) view.findViewById(R.id.fraVideo);// 视频
			holder.ivVideoBg = (ImageView) view.findViewById(R.id.ivVideoBg);// 视频背景
			holder.flFirst = (FrameLayout) view.findViewById(R.id.flFirst);
			holder.layOther = (LinearLayout) view.findViewById(R.id.layOther);
			holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
			holder.ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
			holder.tvAboutme = (TextView) view.findViewById(R.id.tvAboutme);
			holder.ivNew = (ImageView) view.findViewById(R.id.ivNew);
			holder.tvAboutme.setVisibility(View.GONE);// 默认关闭评论我的
			holder.ivHead.setVisibility(View.GONE);
			holder.laydownload = (LinearLayout) view.findViewById(R.id.laydownload);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewItemHolder) convertView.getTag();
			view = convertView;
		}

		// Header row: shows the user's own head and the background, and hides the post body.
		if (position == 0)
		{
			holder.flFirst.setVisibility(View.VISIBLE);
			holder.layOther.setVisibility(View.GONE);
			if ("1".equals(redmincounts))
			{
				holder.ivNew.setVisibility(View.VISIBLE);

			}
			else
			{
				holder.ivNew.setVisibility(View.GONE);
			}
			// Always asks for background "1", so the header uses the first drawable of getAppbgId.
			int id = getAppbgId("1");
			if (id != -1)
			{
				holder.ivBackground.setBackgroundResource(id);
			}
			holder.ivHead.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(activity, PersonalInfoActivity.class);
					activity.startActivity(intent);
				}
			});
			Glide.with(activity).load(PssUrlConstants.DOWNLOAD_IMG + this.localHead).centerCrop().transform(new GlideCircleTransform(activity))
					.placeholder(R.drawable.defult_head).crossFade().into(holder.ivHead);
			// Opening the about-me screen resets the badge flag and hides the badge at once,
			// without waiting for a refresh.
			holder.tvAboutme.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(activity, FriendCircleAboutmeActivity.class);
					activity.startActivity(intent);
					setRedmincounts("0");
					holder.ivNew.setVisibility(View.GONE);

				}
			});
			return view;
		}
		// From here on the row shows a post, and every listener gets the data index position-1.
		final FriendCircleEntity friendCircleEntity = this.listViewData.get(position-1);
		holder.flFirst.setVisibility(View.GONE);
		holder.layOther.setVisibility(View.VISIBLE);
		// 删除按钮是否现实
		if (friendCircleEntity.isMyself())
		{
			holder.imgDelete.setVisibility(View.VISIBLE);
			// Delete is offered only on the user's own posts.
			holder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position-1, view));
		}
		else
		{
			holder.imgDelete.setVisibility(View.GONE);
		}
		// 判断是否可分享
		boolean boo = false;
		// A post can be shared when it has text or images. A video can also turn this on further
		// down.
		if (!StringUtils.isEmpty(friendCircleEntity.getContent()))
		{
			boo = true;
		}
		else
		{
			// The null check is on getImageUrls_ but the size is read from getImageUrls.
			if (friendCircleEntity.getImageUrls_() != null && friendCircleEntity.getImageUrls().size() != 0)
			{
				boo = true;
			}
		}
		// The audio control is shown only when the post has at least one audio entry.
		if (friendCircleEntity.getAudios() != null && friendCircleEntity.getAudios().size() > 0)
		{
			holder.layAudio.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.layAudio.setVisibility(View.GONE);
		}
		// 加载头像
		Glide.with(activity).load(PssUrlConstants.DOWNLOAD_IMG + friendCircleEntity.getHeadUrl()).centerCrop().transform(new GlideCircleTransform(activity))
				.placeholder(R.drawable.defult_head).crossFade().into(holder.imgHead);

		// 图片集合处理
		try
		{
			// Both image views start hidden, so a recycled row that showed images hides them when
			// the new post has none.
			holder.imgSingle.setVisibility(View.GONE);
			holder.gvMuchimg.setVisibility(View.GONE);

			if (friendCircleEntity.getImageUrls_() != null)
			{
				// 一张
				if (friendCircleEntity.getImageUrls_().size() == 1)
				{

					holder.imgSingle.setVisibility(View.VISIBLE);
					holder.gvMuchimg.setVisibility(View.GONE);

					// A single image gets a square box of width/2 with a 5-pixel margin on each
					// side.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, width / 2);
					params.leftMargin=5;
					params.rightMargin=5;
					params.topMargin=5;
					params.bottomMargin=5;
					holder.imgSingle.setLayoutParams(params);

					// The transform rescales the bitmap to a box that depends on whether the image
					// is portrait, landscape or square.
					Glide.with(activity).load(friendCircleEntity.getImageUrls_().get(0)).centerCrop().transform(new OneBitmapSizeTransform(activity))
							.placeholder(R.color.gainsboro).crossFade().into(holder.imgSingle);
				}
				// 2张或多张
				if (friendCircleEntity.getImageUrls_().size() >= 2)
				{
					holder.imgSingle.setVisibility(View.GONE);
					holder.gvMuchimg.setVisibility(View.VISIBLE);

					// A fresh grid adapter is made for each bind. It captures this row's post, so
					// its cells and clicks always refer to that post.
					holder.gvMuchimg.setAdapter(new BaseAdapter()
					{
						@Override
						public View getView(final int position, View convertView, ViewGroup parent)
						{
							Holder hl;

							if (convertView == null)
							{
								convertView = LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
								hl = new Holder();
								hl.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
								hl.tvMore = (TextView) convertView.findViewById(R.id.tvMore);

								// Each cell is width/3 by width/4. The "+N" overlay uses the same
								// size so that it covers the image exactly.
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 3, width / 4);
								hl.imgContentItem.setLayoutParams(params);
								hl.tvMore.setLayoutParams(params);
								// The click listener is attached once, when the cell is inflated,
								// so the cell's current index is read from the view tag rather
								// than captured.
								hl.imgContentItem.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// The index written by the bind step below. Reading it
										// here keeps clicks right after the cell has been
										// recycled.
										int position = (Integer) v.getTag(R.id.imageView1);
										// With more than 9 images, the ninth cell (index 8) acts
										// as "more" and opens the full post, unless the post is
										// new and not yet saved. Then a refresh toast is shown
										// instead.
										if (friendCircleEntity.getImageUrls().size() > 9 && position == 8)
										{
											if (friendCircleEntity.isNewInfoAndNotSave())
											{
												CommonTools.showShortToast(context, R.string.pleasepulldownandthenrefresh);
											}
											else
											{
												Intent intent = new Intent(context, FriendCircleItemActivity.class);
												intent.putExtra("friendCircleEntity", friendCircleEntity);
												activity.startActivity(intent);
											}
										}
										else
										{

											// Any other cell opens the image viewer at the clicked
											// index with the post's URL list under "lsUrl". A
											// missing or short list is caught and shown as a
											// load-error toast.
											Intent intent = new Intent(context, ShowImageViewOne.class);
											intent.putExtra("index", position);
											intent.putExtra("flag", "1");
											Bundle bundle = new Bundle();
											List<String> lsHolder = new ArrayList<String>();
											try
											{
												if (friendCircleEntity.isNewInfoAndNotSave())
												{
													for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++)
													{
														lsHolder.add(friendCircleEntity.getImageUrls().get(i));
													}
													bundle.putStringArrayList("lsUrl", (ArrayList<String>) lsHolder);
												}
												else
												{
													for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++)
													{
														lsHolder.add(friendCircleEntity.getImageUrls().get(i));
													}
													bundle.putStringArrayList("lsUrl", (ArrayList<String>) lsHolder);
												}
												intent.putExtras(bundle);
												context.startActivity(intent);
											}
											catch (IndexOutOfBoundsException e)
											{
												CommonTools.showShortToast(context, R.string.imageloadingerror001pleaserefresh);
											}
											catch (NullPointerException e)
											{
												CommonTools.showShortToast(context, R.string.imageloadingerror001pleaserefresh);
											}
										}

									}
								});

								convertView.setTag(hl);
							}
							else
							{
								hl = (Holder) convertView.getTag();
							}
							// Rewritten on every bind, so a reused cell always carries its current
							// index for the click handler.
							hl.imgContentItem.setTag(R.id.imageView1, position);
							try
							{
								Glide.with(activity).load(friendCircleEntity.getImageUrls_().get(position)).centerCrop().placeholder(R.color.gainsboro)
										.crossFade().into(hl.imgContentItem);
								// 超过九张 预留窗口 显示 +数量
								if (friendCircleEntity.getImageUrls_().size() > 9 && position == 8)
								{
									hl.tvMore.setVisibility(View.VISIBLE);
									// Counts the images that do not fit. For example, 12 images
									// give "+3" on the ninth cell.
									hl.tvMore.setText("+" + (friendCircleEntity.getImageUrls().size() - 9));
								}
								else
								{
									hl.tvMore.setVisibility(View.GONE);
								}
							}
							catch (Exception e)
							{

							}
							return convertView;
						}

						@Override
						public long getItemId(int arg0)
						{
							return 0;
						}

						@Override
						public Object getItem(int arg0)
						{
							return null;
						}

						@Override
						public int getCount()
						{
							// Capped at 9 cells. A post with 15 images still shows 9 cells, with
							// the overflow counted on the last one.
							if (friendCircleEntity.getImageUrls_() == null)
							{
								return 0;
							}
							if (friendCircleEntity.getImageUrls_().size() > 9)
							{
								return 9;
							}
							return friendCircleEntity.getImageUrls_().size();
						}

						class Holder
						{
							ImageView imgContentItem;
							TextView tvMore;
						}
					});
				}
			}
		}
		catch (Exception e)
		{

		}

		holder.tvName.setText(friendCircleEntity.getName());
		if (!StringUtils.isEmpty(friendCircleEntity.getChildname()))
		{
			holder.tvChildname.setVisibility(View.VISIBLE);
			// Appends the child's name and the localized parents suffix in parentheses after the
			// author's name.
			holder.tvChildname.setText("(" + friendCircleEntity.getChildname() + StringUtils.getText(context, R.string.parents) + ")");
		}
		else
		{
			holder.tvChildname.setVisibility(View.GONE);
		}
		// The post date is shown in the CHINA_TIME format of DateFormatUtil.
		holder.tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
		holder.tvContent.setText(friendCircleEntity.getContent());

		// 外链
		holder.img_link.setVisibility(View.GONE);
		// The link styling and the click on the text are reset first, so a recycled row drops the
		// link of the post it showed before.
		holder.img_link.setBackgroundColor(context.getResources().getColor(R.color.white));
		holder.tvContent.setBackgroundColor(context.getResources().getColor(R.color.white));
		holder.tvContent.setOnClickListener(null);
		if (!StringUtils.isEmpty(friendCircleEntity.getHtmlUrl()))
		{
			holder.img_link.setVisibility(View.VISIBLE);
			holder.img_link.setBackgroundColor(context.getResources().getColor(R.color.bgcolor));
			holder.tvContent.setBackgroundColor(context.getResources().getColor(R.color.bgcolor));
			holder.img_link.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri uri = Uri.parse(friendCircleEntity.getHtmlUrl().replace("`", ":"));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});

			holder.tvContent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri uri = Uri.parse(friendCircleEntity.getHtmlUrl().replace("`", ":"));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
		}

		// 点赞相关
		if (friendCircleEntity.isAgree())
		{
			// An already liked post shows the filled icon and gets no like listener, so it cannot
			// be liked twice from this row.
			holder.ivAgree.setImageResource(R.drawable.fc_praise);
			holder.layAgree.setOnClickListener(null);
		}
		else
		{
			holder.layAgree.setOnClickListener(new ListViewButtonOnClickListener(position-1, view));
			holder.ivAgree.setImageResource(R.drawable.fc_unpraise);
		}
		holder.layAgree.setFocusable(false);

		if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0)
		{

			holder.ivAgreeShow.setVisibility(View.VISIBLE);
			holder.tvAgreeShow.setVisibility(View.VISIBLE);

			// List.toString gives "[x, y]". Removing the brackets and swapping each comma gives
			// "x、 y". The space after each comma stays.
			String str = friendCircleEntity.getAgreeShow().toString().replace("[", "");
			str = str.replace("]", "");
			str = str.replaceAll(",", "、");
			holder.tvAgreeShow.setText(str);
		}
		else
		{
			holder.ivAgreeShow.setVisibility(View.GONE);
			holder.tvAgreeShow.setVisibility(View.GONE);
		}

		// 评论相关
		if (friendCircleEntity.getListComment() != null && friendCircleEntity.getListComment().size() > 0)
		{
			holder.lsComments.setVisibility(View.VISIBLE);
			// The divider between likers and comments is shown only when both are present.
			if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0)
			{
				holder.layLine.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.layLine.setVisibility(View.GONE);
			}
			// A new comment adapter is built on each bind from the post's current comment list.
			// After a local notifyDataSetChanged, newly appended comments therefore appear.
			UnlsFriendCircleCommentAdapter adapter = new UnlsFriendCircleCommentAdapter(context, activity, friendCircleEntity.getListComment(), friendCircleEntity,
					userNickname, sessionId, accid);
			holder.lsComments.setAdapter(adapter);
		}
		else
		{
			holder.layLine.setVisibility(View.GONE);
			holder.lsComments.setVisibility(View.GONE);
		}

		// Comment, single image and audio all use the shared listener, which tells them apart by
		// view id.
		holder.layComment.setOnClickListener(new ListViewButtonOnClickListener(position-1, view));
		holder.layComment.setFocusable(false);

		// 单张图事件
		holder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position-1, view));
		// 语音
		holder.layAudio.setOnClickListener(new ListViewButtonOnClickListener(position-1, view));


		// 视频
		holder.laydownload.setVisibility(View.GONE);
		// The download button is hidden by default and shown only when a video has a cover. The
		// listener is set on every bind anyway, so it always downloads this row's video URL.
		holder.laydownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				VideoDownLoadUtil videoDownLoadUtil = new VideoDownLoadUtil(context, friendCircleEntity.getVideoUrl());
				videoDownLoadUtil.startDownLoad();
			}
		});
		// A video URL makes the post shareable even when it has no text or images.
		if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl()))
		{
			holder.fraVideo.setVisibility(View.VISIBLE);
			// With no cover (empty or "0"), the cover is cleared and the download button stays
			// hidden.
			if (StringUtils.isEmpty(friendCircleEntity.getIndexVideo()) || friendCircleEntity.getIndexVideo().equals("0"))
			{
				Glide.clear(holder.ivVideoBg);
				holder.ivVideoBg.setImageDrawable(null);
			}
			else
			{
				Glide.with(activity).load(friendCircleEntity.getIndexVideo()).centerCrop().placeholder(R.color.gainsboro).crossFade().into(holder.ivVideoBg);
				holder.laydownload.setVisibility(View.VISIBLE);
			}
			holder.fraVideo.setOnClickListener(new ListViewButtonOnClickListener(position-1, view));
			boo = true;
		}
		else
		{
			holder.fraVideo.setVisibility(View.GONE);

		}

		// When sharing is not possible, the old listener is removed, so a recycled row cannot
		// share a different post.
		if (boo)
		{
			// 分享
			holder.layShare.setOnClickListener(new ListViewButtonOnClickListener(position-1, view));
		}
		else
		{
			holder.layShare.setOnClickListener(null);
		}

		return view;
	}

	/**
	 * One listener type serves every button in a row and the input bar in the activity. The id of
	 * the clicked view picks the action.
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener
	{
		private int position;
		private View currentView;
		private FriendCircleEntity friendCircleEntity;
		private LinearLayout layLine;

		public ListViewButtonOnClickListener(int position, View view)
		{
			this.position = position;
			this.currentView = view;
			// The post is looked up when the listener is created, not on click. If the list
			// changes later, the listener keeps acting on this same object.
			this.friendCircleEntity = listViewData.get(position);
			this.layLine = (LinearLayout) view.findViewById(R.id.layLine);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(final View v)
		{
			// Like: needs a network connection and a saved post. The local state and the views are
			// updated first, then the like is posted as a comment.
			if (v.getId() == R.id.layAgree)
			{
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()))
				{
					CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
					return;
				}
				ImageView ivAgree = (ImageView) currentView.findViewById(R.id.ivAgree);
				if (friendCircleEntity.isNewInfoAndNotSave())
				{
					CommonTools.showShortToast(context, R.string.pleasepulldownandthenrefresh);
				}
				else
				{
					// Starts an empty list when the post has no likers, so the nickname can be
					// appended.
					List<String> listShow = friendCircleEntity.getAgreeShow();
					if (listShow == null || listShow.size() <= 0)
					{
						listShow = new ArrayList<String>();
					}
					if (friendCircleEntity.isAgree())
					{
						CommonTools.showShortToast(context, R.string.pointpraise);
					}
					else
					{
						friendCircleEntity.setAgree(true);
						listShow.add(userNickname);
						ivAgree.setImageResource(R.drawable.fc_praise);
						friendCircleEntity.setAgreeShow(listShow);

						TextView tvAgreeShow = (TextView) currentView.findViewById(R.id.tvAgreeShow);
						ImageView ivAgreeShow = (ImageView) currentView.findViewById(R.id.ivAgreeShow);
						try
						{
							ivAgreeShow.setVisibility(View.VISIBLE);
							tvAgreeShow.setVisibility(View.VISIBLE);
							if (friendCircleEntity.getComments() != null && friendCircleEntity.getComments().size() > 0)
							{
								layLine.setVisibility(View.VISIBLE);
							}
							// Same bracket and comma rewrite as in getView, so the liker text
							// looks the same before and after a refresh.
							String str = friendCircleEntity.getAgreeShow().toString().replace("[", "");
							str = str.replace("]", "");
							str = str.replaceAll(",", "、");
							tvAgreeShow.setText(str);
							String receiverName = friendCircleEntity.getName();
							if (!StringUtils.isEmpty(friendCircleEntity.getChildname()))
							{
								receiverName = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname()
										+ StringUtils.getText(context, R.string.parents) + ")";
							}
							// The like is sent to the comment endpoint with fixed content and the
							// author's name as receiver. With a child name it becomes name(child +
							// parents suffix).
							requestComment("点赞", friendCircleEntity.getExchangeId(), receiverName, friendCircleEntity.getSender());


							ivAgree.setOnClickListener(null);
						}
						catch (NullPointerException e)
						{
							CommonTools.showShortToast(context, R.string.pleasetryagain);
							layLine.setVisibility(View.GONE);
							if (friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() > 0)
							{
								ivAgreeShow.setVisibility(View.GONE);
								tvAgreeShow.setVisibility(View.GONE);
							}
						}

					}
				}

			}
			else if (v.getId() == R.id.layComment)
			{
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()))
				{
					CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
					return;
				}
				if (friendCircleEntity.isNewInfoAndNotSave())
				{
					CommonTools.showShortToast(context, R.string.pleasepulldownandthenrefresh);
				}
				else
				{
					// Opens the input bar in the activity, addressed to the post's author with an
					// "@name" hint, and moves focus to the text field.
					InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

					String toname = friendCircleEntity.getName();
					activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
					((EditText)activity.findViewById(R.id.etComment)).setHint("@" + toname);
					activity.findViewById(R.id.etComment).setFocusable(true);
					activity.findViewById(R.id.etComment).setFocusableInTouchMode(true);
					activity.findViewById(R.id.etComment).requestFocus();
					activity.findViewById(R.id.etComment).findFocus();
					// The activity's single send and cancel buttons are rebound to this post each
					// time, so they always act on the post whose comment button was pressed last.
					activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
					activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));

					// Hides the divider only when the liker list exists and is empty. A null liker
					// list leaves it visible.
					if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() <= 0)
					{
						layLine.setVisibility(View.GONE);
					}
					else
					{
						layLine.setVisibility(View.VISIBLE);
					}
				}

			}
			else if (v.getId() == R.id.btnCancle)
			{
				((EditText)activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.layInput).setVisibility(View.GONE);
				((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v
						.getWindowToken(), 0);

			}
			else if (v.getId() == R.id.btnSendComment)
			{
				// Send: rejects text that is blank after trimming. Otherwise it appends a local
				// comment, refreshes the list, closes the input and then posts the comment.
				List<FriendCircleCommentEntity> data = friendCircleEntity.getListComment();
				String content = ((EditText)activity.findViewById(R.id.etComment)).getEditableText().toString();
				if (StringUtils.isEmpty(content.trim()))
				{
					CommonTools.showShortToast(context, R.string.pleaseinputcontent);
					return;
				}
				if (data == null || data.size() <= 0)
				{
					data = new ArrayList<FriendCircleCommentEntity>();
				}

				FriendCircleCommentEntity model = new FriendCircleCommentEntity();
				model.setContext(content);
				model.setExchangeid(friendCircleEntity.getExchangeId());
				model.setSender(accid);
				model.setSendertype(1);
				model.setSendername(userNickname);
				model.setReceiver(friendCircleEntity.getSender());
				model.setType("1");
				// The receiver name stays empty unless the author has a child name. Then it is
				// name(child + parents suffix).
				String receiverName = "";
				if (!StringUtils.isEmpty(friendCircleEntity.getChildname()))
				{
					receiverName = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + StringUtils.getText(context, R.string.parents)
							+ ")";
				}
				model.setReceivername(receiverName);
				// The comment is added to the post in memory before the server answers, so it
				// shows at once.
				data.add(model);
				friendCircleEntity.setListComment(data);

				// The refresh rebuilds the rows, and the comment adapters then pick up the new
				// entry.
				notifyDataSetChanged();
				((EditText)activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.layInput).setVisibility(View.GONE);
				((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

				// The comment text is sent with the post id and the receiver taken from the local
				// model.
				requestComment(content, friendCircleEntity.getExchangeId(), model.getReceivername(), model.getReceiver());
			}
			else if (v.getId() == R.id.imgSingle)
			{

				// Opens the image viewer at index 0 with the post's URLs under "lsUrl". A missing
				// list is caught and shown as a load-error toast.
				Intent intent = new Intent(context, ShowImageViewOne.class);
				intent.putExtra("index", 0);

				Bundle bundle = new Bundle();
				List<String> lsHolder = new ArrayList<String>();
				try
				{
					if (friendCircleEntity.isNewInfoAndNotSave())
					{

						for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++)
						{
							lsHolder.add(friendCircleEntity.getImageUrls().get(i));
						}
						bundle.putStringArrayList("lsUrl", (ArrayList<String>) lsHolder);
					}
					else
					{
						for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++)
						{
							lsHolder.add(friendCircleEntity.getImageUrls().get(i));
						}
						bundle.putStringArrayList("lsUrl", (ArrayList<String>) lsHolder);
					}

					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				catch (IndexOutOfBoundsException e)
				{
					CommonTools.showShortToast(context, R.string.imageloadingerror001pleaserefresh);
				}
				catch (NullPointerException e)
				{
					CommonTools.showShortToast(context, R.string.imageloadingerror001pleaserefresh);
				}
			}
			else if (v.getId() == R.id.imgMore)
			{
				// Opens the viewer at index 3. An unsaved post passes the local file paths from
				// the "path" key of each draft image under "lsPath". A saved post passes its URLs
				// under "lsUrl".
				Intent intent = new Intent(context, ShowImageViewOne.class);
				intent.putExtra("index", 3);
				Bundle bundle = new Bundle();
				List<String> lsHolder = new ArrayList<String>();
				try
				{
					// 未保存的新动态使用本地图片路径
					if (friendCircleEntity.isNewInfoAndNotSave())
					{
						for (int i = 0; i < friendCircleEntity.getDraImgs().size(); i++)
						{
                            HashMap<String, Object> objectHashMap = friendCircleEntity.getDraImgs().get(i);
                            lsHolder.add((String) objectHashMap.get("path"));
                        }
						bundle.putStringArrayList("lsPath", (ArrayList<String>) lsHolder);
					}
					else
					{
						for (int i = 0; i < friendCircleEntity.getImageUrls_().size(); i++)
						{
							lsHolder.add(friendCircleEntity.getImageUrls_().get(i));
						}
						bundle.putStringArrayList("lsUrl", (ArrayList<String>) lsHolder);
					}
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				catch (IndexOutOfBoundsException e)
				{
					CommonTools.showShortToast(context, R.string.imageloadingerror001pleaserefresh);
				}
				catch (NullPointerException e)
				{
					CommonTools.showShortToast(context, R.string.imageloadingerror001pleaserefresh);
				}
			}
			else if (v.getId() == R.id.imgDelete)
			{
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()))
				{
					CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
					return;
				}
				// Deletion waits for confirmation. Only the dialog's confirm callback removes the
				// post.
				MessageDialog.confirmDialog(activity, StringUtils.getText(context, R.string.deleteconfirmation),
						StringUtils.getText(context, R.string.doyouwanttodeletethis), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Finds the post again by identity, because its index may have
								// moved since this listener was built. A post that is already gone
								// is skipped, with no request.
								int index = listViewData.indexOf(friendCircleEntity);
								if (index >= 0)
								{
									deleteItem(index);
									requestDelCircleinfo(friendCircleEntity.getExchangeId());
								}
								if (MessageDialog.dialogDel.isShowing())
								{
									MessageDialog.dialogDel.dismiss();
								}

							}
						});

			}
			else if (v.getId() == R.id.layAudio)
			{
				// The icon inside this row that the animation flips while the clip plays.
				ImageView imgAudio = (ImageView) currentView.findViewById(R.id.imgAudio);
				// Nothing is playing, so playback starts with the first audio entry's "audioPath".
				if (audioPlayingLock)
				{
					startAudio(context, friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
					oldPosition = position;
				}
				else
				{
					// Something is playing, so it stops first. It restarts only when a different
					// post was clicked, so clicking the same post twice toggles it off.
					stopAudio(imgAudio);
					// 当前项与暂停的一样，暂停；不一样，开启
					if (oldPosition == position)
					{
					}
					else
					{
						startAudio(context, friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
					}
					oldPosition = position;
				}
			}
			else if (v.getId() == R.id.layShare)
			{
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()))
				{
					CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
					return;
				}
				if (friendCircleEntity.isNewInfoAndNotSave())
				{
					CommonTools.showShortToast(context, R.string.pleasepulldownandthenrefresh);
				}
				else
				{
					// The SDK is initialized before each share. The notification uses the app
					// name.
					ShareSDK.initSDK(activity);
					OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.push_24, activity.getString(R.string.app_name));

					// title标题
					oks.setTitle(BaseApplication.getNkName() + StringUtils.getText(context, R.string.sharedclasscircle));

					// 分享链接
					oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id="
							+ friendCircleEntity.getExchangeId());

					// The link and the title link are the same URL: the configured share base, the
					// query path, and the post id.
					oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id="
							+ friendCircleEntity.getExchangeId());

					// text是分享文本
					oks.setText(StringUtils.isEmpty(friendCircleEntity.getContent()) ? "www.sample-circle.example" : friendCircleEntity.getContent());

					// Uses the post's first image. A post with no images falls back to the default
					// share image resource.
					if (friendCircleEntity.getImageUrls_() == null || friendCircleEntity.getImageUrls_().size() == 0)
					{
						oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
					}
					else
					{
						oks.setImageUrl(friendCircleEntity.getImageUrls_().get(0));
					}
					// 启动分享GUI
					oks.show(activity);
				}

			}
			else if (v.getId() == R.id.fraVideo)
			{
				// Starts the player activity with the video URI and an "mp4" extension hint.
				Intent intent = PlayerActivity.newIntent(activity).setData(Uri.parse(friendCircleEntity.getVideoUrl())).putExtra("extension", "mp4")
						.setAction("com.google.android.exoplayer.demo.action.VIEW");
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Row view cache. getView fills it once per inflated row and stores it as the row's tag.
	 */
	class ViewItemHolder
	{
		LinearLayout layOther;
		ImageView ivHead;
		ImageView ivBackground;
		TextView tvAboutme;
		FrameLayout flFirst;
		ImageView ivNew;
		ImageView imgSingle;
		ImageView imgMore;
		ImageView imgHead;
		ImageView img_link;
		TextView tvName;
		TextView tvChildname;
		TextView tvDate;
		TextView tvContent;
		TextView tvAgreeShow;
		UnSlideListView lsComments;

		// 赞布局
		ImageView ivAgree;
		LinearLayout layAgree;
		// 评论布局
		LinearLayout layComment;
		// 赞列表
		ImageView ivAgreeShow;

		ImageView imgDelete;
		UnSlideGridView gvMuchimg;
		GridView imgGridView;

		TextView tvAgree;
		TextView tvComment;
		TextView tvShare;

		LinearLayout layLine;

		ImageView mainImg;

		LinearLayout layAudio;

		LinearLayout layShare;

		FrameLayout fraVideo;
		ImageView ivVideoBg;
		LinearLayout laydownload;
	}

	/**
	 * Posts a comment or a like for a post. Success is ignored, because the local list was already
	 * updated. On failure the server's error tip is shown as a long toast.
	 */
	public void requestComment(String content, String exchangeId, String toName, String toNumber)
	{
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("content", content);
		params.add("exchangeId", exchangeId);
		params.add("receivername", toName);
		params.add("receiver", toNumber);
		// Both parent id and gc id are sent empty, so each comment goes to the post itself.
		params.add("parentId", "");
		params.add("gc_id", "");
		GenericResponseHandler httpResponseHandler = new GenericResponseHandler(this.activity, new LoadDatahandler()
		{
			@Override
			public void onSuccess(PssGenericResponse detailResponse)
			{
			}

			@Override
			public void onFailure(String error, String currenterrTip)
			{
				CommonTools.showLongToast(activity, currenterrTip);
			}
		}, false);

		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, params, httpResponseHandler);
	}


	/**
	 * Posts a deletion and reports the result to the activity's handler as a message with obj
	 * "delete". arg1 is 4 on success and 0 on failure.
	 */
	public void requestDelCircleinfo(String exchangeId)
	{

		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("exchangeId", exchangeId);

		GenericResponseHandler httpResponseHandler = new GenericResponseHandler(this.activity, new LoadDatahandler()
		{
			@Override
			public void onSuccess(PssGenericResponse detailResponse)
			{
				int i = -1;
				try
				{
					// The response is expected to hold an Integer. Any cast failure or missing
					// value is treated as -1, which means failure.
					i = (Integer) detailResponse.getConcreteDataObject();
				}
				catch (Exception e)
				{
					Log.e("FriendCircleListViewAdapter", e.getMessage());
					i = -1;
				}
				Message message = new Message();
				// The server's answer of -1 and a response that cannot be read both send arg1 0.
				// Any other integer sends arg1 4.
				if (i == -1)
				{
					message.arg1 = 0;
					message.obj = "delete";
					mHandler.sendMessage(message);
				}
				else
				{
					message.arg1 = 4;
					message.obj = "delete";
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(String error, String currenterrTip)
			{
				Message message = new Message();
				message.arg1 = 0;
				message.obj = "delete";
				mHandler.sendMessage(message);
			}
		}, false);

		HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO, params, httpResponseHandler);
	}

	/**
	 * Takes a data index, not a list position, and refreshes the list right away.
	 */
	public void deleteItem(int index)
	{
		this.listViewData.remove(index);
		notifyDataSetChanged();
	}


	/**
	 * Marks audio as busy, starts the icon animation, then prepares the player asynchronously. A
	 * local clip (isTemp) plays from its path without a network check. A remote one needs a
	 * connection. Every failure goes through stopAudio, which resets the lock and the icons.
	 */
	public void startAudio(Context cxt, String path, final ImageView imgView, boolean isTemp)
	{
		// The lock is taken before any failure can happen, and each exit path below releases it
		// through stopAudio.
		audioPlayingLock = false;
		playingImgView = imgView;
		animationWidget(imgView);

		mediaPlayer = new MediaPlayer();

		try
		{
			// An unsaved post's audio is a local file path, which is passed straight to the
			// player.
			if (isTemp)
			{
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
			}
			else
			{
				// Without a network, playback is abandoned at once and the animation just started
				// is stopped.
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()))
				{
					CommonTools.showShortToast(cxt, R.string.networkconnectionnotopen);
					stopAudio(imgView);
					return;
				}
				Uri uri = Uri.parse(path);
				mediaPlayer.setDataSource(cxt, uri);
				mediaPlayer.prepareAsync();
			}
			// Playback starts only once preparation finishes, because prepareAsync returns before
			// the media is ready.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer player)
				{
					mediaPlayer.start();
				}
			});

			// Both normal completion and a player error return to the idle state through
			// stopAudio.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer arg0)
				{
					stopAudio(imgView);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2)
				{
					stopAudio(imgView);
					return false;
				}
			});
		}
		catch (IllegalArgumentException e)
		{
			stopAudio(imgView);
		}
		catch (SecurityException e)
		{
			stopAudio(imgView);
		}
		catch (IllegalStateException e)
		{
			stopAudio(imgView);
		}
		catch (IOException e)
		{
			stopAudio(imgView);
		}

	}


	/**
	 * Releases the player, stops the animation, releases the lock, and puts the static voice icon
	 * back on both the given view and the view that was playing. This works even when the two
	 * differ.
	 */
	public void stopAudio(ImageView imgView)
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (animationThread != null)
		{
			animationThread.setRunning(false);
			animationThread = null;
		}

		// Released unconditionally, so a later click can start playback again.
		audioPlayingLock = true;

		// Both views are reset, because a stop triggered from another row passes that row's icon,
		// not the one that was animating.
		if (imgView != null)
		{
			imgView.setImageBitmap(activity.getVoiceBitmap());
		}
		if (playingImgView != null)
		{
			playingImgView.setImageBitmap(activity.getVoiceBitmap());
			playingImgView = null;
		}

	}


	/**
	 * Starts a thread that sends frame numbers to a Handler bound to the calling thread's looper.
	 * The icon frames are therefore set on that thread, not on the worker thread.
	 */
	public void animationWidget(final ImageView imgView)
	{
		counting = 1;
		// This local handler hides the activity handler field of the same name. It only draws
		// voice frames.
		Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.arg1)
				{
					case 1:
						imgView.setImageBitmap(activity.getVoiceBitmap1());
						break;
					case 2:
						imgView.setImageBitmap(activity.getVoiceBitmap2());
						break;
					case 3:
						imgView.setImageBitmap(activity.getVoiceBitmap());
						break;
				}
				// Frame 3 is the resting icon, and the counter starts over from 1 after it.
				if (msg.arg1 == 3)
				{
					counting = 1;
				}
			}
		};
		this.animationThread = new AnimationThread(mHandler);
		this.animationThread.start();
	}

	/**
	 * Current frame number 1..3. It is volatile because the worker thread writes it and the
	 * handler resets it on the UI thread.
	 */
	private volatile int counting;

	/**
	 * Sends the next frame number every 500 ms until setRunning(false) is called.
	 */
	class AnimationThread extends Thread
	{
		private volatile boolean running = true;
		private Handler mHandler;

		public AnimationThread(Handler mHandler)
		{
			this.mHandler = mHandler;
		}

		@Override
		public void run()
		{
			// setRunning(false) is the only way the loop ends.
			while (running)
			{
				Message message = new Message();
				message.arg1 = counting;
				mHandler.sendMessage(message);
				// counting wraps back to 1 after 3, so every value sent has a matching case in
				// the handler.
				counting = counting >= 3 ? 1 : counting + 1;
				try
				{
					// 500 ms per frame, so one cycle of 3 frames takes 1.5 seconds. An interrupt
					// is logged and the loop goes on.
					sleep(500);
				}
				catch (InterruptedException e)
				{
					Log.e("MessageDialog", e.getMessage());
				}
			}
		}

		public void setRunning(boolean running)
		{
			this.running = running;
		}
	}


	/**
	 * Maps "1" to "5" to the matching gx background drawable. Any other string gives -1, and the
	 * caller then leaves the background unset.
	 */
	public int getAppbgId(String str)
	{
		int groupBgId = -1;
		if (str.equals("1"))
		{
			groupBgId = R.drawable.gx_001;
		}
		if (str.equals("2"))
		{
			groupBgId = R.drawable.gx_002;
		}
		if (str.equals("3"))
		{
			groupBgId = R.drawable.gx_003;
		}
		if (str.equals("4"))
		{
			groupBgId = R.drawable.gx_004;
		}
		if(str.equals("5")){
			groupBgId = R.drawable.gx_005;
		}
		return groupBgId;
	}


	public String getRedmincounts()
	{
		return redmincounts;
	}

	/**
	 * Set to "1" to show the header badge on the next bind. Any other value hides it.
	 */
	public void setRedmincounts(String str)
	{
		this.redmincounts = str;
	}

	/**
	 * @ClassName: GlideCircleTransform
	 * @Description:(圆形Bitmap转换)
	 */
	public class GlideCircleTransform extends BitmapTransformation
	{
		public GlideCircleTransform(Context context)
		{
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
		{
			// Delegates to ImageTool to crop the bitmap to a circle. The output size that was
			// asked for is not used.
			return ImageTool.transformCircle(toTransform);
		}

		@Override
		public String getId()
		{
			// The class name serves as Glide's cache key for this transformation, so every
			// instance shares cached results.
			return getClass().getName();
		}
	}

	/**
	 * @ClassName: OneBitmapSizeTransform
	 * @Description:(一张图片自适应)
	 */
	public class OneBitmapSizeTransform extends BitmapTransformation
	{
		public OneBitmapSizeTransform(Context context)
		{
			super(context);
		}

		/**
		 * Picks the output size from the adapter's screen width, not from outWidth/outHeight. With
		 * width 1080: portrait gives 540x864, landscape gives 1080x540, square gives 540x540.
		 */
		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
		{
			Bitmap target = null;
			int w = toTransform.getWidth();
			int h = toTransform.getHeight();
			if (w < h)
			{
				// Integer division runs before the multiply, so width/5*4 rounds down first. For
				// example, 1080/5*4 = 216*4 = 864.
				target = Bitmap.createScaledBitmap(toTransform, width / 2, width / 5 * 4, true);
			}
			else if (w > h)
			{
				target = Bitmap.createScaledBitmap(toTransform, width, width / 2, true);
			}
			else if (w == h)
			{
				target = Bitmap.createScaledBitmap(toTransform, width / 2, width / 2, true);
			}
			return target;

		}

		@Override
		public String getId()
		{
			return getClass().getName();
		}
	}
}
