/*
 * Backs the friend-circle feed list: row 0 is a profile header, and each later row binds one
 * FriendCircleEntity taken from listViewData at index position − 1, showing text, likes, comments,
 * images, audio, video and links. Most taps on a post row go to ListViewButtonOnClickListener,
 * which switches on the clicked view's id to like, comment, share, delete, play audio or open
 * viewers. It updates the entity in place and fires async HTTP posts through requestComment,
 * requestReadnum and requestDelCircleinfo. Audio is shared across rows through one MediaPlayer,
 * the static audioPlayingLock flag and an AnimationThread that cycles the speaker icon, with
 * startAudio always undone by stopAudio. Delete results reach the owning screen as Messages on the
 * Handler passed to the constructor.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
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
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.IReleaseFriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.QianbaoActivity;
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
 * Row positions and data indexes differ by one throughout: getView, getItem and every
 * ListViewButtonOnClickListener created in getView subtract one for the header, while getModel,
 * addModel, deleteItem and the listener's own position field work with data indexes directly.
 */
public class FriendCircleListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Layout inflated for every row, header included, so it must contain both the header section
     * flFirst and the post section layOther, plus every id looked up in getView.
     */
    private int layoutResId;
    /**
     * Backing list of posts only; the header has no entry here, so a row's entry is at its
     * position minus one. setListViewData swaps it for the caller's list, and getListViewData
     * hands the live list out.
     */
    private List<FriendCircleEntity> listViewData;
    //音频文件播放器
    private MediaPlayer mediaPlayer;
    /**
     * 播放动画的帧计数。
     */
    private volatile int counting;
    //定义播放动画的线程
    private AnimationThread animationThread = null;
    /**
     * Icon currently being animated by startAudio; stopAudio puts the idle bitmap back on it and
     * clears it, which matters when the tap that stops playback comes from a different row than
     * the one playing.
     */
    private ImageView animatingAudioView = null;


    /**
     * Must be the hosting FriendCircleActivity: the adapter starts activities through it, reads
     * the screen width, finds the shared comment input bar by id and takes the three voice bitmaps
     * for the audio animation from it.
     */
    private FriendCircleActivity activity;
    /**
     * sessionId, userNickname, localHead and accid are read once in the constructor, so a later
     * change of the signed-in user's name, head image or account is not seen until a new adapter
     * is built.
     */
    private String sessionId;
    private String userNickname;
    private String localHead;
    /**
     * Receives the Messages that requestDelCircleinfo builds from the server's delete response.
     */
    private Handler mHandler;
    /**
     * Data index of the post whose audio was last started or stopped, -1 before the first audio
     * tap; compared in the layAudio branch so a second tap on the playing post stops it instead of
     * restarting it.
     */
    private int oldPosition = -1;
    /**
     * Screen width in pixels, used to size the single image slot, the grid cells and the output of
     * OneBitmapSizeTransform.
     */
    private int width;
    private String accid;


    /**
     * Starts with an empty list, so getCount returns 0 and not even the header shows until posts
     * are added and the list is notified.
     */
    public FriendCircleListViewAdapter(Context context, int layoutResId, FriendCircleActivity activity, BaseApplication baseApplication, Handler mHandler) {
        this.mHandler = mHandler;
        this.context = context;
        this.layoutResId = layoutResId;
        this.listViewData = new ArrayList<FriendCircleEntity>();
        this.activity = activity;
        this.sessionId = BaseApplication.getSessionId();
        this.userNickname = baseApplication.getUserNickName();
        this.localHead = baseApplication.getUserHeadImg();
        this.width = activity.getmScreenWidth();
        this.accid = baseApplication.getAccountId();
    }

    /**
     * Caches a row's child views, found once when the row is inflated and stored as its tag, so a
     * recycled row skips the findViewById calls.
     */
    class ViewItemHolder {
        ImageView imgDelete, mainImg, imgMore, imgSingle, imgHead, ivAgree, ivAgreeShow, ivNew, img_link, ivVideoBg, ivHead, ivBackground;
        TextView tvName, tvContent, tvDate, tvAgreeShow, tvShare, tvComment, tv_readnum, tvAgree, tvAboutme, tvChildname;
        GridView imgGridView;
        FrameLayout fraVideo, flFirst;
        UnSlideListView lsComments;
        UnSlideGridView gvMuchimg;
        LinearLayout layAgree, layComment, layLine, layAudio, layShare, layOther;
        LinearLayout laydownload;
        LinearLayout laymonyeShare;
    }

    /**
     * Rows are recycled, so every visibility, image and listener set below is written in both
     * branches of each case; otherwise a row could keep the delete button, link styling or share
     * listener of the post it showed before.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItemHolder viewItemHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters declared on the layout's root are
            // not applied when the ListView adds the row.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            viewItemHolder = new ViewItemHolder();
            viewItemHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            viewItemHolder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
            viewItemHolder.imgSingle = (ImageView) convertView.findViewById(R.id.imgSingle);
            viewItemHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            viewItemHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewItemHolder.tvChildname = (TextView) convertView.findViewById(R.id.tvChildname);
            viewItemHolder.tv_readnum = (TextView) convertView.findViewById(R.id.tv_readnum);
            viewItemHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewItemHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewItemHolder.ivAgree = (ImageView) convertView.findViewById(R.id.ivAgree);
            viewItemHolder.layAgree = (LinearLayout) convertView.findViewById(R.id.layAgree);
            viewItemHolder.layComment = (LinearLayout) convertView.findViewById(R.id.layComment);
            viewItemHolder.ivAgreeShow = (ImageView) convertView.findViewById(R.id.ivAgreeShow);
            viewItemHolder.tvAgreeShow = (TextView) convertView.findViewById(R.id.tvAgreeShow);
            viewItemHolder.lsComments = (UnSlideListView) convertView.findViewById(R.id.lsComments);
            viewItemHolder.layLine = (LinearLayout) convertView.findViewById(R.id.layLine);
            viewItemHolder.layAudio = (LinearLayout) convertView.findViewById(R.id.layAudio);
            viewItemHolder.layShare = (LinearLayout) convertView.findViewById(R.id.layShare);
            viewItemHolder.fraVideo = (FrameLayout) convertView.findViewById(R.id.fraVideo);
            viewItemHolder.ivVideoBg = (ImageView) convertView.findViewById(R.id.ivVideoBg);
            viewItemHolder.flFirst = (FrameLayout) convertView.findViewById(R.id.flFirst);
            viewItemHolder.layOther = (LinearLayout) convertView.findViewById(R.id.layOther);
            viewItemHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            viewItemHolder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
            viewItemHolder.tvAboutme = (TextView) convertView.findViewById(R.id.tvAboutme);
            viewItemHolder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
            viewItemHolder.img_link = (ImageView) convertView.findViewById(R.id.img_link);
            viewItemHolder.laydownload = (LinearLayout) convertView.findViewById(R.id.laydownload);

            viewItemHolder.laymonyeShare = (LinearLayout) convertView.findViewById(R.id.laymonyeShare);
            convertView.setTag(viewItemHolder);
        } else {
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }
        // Row 0 shows only the header section and hides the post section; all other rows do the
        // reverse, since one layout serves both.
        if (position == 0) {//个人信息
            viewItemHolder.flFirst.setVisibility(View.VISIBLE);
            viewItemHolder.layOther.setVisibility(View.GONE);
            // The header background always asks for key "1", which getAppbgId maps to gx_001, so
            // the -1 check only matters if the key changes to something outside 1 to 5.
            int id = getAppbgId("1");
            if (id != -1) {
                viewItemHolder.ivBackground.setBackgroundResource(id);
            }
            viewItemHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PersonalInfoActivity.class);
                    activity.startActivity(intent);
                }
            });
            // The user's own avatar is loaded from DOWNLOAD_IMG followed by the stored head path,
            // center-cropped and rounded by GlideCircleTransform, with defult_head shown while
            // loading or on failure.
            Glide.with(activity).load(PssUrlConstants.DOWNLOAD_IMG + localHead).
                    centerCrop().transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.defult_head).crossFade().into(viewItemHolder.ivHead);

            viewItemHolder.tvAboutme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FriendCircleAboutmeActivity.class);
                    activity.startActivity(intent);
                    // Hides the new-notice marker once the about-me screen has been opened; this
                    // adapter never makes it visible again.
                    viewItemHolder.ivNew.setVisibility(View.GONE);
                }
            });
        } else {
            // Post rows: row 1 shows listViewData[0], row 2 shows listViewData[1], and so on.
            viewItemHolder.flFirst.setVisibility(View.GONE);
            viewItemHolder.layOther.setVisibility(View.VISIBLE);
            //是否为自己的说说,如果是的话，就显示删除
            FriendCircleEntity friendCircleEntity = listViewData.get(position - 1);


            // Only the poster's own posts get a visible delete button, whose listener reaches the
            // imgDelete branch of the dispatcher.
            if (friendCircleEntity.isMyself()) {
                viewItemHolder.imgDelete.setVisibility(View.VISIBLE);
                viewItemHolder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            } else {
                viewItemHolder.imgDelete.setVisibility(View.GONE);
            }
            // flag decides whether the share button gets a listener: it becomes true when the post
            // has text or at least one image, and is set again further down when the post has a
            // video. A post with none of these leaves share without a listener.
            boolean flag = false;
            //判断说说内容和说说图片有没有同时为空，如果同时为空就不响应“分享”
            if (StringUtils.isEmpty(friendCircleEntity.getContent())
                    && (friendCircleEntity.getImageUrls_() == null || friendCircleEntity
                    .getImageUrls().size() == 0)) {

            } else {
                flag = true;
            }
            //是否有音频
            if (friendCircleEntity.getAudios() != null && friendCircleEntity.getAudios().size() > 0) {
                viewItemHolder.layAudio.setVisibility(View.VISIBLE);
            } else {
                viewItemHolder.layAudio.setVisibility(View.GONE);
            }
            // Tapping a poster's avatar opens IReleaseFriendCircleActivity with that poster's
            // name, sender id and type as extras.
            viewItemHolder.imgHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, IReleaseFriendCircleActivity.class);
                    intent.putExtra("name", friendCircleEntity.getName());
                    intent.putExtra("sender", friendCircleEntity.getSender());
                    intent.putExtra("type", friendCircleEntity.getType());
                    activity.startActivity(intent);
                }
            });

            // Always wired; the dispatcher opens QianbaoActivity for this id whatever the post
            // holds.
            viewItemHolder.laymonyeShare.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));

            // The poster's avatar is built the same way as the header avatar, from DOWNLOAD_IMG
            // plus the post's head path.
            Glide.with(activity).load(PssUrlConstants.DOWNLOAD_IMG + friendCircleEntity.getHeadUrl()).
                    centerCrop().transform(new GlideCircleTransform(activity)).
                    placeholder(R.drawable.defult_head).crossFade().into(viewItemHolder.imgHead);

            // Any exception while binding images is swallowed; both image views are hidden first,
            // so a post with no images, or one that fails before a branch runs, shows none.
            try {
                viewItemHolder.imgSingle.setVisibility(View.GONE);
                viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                // A null or empty list keeps both views hidden, exactly one image uses imgSingle,
                // and two or more use the grid.
                if (friendCircleEntity.getImageUrls_() != null) {
                    if (friendCircleEntity.getImageUrls_().size() == 1) {//只有一张图片
                        viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
                        viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                        // A single image gets a square slot half the screen wide with 5 px margins
                        // on each side, for example 540 × 540 on a 1080 px wide screen.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, width / 2);
                        params.leftMargin = 5;
                        params.rightMargin = 5;
                        params.topMargin=5;
                        params.bottomMargin=5;
                        viewItemHolder.imgSingle.setLayoutParams(params);
                        // OneBitmapSizeTransform then rescales the decoded bitmap according to its
                        // orientation, independently of the slot size set above.
                        Glide.with(activity).load(friendCircleEntity.getImageUrls_().get(0)).
                                centerCrop().transform(new OneBitmapSizeTransform(activity))
                                .placeholder(R.color.gainsboro)
                                .crossFade().into(viewItemHolder.imgSingle);


                    }
                    if (friendCircleEntity.getImageUrls_().size() >= 2) {// 多张图片
                        viewItemHolder.imgSingle.setVisibility(View.GONE);
                        viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);
                        // A new grid adapter is created on every bind and captures this row's
                        // post, so the grid always shows the images of the post currently bound to
                        // the row.
                        viewItemHolder.gvMuchimg.setAdapter(new BaseAdapter() {

                            // Here position is the image index within the post; it shadows the row
                            // position of the outer getView.
                            public View getView(final int position, View convertView, ViewGroup paren) {
                                Holder holder;
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(activity).inflate(
                                            R.layout.friendcircle_cotent_much_img, paren, false);
                                    holder = new Holder();
                                    holder.imgContentItem = (ImageView) convertView
                                            .findViewById(R.id.imageView1);
                                    holder.tvMore = (TextView) convertView
                                            .findViewById(R.id.tvMore);
                                    
                                    // Each cell is a third of the screen wide and a quarter of it
                                    // tall, e.g. 360 × 270 on a 1080 px screen; the +N overlay
                                    // gets the same size so it covers the image exactly.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 3, width / 4);
                                    holder.imgContentItem.setLayoutParams(layoutParams);
                                    holder.tvMore.setLayoutParams(layoutParams);

                                    // The click listener is attached only when a cell is inflated.
                                    // It reads the cell's index from the tag set on every bind.
                                    holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {//点击图标
                                            int position = (Integer) v.getTag(R.id.imageView1);
                                            // Every image tap in the grid is also reported to the
                                            // server as one view of the post.
                                            requestReadnum(friendCircleEntity.getExchangeId());
                                            // With more than nine images the ninth cell, index 8,
                                            // acts as "see more" and opens the full post screen,
                                            // unless the post is still a local unsaved one, which
                                            // only gets a toast asking for a refresh.
                                            if (friendCircleEntity.getImageUrls().size() > 9 && position == 8) {//点击了查看更多
                                                if (friendCircleEntity.isNewInfoAndNotSave()) {
                                                    CommonTools.showShortToast(context, R.string.pleasepulldownandthenrefresh);
                                                } else {
                                                    Intent intent = new Intent(context, FriendCircleItemActivity.class);
                                                    intent.putExtra("friendCircleEntity", friendCircleEntity);
                                                    activity.startActivity(intent);
                                                }
                                            } else {
                                                // Other cells open the image viewer at the tapped
                                                // index with every image URL of the post, including
                                                // those past the ninth, plus the post's song URL
                                                // under the key "url".
                                                Intent intent = new Intent(context, ShowImageViewOne.class);
                                                intent.putExtra("index", position);
                                                intent.putExtra("flag", "1");
                                                Bundle bundle = new Bundle();
                                                ArrayList<String> lsUrl = new ArrayList<String>();
                                                try {
                                                    if (friendCircleEntity.isNewInfoAndNotSave()) {
                                                        for (int i = 0; i < friendCircleEntity.getImageUrls()
                                                                .size(); i++) {
                                                            lsUrl.add(friendCircleEntity.getImageUrls()
                                                                    .get(i));
                                                        }
                                                        bundle.putStringArrayList("lsUrl", lsUrl);
                                                    } else {
                                                        for (int i = 0; i < friendCircleEntity.getImageUrls()
                                                                .size(); i++) {
                                                            lsUrl.add(friendCircleEntity.getImageUrls()
                                                                    .get(i));
                                                        }
                                                        bundle.putStringArrayList("lsUrl", lsUrl);
                                                    }
                                                    bundle.putString("url", friendCircleEntity.getExchangeSong());
                                                    intent.putExtras(bundle);
                                                    context.startActivity(intent);
                                                } catch (IndexOutOfBoundsException | NullPointerException e) {
                                                    CommonTools
                                                            .showShortToast(context,
                                                                    R.string.imageloadingerror001pleaserefresh);
                                                }
                                            }
                                        }
                                    });
                                    convertView.setTag(holder);
                                } else {
                                    holder = (Holder) convertView.getTag();
                                }
                                holder.imgContentItem.setTag(R.id.imageView1, position);
                                try {
                                    Glide.with(activity).load(friendCircleEntity.getImageUrls_().get(position)).
                                            centerCrop().
                                            placeholder(R.color.gainsboro).
                                            crossFade().into(holder.imgContentItem);
                                    // Example: with 14 images the grid shows nine cells and the
                                    // ninth shows "+5" over its image; with exactly nine no
                                    // overlay appears.
                                    if (friendCircleEntity.getImageUrls_().size() > 9 && position == 8) {
                                        holder.tvMore.setVisibility(View.VISIBLE);
                                        holder.tvMore.setText("+" + (friendCircleEntity.getImageUrls().size() - 9));
                                    } else {
                                        holder.tvMore.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }
                                return convertView;
                            }

                            // Caps the grid at nine cells; images beyond the ninth are reached
                            // only through the ninth cell's "see more" tap.
                            public int getCount() {
                                if (friendCircleEntity.getImageUrls_() == null) {
                                    return 0;
                                } else {
                                    if(friendCircleEntity.getImageUrls_().size() > 9){
                                        return 9;
                                    }else{
                                        return friendCircleEntity.getImageUrls_().size();
                                    }
                                }
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public long getItemId(int position) {
                                return 0;
                            }

                            class Holder {
                                ImageView imgContentItem;
                                TextView tvMore;
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
            viewItemHolder.tvName.setText(friendCircleEntity.getName());
            // Concatenates the browse prefix text, the read count and the suffix text with no
            // separators added.
            viewItemHolder.tv_readnum.setText(StringUtils.getText(context,
                    R.string.browse) + friendCircleEntity.getReadnum() + StringUtils.getText(context, R.string.second));
            // When a child name exists it is shown as "(" + child name + parents text + ")";
            // otherwise the view is hidden so a recycled row does not show another post's child.
            if (StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                viewItemHolder.tvChildname.setVisibility(View.GONE);
            } else {
                viewItemHolder.tvChildname.setVisibility(View.VISIBLE);
                viewItemHolder.tvChildname.setText("(" + friendCircleEntity.getChildname()
                        + StringUtils.getText(context, R.string.parents) + ")");
            }
            // The post date is rendered with the CHINA_TIME pattern from CommonEnumConstants.
            viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(),
                    CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            viewItemHolder.tvContent.setText(friendCircleEntity.getContent());

            // Link styling is reset to hidden, white and without a content click first, because
            // the recycled row may have shown a link post.
            viewItemHolder.img_link.setVisibility(View.GONE);
            //当说说中含有链接
            viewItemHolder.img_link.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewItemHolder.tvContent.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewItemHolder.tvContent.setOnClickListener(null);
            if (!StringUtils.isEmpty(friendCircleEntity.getHtmlUrl())) {
                viewItemHolder.img_link.setVisibility(View.VISIBLE);
                viewItemHolder.img_link.setBackgroundColor(context.getResources().getColor(R.color.bgcolor));
                viewItemHolder.tvContent.setBackgroundColor(context.getResources().getColor(R.color.bgcolor));
                viewItemHolder.img_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(friendCircleEntity.getHtmlUrl().replace("`", ":"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
                // The content text opens the same link as the link icon, so the whole shaded block
                // acts as the link.
                viewItemHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(friendCircleEntity.getHtmlUrl().replace("`", ":"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
            }
            // 假如为已点赞。则显示为已点赞
            if (friendCircleEntity.isAgree()) {
                // For a liked post the icon shows the liked state and the icon and the container
                // lose their listeners. Otherwise the listener goes on the icon, which is the view
                // whose id the click dispatcher checks.
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_praise);
                viewItemHolder.ivAgree.setOnClickListener(null);
                viewItemHolder.layAgree.setOnClickListener(null);
            } else {// 否则，设置点击监听。
                ListViewButtonOnClickListener listener = new ListViewButtonOnClickListener(
                        position - 1, convertView);
                viewItemHolder.ivAgree.setOnClickListener(listener);
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_unpraise);
            }
            // Keeping the container non-focusable lets the ListView still receive row clicks
            // alongside the child listeners.
            viewItemHolder.layAgree.setFocusable(false);

            // 点赞人显示处理逻辑。
            if (friendCircleEntity.getAgreeShow() != null
                    && friendCircleEntity.getAgreeShow().size() > 0) {
                viewItemHolder.ivAgreeShow.setVisibility(View.VISIBLE);
                viewItemHolder.tvAgreeShow.setVisibility(View.VISIBLE);
                // Strips the brackets from the list's text form and swaps commas for 、, so a list
                // printed as [Ann, Bo] shows as "Ann、 Bo", with the space after each comma kept.
                String agreeShowName  = friendCircleEntity.getAgreeShow().toString()
                    .replace("[", "").replace("]", "").replaceAll(",", "、");
                viewItemHolder.tvAgreeShow.setText(agreeShowName);
            } else {
                viewItemHolder.ivAgreeShow.setVisibility(View.GONE);
                viewItemHolder.tvAgreeShow.setVisibility(View.GONE);
            }



            // 评论内容的显示处理
            if (friendCircleEntity.getListComment() != null
                    && friendCircleEntity.getListComment().size() > 0) {
                viewItemHolder.lsComments.setVisibility(View.VISIBLE);
                // The divider between the like line and the comments appears only when the post
                // has both.
                if (friendCircleEntity.getAgreeShow() != null
                        && friendCircleEntity.getAgreeShow().size() > 0) {
                    viewItemHolder.layLine.setVisibility(View.VISIBLE);
                } else {
                    viewItemHolder.layLine.setVisibility(View.GONE);
                }
                // A new comment adapter is built on every bind with the comment list, the post and
                // the current user's nickname, session id and account id.
                viewItemHolder.lsComments.setAdapter(new UnlsFriendCircleCommentAdapter(context, activity
                        , friendCircleEntity.getListComment(), friendCircleEntity
                        , userNickname, sessionId,accid));
            } else {
                viewItemHolder.layLine.setVisibility(View.GONE);
                viewItemHolder.lsComments.setVisibility(View.GONE);
            }

            // The comment button gets a new listener on each bind so it carries this row's data
            // index and view.
            ListViewButtonOnClickListener layCommentclickListener = new ListViewButtonOnClickListener(
                    position - 1, convertView);
            viewItemHolder.layComment.setOnClickListener(layCommentclickListener);
            viewItemHolder.layComment.setFocusable(false);

            // 单张图片点击显示大图
            viewItemHolder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(
                    position - 1, convertView));

            // 音频播放监听
            viewItemHolder.layAudio.setOnClickListener(new ListViewButtonOnClickListener(position - 1,
                    convertView));

            //下载视频
            viewItemHolder.laydownload.setVisibility(View.GONE);
            // The download listener is always set, but the button stays hidden unless a video
            // thumbnail is loaded below; a tap starts VideoDownLoadUtil on the post's video URL.
            viewItemHolder.laydownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDownLoadUtil videoDownLoadUtil=new VideoDownLoadUtil(context,friendCircleEntity.getVideoUrl());
                    videoDownLoadUtil.startDownLoad();
                }
            });
            if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
                viewItemHolder.fraVideo.setVisibility(View.VISIBLE);
                // A thumbnail is loaded only when indexVideo is non-empty and not "0"; otherwise
                // the pending load is cleared and the image removed, so a recycled row shows no
                // stale thumbnail.
                if (!StringUtils.isEmpty(friendCircleEntity.getIndexVideo())&&
                        !friendCircleEntity.getIndexVideo().equals("0")) {//视频缩略图
                    Glide.with(activity).load(friendCircleEntity.getIndexVideo()).
                            centerCrop().
                            placeholder(R.color.gainsboro)
                            .crossFade().into(viewItemHolder.ivVideoBg);
                    viewItemHolder.laydownload.setVisibility(View.VISIBLE);
                } else {
                    Glide.clear(viewItemHolder.ivVideoBg);
                    viewItemHolder.ivVideoBg.setImageDrawable(null);
                }
                // Video posts open the player on tap and also count as shareable, even without
                // text or images.
                viewItemHolder.fraVideo.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
                flag = true;
            } else {
                viewItemHolder.fraVideo.setVisibility(View.GONE);
            }
            // 分享监听事件
            // 以下判断是否添加分享监听事件
            if (!flag) {
                // The listener is cleared for unshareable posts because a recycled row may still
                // carry one from a shareable post.
                viewItemHolder.layShare.setOnClickListener(null);
            } else {
                ListViewButtonOnClickListener shareclickListener = new ListViewButtonOnClickListener(
                        position-1, convertView);
                viewItemHolder.layShare.setOnClickListener(shareclickListener);
            }
        }
        return convertView;
    }



    /**
     * Maps "1" to "5" onto the gx_001 to gx_005 drawables and any other key to -1; at most one
     * check can match, and a null key throws on the first equals call.
     */
    public int getAppbgId(String appbg_id) {
        int id = -1;
        if (appbg_id.equals("1")) {
            id = R.drawable.gx_001;
        }
        if (appbg_id.equals("2")) {
            id = R.drawable.gx_002;
        }
        if (appbg_id.equals("3")) {
            id = R.drawable.gx_003;
        }
        if (appbg_id.equals("4")) {
            id = R.drawable.gx_004;
        }
        if (appbg_id.equals("5")) {
            id = R.drawable.gx_005;
        }
        return id;
    }


    @Override
    public Object getItem(int position) {
        // Subtracts one for the header, so getItem(0) asks the list for index -1 and throws; only
        // post rows are valid here.
        return listViewData.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain row positions, so they change when posts are inserted or removed.
        return position;
    }

    @Override
    public int getCount() {
        // An empty or null list returns 0, which hides the header as well; otherwise the count is
        // posts plus one for the header, e.g. 5 posts give 6 rows.
        if (listViewData == null || listViewData.size() == 0) {
            return 0;
        } else {
            return listViewData.size()+1;
        }
    }

    //给列表中添加数据模型
    public void addModel(FriendCircleEntity friendCircleEntity) {
        // Appends at the end; this and the other list mutators, except deleteItem, do not notify,
        // so callers must call notifyDataSetChanged themselves.
        listViewData.add(friendCircleEntity);
    }

    //给列表中添加数据模型
    public void addModel(FriendCircleEntity friendCircleEntity, boolean isOnTop) {
        if (isOnTop) {
            // Inserting at index 0 places the post directly under the header, in row 1.
            listViewData.add(0, friendCircleEntity);
        } else {
            listViewData.add(friendCircleEntity);
        }
    }

    //获得列表指定位置的数据模型
    public FriendCircleEntity getModel(int position) {
        // Takes a data index with no header offset and returns null when it is out of range, e.g.
        // with three posts only 0 to 2 return a post.
        if (position < 0 || position > listViewData.size() - 1) {
            return null;
        } else {
            return listViewData.get(position);
        }
    }

    //获得数据模型
    public List<FriendCircleEntity> getListViewData() {
        // Returns the live backing list, so changes through it show up after the next
        // notifyDataSetChanged.
        return listViewData;
    }

    public void setListViewData(List<FriendCircleEntity> listViewData) {
        // The adapter keeps the caller's list object itself; getCount tolerates null, but
        // getModel, addModel and clear would then throw.
        this.listViewData = listViewData;
    }

    //清空列表
    public void clear() {
        // Empties the list without notifying; once notified, getCount is 0 and the header
        // disappears too.
        listViewData.clear();
    }


    /**
     * One instance per wired view, tied to a data index and the row view at bind time; onClick
     * branches on the clicked view's id, so a single class serves likes, comments, send and
     * cancel, images, delete, audio, video, share and the wallet button.
     */
    class ListViewButtonOnClickListener implements View.OnClickListener {
        private int position;// 记录当前的位置，方便删除
        private View currentView;// 当前的view，方便添加用户点赞等相关信息

        /**
         * The row's divider between likes and comments, looked up once from the row view.
         */
        private LinearLayout layLine;
        private FriendCircleEntity friendCircleEntity;


        /**
         * The post is read immediately, so the listener keeps the post that was bound when it was
         * created even if the list shifts before the tap.
         */
        public ListViewButtonOnClickListener(int position, View currentView) {
            this.position = position;
            this.currentView = currentView;
            friendCircleEntity = listViewData.get(position);
            layLine = (LinearLayout) currentView.findViewById(R.id.layLine);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // 点赞按钮
            if (viewId == R.id.ivAgree) {
                // 判断网络是否可用
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    // The icon is found in the row view given at bind time, not in the clicked
                    // view.
                    ImageView ivAgreeItem = (ImageView) currentView
                            .findViewById(R.id.ivAgree);
                    // 假如此时该说说是由自己新发表的且还没有存入数据库，提示用户先刷新再操作
                    if (friendCircleEntity.isNewInfoAndNotSave()) {
                        CommonTools.showShortToast(context,
                                R.string.pleasepulldownandthenrefresh);
                    } else {// 否则，处理点赞
                        // 点赞人显示处理
                        List<String> listAgree = friendCircleEntity
                                .getAgreeShow();
                        // A missing or empty like list is replaced by a new list so the current
                        // user can be added to it.
                        if (listAgree == null || listAgree.size() <= 0) {
                            listAgree = new ArrayList<String>();
                        }

                        // 假如已点赞，返回；否则把自己存入当前点赞人名单
                        if (friendCircleEntity.isAgree()) {
                            CommonTools.showShortToast(context,
                                    R.string.pointpraise);
                            return;
                        }
                        // The like is applied locally before the server call: the entity, its like
                        // list, the icon and the like line change at once, and the requestComment
                        // failure path only shows a toast.
                        friendCircleEntity.setAgree(true);
                        listAgree.add(userNickname);
                        ivAgreeItem.setImageResource(R.drawable.fc_praise);
                        friendCircleEntity.setAgreeShow(listAgree);
                        // 点赞人显示处理
                        TextView tvAgreeShow = (TextView) currentView
                                .findViewById(R.id.tvAgreeShow);
                        ImageView ivAgreeShow = (ImageView) currentView
                                .findViewById(R.id.ivAgreeShow);
                        try {
                            ivAgreeShow.setVisibility(View.VISIBLE);
                            tvAgreeShow.setVisibility(View.VISIBLE);

                            // The divider is shown when the post already has comments, since the
                            // like line now sits above them.
                            if (friendCircleEntity.getComments() != null
                                    && friendCircleEntity.getComments()
                                    .size() > 0) {
                                layLine.setVisibility(View.VISIBLE);
                            }
                            tvAgreeShow.setText(friendCircleEntity.getAgreeShow().toString()
                                    .replace("[", "").replace("]", "").replaceAll(",", "、"));
                            // The receiver name gets the child name and parents text in
                            // parentheses when the post has a child name, otherwise it is just the
                            // poster's name.
                            String receiverName = friendCircleEntity.getName();
                            if(!StringUtils.isEmpty(friendCircleEntity.getChildname())){
                                receiverName =friendCircleEntity.getName()+ "("+friendCircleEntity.getChildname()
                                        +StringUtils.getText(context,R.string.parents)+")";
                            }
                            // The like is sent to the server as a comment whose content is the
                            // fixed text 点赞, addressed to the poster.
                            requestComment("点赞", friendCircleEntity.getExchangeId(),
                                    receiverName, friendCircleEntity.getSender());
                            // 把点赞的按钮监听去掉
                            ivAgreeItem.setOnClickListener(null);
                        } catch (NullPointerException e) {
                            CommonTools.showShortToast(context,
                                    R.string.pleasetryagain);
                            layLine.setVisibility(View.GONE);
                            // 如果有人赞则隐藏点赞区域
                            if (friendCircleEntity.getAgreeShow() == null
                                    || friendCircleEntity.getAgreeShow()
                                    .size() > 0) {
                                ivAgreeShow.setVisibility(View.GONE);
                                tvAgreeShow.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    CommonTools.showShortToast(BaseApplication.getInstance(),
                            R.string.networkconnectionnotopen);
                }
            // 评论层
            } else if (viewId == R.id.layComment) {
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    if (friendCircleEntity.isNewInfoAndNotSave()) {
                        CommonTools.showShortToast(context,
                                R.string.pleasepulldownandthenrefresh);
                    } else {
                        // Toggles the soft keyboard, then shows the screen's shared comment bar
                        // with an @name hint using only the poster's name, and moves focus into
                        // it.
                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        String receiverName = friendCircleEntity.getName();
                        activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
                        ((EditText) activity.findViewById(R.id.etComment)).setHint("@" + receiverName);
                        activity.findViewById(R.id.etComment).setFocusable(true);
                        activity.findViewById(R.id.etComment).setFocusableInTouchMode(true);
                        activity.findViewById(R.id.etComment).requestFocus();
                        activity.findViewById(R.id.etComment).findFocus();

                        // Rebinds the screen's send and cancel buttons to this post each time the
                        // comment bar is opened, so a comment always goes to the post whose
                        // comment button was tapped last.
                        activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                        activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));

                        if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() <= 0) {
                            layLine.setVisibility(View.GONE);
                        } else {
                            layLine.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
                }

            } else if (viewId == R.id.btnCancle) {
                ((EditText) activity.findViewById(R.id.etComment)).setText("");
                activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

            } else if (viewId == R.id.btnSendComment) {
                // 要发送给谁（receiverName），发送给谁的id（userId）
                List<FriendCircleCommentEntity> listComments = friendCircleEntity
                        .getListComment();
                // Blank or whitespace-only input is rejected with a toast before the post or the
                // list changes.
                String content = ((EditText) activity.findViewById(R.id.etComment)).getEditableText().toString();
                if (StringUtils.isEmpty(content.trim())) {
                    CommonTools.showShortToast(context,
                            R.string.pleaseinputcontent);
                    return;
                }
                if (listComments == null || listComments.size() <= 0) {
                    listComments = new ArrayList<FriendCircleCommentEntity>();
                }
                // The comment is built locally with the current user's account id and nickname as
                // sender, sendertype 1 and type "1", and the poster's id as receiver, so it can be
                // shown before the server answers.
                FriendCircleCommentEntity comment = new FriendCircleCommentEntity();
                comment.setContext(content);
                comment.setExchangeid(friendCircleEntity.getExchangeId());
                comment.setSender(accid);//评论者ID
                comment.setSendertype(1);
                comment.setSendername(userNickname);//评论者名字
                comment.setReceiver(friendCircleEntity.getSender());//说说发布者ID
                comment.setType("1");
                // receivername stays an empty string unless the post has a child name, in which
                // case it is the poster's name followed by the child name and parents text in
                // parentheses.
                String receivername="";
                if(!StringUtils.isEmpty(friendCircleEntity.getChildname())){
                    receivername =friendCircleEntity.getName()+ "("+friendCircleEntity.getChildname()
                            +StringUtils.getText(context,R.string.parents)+")";
                }
                comment.setReceivername(receivername);//说说发布者名字
                listComments.add(comment);
                friendCircleEntity.setListComment(listComments);

                // Redraws the list so the row rebuilds its comment adapter and shows the new
                // comment straight away.
                notifyDataSetChanged();
                ((EditText) activity.findViewById(R.id.etComment)).setText("");
                activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                InputMethodManager imm2 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // The server gets the typed content, the post id and the same receiver name and id
                // stored on the local comment.
                requestComment(content, friendCircleEntity.getExchangeId(), comment.getReceivername(), comment.getReceiver());
                //调用服务器接口添加该条评论

            // 显示大图像
            } else if (viewId == R.id.imgSingle) {
                // Counts a view, then opens the image viewer at index 0 with every image URL and
                // the post's song URL; a null or changing list gives an error toast instead.
                requestReadnum(friendCircleEntity.getExchangeId());
                Intent intent = new Intent(context, ShowImageViewOne.class);
                intent.putExtra("index", 0);
                Bundle bundle = new Bundle();
                ArrayList<String> lsUrl = new ArrayList<String>();
                try {
                    if (friendCircleEntity.isNewInfoAndNotSave()) {
                        for (int i = 0; i < friendCircleEntity.getImageUrls()
                                .size(); i++) {
                            lsUrl.add(friendCircleEntity.getImageUrls()
                                    .get(i));
                        }
                        bundle.putStringArrayList("lsUrl", lsUrl);
                    } else {
                        for (int i = 0; i < friendCircleEntity.getImageUrls()
                                .size(); i++) {
                            lsUrl.add(friendCircleEntity.getImageUrls()
                                    .get(i));
                        }
                        bundle.putStringArrayList("lsUrl", lsUrl);
                    }
                    bundle.putString("url", friendCircleEntity.getExchangeSong());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    CommonTools
                            .showShortToast(context,
                                    R.string.imageloadingerror001pleaserefresh);
                }

            // 点击查看更多图像
            } else if (viewId == R.id.imgMore) {
                // Opens the viewer at index 3; an unsaved post passes local file paths taken from
                // the "path" value of each draft image map under "lsPath", while a saved post
                // passes its URLs under "lsUrl".
                requestReadnum(friendCircleEntity.getExchangeId());
                Intent intents = new Intent(context, ShowImageViewOne.class);
                intents.putExtra("index", 3);
                Bundle bundles = new Bundle();
                ArrayList<String> lsUrls = new ArrayList<String>();
                try {
                    if (friendCircleEntity.isNewInfoAndNotSave()) {
                        // 把路径存入路径列表中
                        ArrayList<String> lsPaths = new ArrayList<String>();
                        for (int i = 0; i < friendCircleEntity.getDraImgs()
                                .size(); i++) {
                            lsPaths.add((String) ((HashMap) friendCircleEntity
                                    .getDraImgs().get(i)).get("path"));
                        }
                        bundles.putStringArrayList("lsPath", lsPaths);
                    } else {
                        for (int i = 0; i < friendCircleEntity
                                .getImageUrls_().size(); i++) {
                            lsUrls.add(friendCircleEntity.getImageUrls_()
                                    .get(i));
                        }
                        bundles.putStringArrayList("lsUrl", lsUrls);
                    }
                    intents.putExtras(bundles);
                    context.startActivity(intents);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    CommonTools
                            .showShortToast(context, R.string.imageloadingerror001pleaserefresh);
                }

            // 删除自己的说说
            } else if (viewId == R.id.imgDelete) {
                // A network check comes first; the post is removed only after the user confirms in
                // the dialog.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
                    return;
                }
                MessageDialog.confirmDialog(activity, StringUtils.getText(context, R.string.deleteconfirmation),
                        StringUtils.getText(context, R.string.doyouwanttodeletethis), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The post is found again with indexOf instead of the stored
                                // index, since earlier deletions may have shifted positions; -1
                                // means it is gone and no request is sent.
                                int index = listViewData.indexOf(friendCircleEntity);
                                if (index >= 0) {
                                    // 把当前的说说删除
                                    deleteItem(index);
                                    // 请求服务器处理
                                    requestDelCircleinfo(friendCircleEntity.getExchangeId());
                                }
                                // The confirm dialog is closed through MessageDialog's static
                                // dialogDel field.
                                if (MessageDialog.dialogDel.isShowing()) {
                                    MessageDialog.dialogDel.dismiss();
                                }
                            }
                        });
            // 语音播放按钮
            } else if (viewId == R.id.layAudio) {
                //点击查看音频算已读
                requestReadnum(friendCircleEntity.getExchangeId());
                // audioPlayingLock true means nothing is playing, so the tap starts the post's
                // first audio clip; otherwise current playback stops and restarts on this post
                // only if it differs from oldPosition. Example: while post 2 plays, tapping post 2
                // stops it, and tapping post 5 stops it and plays post 5.
                ImageView imgAudio = (ImageView) currentView
                        .findViewById(R.id.imgAudio);
                // 条件成立就播放语音
                if (audioPlayingLock) {
                    //开始播放音频
                    startAudio(context,
                            (String) ((HashMap) friendCircleEntity.getAudios()
                                    .get(0)).get("audioPath"), imgAudio,friendCircleEntity.isNewInfoAndNotSave());
                    oldPosition = position;
                }
                else {
                    stopAudio(imgAudio);
                    if (oldPosition != position) {
                        startAudio(context,
                                (String) ((HashMap) friendCircleEntity.getAudios()
                                        .get(0)).get("audioPath"), imgAudio,friendCircleEntity.isNewInfoAndNotSave());
                    }
                    oldPosition = position;
                }
            } else if (viewId == R.id.fraVideo) {
                // Counts a view, then opens PlayerActivity with the video URL as data, an "mp4"
                // extension extra and a fixed VIEW action string.
                requestReadnum(friendCircleEntity.getExchangeId());
                Intent videoUrlintent = PlayerActivity.newIntent(activity).
                        setData(Uri.parse(friendCircleEntity.getVideoUrl())).
                        putExtra("extension","mp4").
                        setAction("com.google.android.exoplayer.demo.action.VIEW");
                activity.startActivity(videoUrlintent);
            // 分享说说动态
            } else if (viewId == R.id.layShare) {
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
                    return;
                }
                // Shows a focusable popup with a title box whose hint is the user's nickname plus
                // the shared text; Send passes the typed title, possibly empty, to share and
                // closes the popup.
                final View inflate01 = LayoutInflater.from(context).inflate(R.layout.item_title, null);
                final PopupWindow popupWindow = new PopupWindow(context);
                popupWindow.setContentView(inflate01);
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                final EditText title = (EditText)inflate01.findViewById(R.id.title);
                title.setHint(BaseApplication.getNkName()+StringUtils.getText(context,R.string.sharedclasscircle));
                //取消按钮
                inflate01.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                //发送按钮
                inflate01.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(title.getText().toString());
                        popupWindow.dismiss();
                    }
                });
                // A freshly inflated activity_friendcircle layout is used as the parent view for
                // centring the popup.
                final View inflate1 = LayoutInflater.from(context).inflate(R.layout.activity_friendcircle, null);
                popupWindow.showAtLocation(inflate1, Gravity.CENTER, 0, 0);

            } else if (viewId == R.id.laymonyeShare) {
                Intent intents1=new Intent(activity, QianbaoActivity.class);
                activity.startActivity(intents1);
            }
        }


        /**
         * Unsaved posts only get a refresh toast; link posts share their own link with backticks
         * made colons, and other posts share a server page built from share_baseurl, the post id
         * and the Base64-encoded nickname as title. The share text falls back to share_agent when
         * the post has no text, and the image to a default URL when it has no images.
         */
        private void share(String title) {
            // 假如此时该说说是由自己新发表的且还没有存入数据库，提示用户先刷新再操作
            if (friendCircleEntity.isNewInfoAndNotSave()) {
                CommonTools
                        .showShortToast(context,
                                R.string.pleasepulldownandthenrefresh);
                // 假如说说是别的链接，就以它的链接分享
            } else if (!StringUtils.isEmpty(friendCircleEntity.getHtmlUrl())) {
                // 非自己新发表的并且已经存入数据库，显示分享内容和截图。
                ShareSDK.initSDK(activity);
                OnekeyShare oks = new OnekeyShare();

                // 分享时Notification的图标和文字
                oks.setNotification(R.drawable.push_24,
                        activity.getString(R.string.app_name));
                // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、
                // 人人网、QQ空间和开心网等使用
                oks.setTitle(title);
                // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
                oks.setUrl(friendCircleEntity.getHtmlUrl().replace("`",":"));
                oks.setTitleUrl(friendCircleEntity.getHtmlUrl().replace("`",":"));

                // text是分享文本，所有平台都需要这个字段
                oks.setText(StringUtils.isEmpty(friendCircleEntity
                        .getContent()) ? context.getResources().
                        getString(R.string.share_agent) : friendCircleEntity.getContent());
                // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
                if (friendCircleEntity.getImageUrls_() == null
                        || friendCircleEntity.getImageUrls_().size() == 0) {
                    oks.setImageUrl(BaseApplication.getInstance().
                            getString(R.string.share_defult_title_img));
                } else {
                    oks.setImageUrl(friendCircleEntity.getImageUrls_().get(0));
                }
                oks.show(activity);
            } else {
                // 非自己新发表的并且已经存入数据库，显示分享内容和截图。
                ShareSDK.initSDK(activity);
                OnekeyShare oks = new OnekeyShare();

                // 分享时Notification的图标和文字
                oks.setNotification(R.drawable.push_24,
                        activity.getString(R.string.app_name));
                // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、
                // 人人网、QQ空间和开心网等使用
                oks.setTitle(title);
                // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
                oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"rest/circle/query/" +
                        "exchangelistbyidimpl1?id=" + friendCircleEntity.getExchangeId()
                        + "&title=" + Base64Util.encode(BaseApplication.getNkName()));
                // The title link is the same page URL as the share URL above, so both open the
                // post page.
                oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"rest/circle/query/" +
                        "exchangelistbyidimpl1?id=" + friendCircleEntity.getExchangeId()
                        + "&title=" + Base64Util.encode(BaseApplication.getNkName()));

                // text是分享文本，所有平台都需要这个字段
                oks.setText(StringUtils.isEmpty(friendCircleEntity
                        .getContent()) ? context.getResources().
                        getString(R.string.share_agent) : friendCircleEntity.getContent());
                // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
                if (friendCircleEntity.getImageUrls_() == null
                        || friendCircleEntity.getImageUrls_().size() == 0) {
                    oks.setImageUrl(BaseApplication.getInstance().
                            getString(R.string.share_defult_title_img));
                } else {
                    oks.setImageUrl(friendCircleEntity.getImageUrls_().get(0));
                }
                oks.show(activity);
            }
        }
    }

    // 将评论的内容上传服务器
    public void requestComment(String content, String exchangeId, String receiversername,
                               String receiver) {
        // Posts the session id, content, post id, receiver name and receiver id with empty
        // parentId and gc_id; a failure shows the server's message in a long toast, and success
        // does nothing more because the local list was already updated.
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("content", content);
        params.add("exchangeId", exchangeId);
        params.add("receivername", receiversername);
        params.add("receiver", receiver);
        params.add("parentId","");
        params.add("gc_id","");
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                activity, new LoadDatahandler() {

            @Override
            public void onFailure(String errCode, String errMsg) {
                CommonTools.showLongToast(activity, errMsg);
            }

            @Override
            public void onSuccess(PssGenericResponse responseData) {

            }

        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, params,
                responseHandler);
    }
    //发送浏览次数
    public void requestReadnum(String exchangeId) {
        // Fire-and-forget view counter: both callbacks are empty, so a failed count goes
        // unnoticed, and no session id is sent.
        RequestParams params = new RequestParams();
        params.add("exchange_id", exchangeId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                activity, new LoadDatahandler() {

            @Override
            public void onFailure(String errCode, String errMsg) {
            }

            @Override
            public void onSuccess(PssGenericResponse responseData) {

            }

        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_READNUM, params,
                responseHandler);
    }

    // 请求删除说说
    public void requestDelCircleinfo(String exchangeId) {
        // Sends the delete request with the session id and post id; the local row has already been
        // removed before this runs.
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("exchangeId", exchangeId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                activity, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse responseData) {
                // data stays -1 when the response body is not an integer, since the failed cast is
                // ignored; -1 from either source gives arg1 0, any other value gives arg1 4, and
                // request failures also give 0. Every message carries obj "delete" so the handler
                // can tell it apart.
                int data = -1;
                try {
                    data = (int) responseData.getConcreteDataObject();
                } catch (Exception e) {
                }
                Message message = new Message();
                if (data == -1) {
                    message.arg1 = 0;
                    message.obj = "delete";
                } else {
                    message.arg1 = 4;
                    message.obj = "delete";
                }
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                Message message = new Message();
                message.arg1 = 0;
                message.obj = "delete";
                mHandler.sendMessage(message);
            }
        }, false);

        HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO, params,
                responseHandler);

    }


    /**
     * 从列表中删除说说
     */
    public void deleteItem(int position) {
        // Takes a data index, not a row position, and notifies so the row vanishes at once;
        // removing the last post makes getCount 0 and hides the header as well.
        listViewData.remove(position);
        // 删除完后刷新列表
        notifyDataSetChanged();
    }


    /**
     * Marks audio as busy and starts the icon animation before the player is ready, so the icon
     * moves during buffering; local paths are set directly, remote ones need a network and are
     * parsed as URIs. Completion, playback error and any setup exception all end in stopAudio,
     * which frees the lock.
     */
    public void startAudio(Context context, String audioPath, ImageView imgAudio,boolean isLoalPath) {
        audioPlayingLock = false;
        animationWidget(imgAudio);
        mediaPlayer = new MediaPlayer();
        try {
            if(isLoalPath){//set local
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepareAsync();
            }else{
                // Without a network the player and the animation are stopped again at once.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(context,R.string.networkconnectionnotopen);
                    stopAudio(imgAudio);
                    return;
                }
                mediaPlayer.setDataSource(context, Uri.parse(audioPath));
                mediaPlayer.prepareAsync();
            }

            // prepareAsync has already returned; playback begins only when this listener runs once
            // the clip is prepared.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio(imgAudio);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAudio(imgAudio);
                    // Returning false makes MediaPlayer also call the completion listener, so
                    // stopAudio can run twice; the second pass finds the player and thread already
                    // null and only resets the icons.
                    return false;
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            stopAudio(imgAudio);
        }
    }

    /**
     * Releases and drops the player, tells the animation thread to end, frees the lock, and puts
     * the idle voice bitmap on both the given icon and the icon last animated, which may sit in
     * another row; calling it again when nothing plays only resets icons.
     */
    public void stopAudio(ImageView imgAudio) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationThread != null) {
            animationThread.setRunning(false);
            animationThread = null;
        }
        audioPlayingLock = true;
        if (imgAudio != null) {
            imgAudio.setImageBitmap(activity.getVoiceBitmap());
        }
        if (animatingAudioView != null) {
            animatingAudioView.setImageBitmap(activity.getVoiceBitmap());
            animatingAudioView = null;
        }
    }

    /**
     * Static, so every adapter instance shares it: true means idle, startAudio sets it to false
     * and stopAudio sets it back to true.
     */
    private static boolean audioPlayingLock = true;
    /**
     * The Handler is created on the calling thread, which is the UI thread on the click path, so
     * icon updates from the background thread run there; counting restarts at 1 so each animation
     * begins on the first frame.
     */
    public void animationWidget(final ImageView imgView) {
        counting = 1;
        animatingAudioView = imgView;
        //录音图标控制
        Handler animHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Frames 1 and 2 show the two animated voice bitmaps and frame 3 the idle one,
                    // giving a three-step cycle that ends on the resting icon.
                    switch (msg.arg1) {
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
                    if (msg.arg1 == 3) {
                        counting = 1;
                    }
                }

        };

        animationThread = new AnimationThread(animHandler);
        animationThread.start();
    }

    /*
     * 实现播放动画的线程
     */
    class AnimationThread extends Thread {
        /**
         * Handler created by animationWidget; every frame number is posted to it.
         */
        private Handler handler;
        /**
         * Volatile so the UI thread's setRunning(false) is seen by the loop without extra locking.
         */
        private volatile boolean running = true;

        public AnimationThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Posts the frame numbers 1, 2, 3 to the UI handler, one every 500 ms. counting wraps
            // back to 1 after 3, so the icon cycles about every 1.5 s.
            while (running) {
                Message msg = new Message();
                msg.arg1 = counting;
                handler.sendMessage(msg);
                counting = counting >= 3 ? 1 : counting + 1;
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    Log.e("MessageDialog", e.getMessage());
                }
            }
        }

        /**
         * stopAudio passes false to end the loop. The thread can still post one more frame,
         * because it only checks the flag after its current 500 ms sleep.
         */
        public void setRunning(boolean running) {

            this.running = running;
        }
    }


    /**
     * Ignores Glide's requested size and scales to a shape chosen by orientation, using the
     * adapter's screen width; on a 1080 px screen a portrait image becomes 540 × 864 (1080/5*4 in
     * integer division), a landscape one 1080 × 540 and a square one 540 × 540. The pool is not
     * used.
     */
    public class OneBitmapSizeTransform extends BitmapTransformation {

        public OneBitmapSizeTransform(Context context) {
            super(context);
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width=  toTransform.getWidth();
            int height= toTransform.getHeight();
            if(width<height){
                return Bitmap.createScaledBitmap(toTransform, FriendCircleListViewAdapter.this.width / 2, FriendCircleListViewAdapter.this.width/5*4, true);
            }else if(width>height){
                return Bitmap.createScaledBitmap(toTransform, FriendCircleListViewAdapter.this.width, FriendCircleListViewAdapter.this.width / 2, true);
            }else{
                return Bitmap.createScaledBitmap(toTransform, FriendCircleListViewAdapter.this.width / 2, FriendCircleListViewAdapter.this.width / 2, true);
            }

        }

        /**
         * Glide 3 uses this id as the cache key for the transformed image; here it is just the
         * class name.
         */
        public String getId() {
            return getClass().getName();
        }
    }

    public class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Rounding is left entirely to ImageTool.transformCircle; the requested output width
            // and height are ignored.
            return ImageTool.transformCircle(toTransform);
        }

        public String getId() {
            return getClass().getName();
        }
    }
}
