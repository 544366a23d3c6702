/*
 * Shows one friend-circle post in detail and lets the user like it, comment on it, share it,
 * delete it, open its image, play its audio or open its video. The post either arrives serialized
 * in the launching intent or is fetched by exchange id, in which case initFrindcircleInfo turns
 * the server's map into a FriendCircleEntity. Both paths end in initChildView, which binds the
 * views and attaches the click listeners. Likes and comments are applied to the in-memory entity
 * and redrawn before their request is posted, and network callbacks reach the UI through mHandler,
 * keyed on Message.arg1. Audio playback pairs a MediaPlayer with a thread that animates an icon,
 * and stopAudio tears both down.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.adapter.FriendCircleImgsAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.UnlsFriendCircleCommentAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout id goes to BaseActivity through the constructor. mScreenWidth and baseApplication,
 * used below but not declared here, are inherited from it.
 */
public class FriendCircleItemActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvName, tvDate, tvContent, tvChildname;
    private ImageView imgSingle, imgHead;
    private UnSlideGridView gvMuchimg;
    private ImageView ivAgree;
    private LinearLayout layAgree, layShare;
    /**
     * The post being shown. Every binding method and click handler reads and mutates this one
     * instance, and a server query result replaces it wholesale.
     */
    private FriendCircleEntity friendCircleEntity;
    private LinearLayout layComment;
    private UnSlideListView lsComments;
    private LinearLayout layInput;
    private EditText etComment;
    private Button btnSendComment;
    /**
     * Created only when the post has two or more images and null otherwise, which is why onClick
     * checks it before notifying.
     */
    private FriendCircleImgsAdapter adapter;
    private ImageView ivAgreeShow;
    private TextView tvAgreeShow;
    private LinearLayout layLine;
    /**
     * Static, so every instance of this activity shares it. True means idle, so a tap starts
     * playback; false means playing, so a tap stops it. startAudio clears it and stopAudio sets it
     * back.
     */
    private static boolean audioPlayingLock = true;
    private LinearLayout layAudio;
    private FrameLayout fraVideo;
    private ImageView imgAudio;
    /**
     * Current animation frame, 1 to 3. AnimationThread reads and advances it and the animation
     * handler resets it, both while holding the lock on the activity.
     */
    private int counting;
    private AnimationThread animationThread = null;
    /**
     * Non-null only between startAudio and stopAudio; stopAudio releases it and sets it back to
     * null.
     */
    private MediaPlayer mediaPlayer;
    private TextView tvTitle;
    private ImageView imgDelete;
    private Button btnCancle;
    private ImageView ivVideoBg;

    /**
     * Created on the main thread with the activity, so the network callbacks post here before
     * touching views. arg1 1 means a delete succeeded and arg1 2 carries a queried post map in
     * obj. Any other value, including the default 0, falls to default and does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    CommonTools.showShortToast(FriendCircleItemActivity.this, R.string.deletesuccess);
                    // Closes the detail screen, since the post it shows has been deleted on the
                    // server.
                    finish();
                    break;
                case 2:
                    if (msg.obj!=null){
                        // Replaces the entity with one built from the server map and only then
                        // binds the views, because initChildView needs a non-null entity.
                        friendCircleEntity =initFrindcircleInfo(msg.obj);
                        initChildView();
                    }else {
                        CommonTools.showShortToast(FriendCircleItemActivity.this,R.string.nodataquery);
                    }

                // Case 2 reaches here without a break, but default only breaks, so the
                // fall-through changes nothing.
                default:
                    break;
            }
        }
    };


    public FriendCircleItemActivity() {
        super(R.layout.activity_friendcircle_item);
    }

    @Override
    protected void initViews() {
        // Views must be looked up first, because initView binds data into them straight away.
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {
    }

    /**
     * Caches every view this class uses. An id missing from activity_friendcircle_item gives null
     * here and fails at first use.
     */
    protected void findViewById() {
        gvMuchimg = (UnSlideGridView) findViewById(R.id.gvMuchimg);
        imgSingle = (ImageView) findViewById(R.id.imgSingle);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvChildname = (TextView) findViewById(R.id.tvChildname);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        layAgree = (LinearLayout) findViewById(R.id.layAgree);
        layShare = (LinearLayout) findViewById(R.id.layShare);
        layComment = (LinearLayout) findViewById(R.id.layComment);
        ivAgreeShow = (ImageView) findViewById(R.id.ivAgreeShow);
        tvAgreeShow = (TextView) findViewById(R.id.tvAgreeShow);
        lsComments = (UnSlideListView) findViewById(R.id.lsComments);
        layLine = (LinearLayout) findViewById(R.id.layLine);
        layAudio = (LinearLayout) findViewById(R.id.layAudio);
        fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
        ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
        layInput = (LinearLayout) findViewById(R.id.layInput);
        etComment = (EditText) findViewById(R.id.etComment);
        btnSendComment = (Button) findViewById(R.id.btnSendComment);
        imgAudio = (ImageView) findViewById(R.id.imgAudio);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnCancle = (Button) findViewById(R.id.btnCancle);

    }

    protected void initView() {
        tvTitle.setText("详细");

        // There are two entry modes. A caller that already holds the post passes it serialized
        // under friendCircleEntity. Otherwise only exchange_id is given, the post is fetched, and
        // the views are bound later from mHandler case 2.
        if (getIntent().hasExtra("friendCircleEntity")) {
            friendCircleEntity = (FriendCircleEntity) getIntent().getSerializableExtra("friendCircleEntity");
            initChildView();

        } else {

            // friendCircleEntity stays null until this request completes. This is fine because
            // every listener that reads it is attached only in initChildView.
            requestGetFriendCircleinfo(getIntent().getStringExtra("exchange_id"));

        }
    }

    /**
     * Binds every view to friendCircleEntity and attaches the listeners that depend on the post.
     * It is called from initView for an entity passed in the intent, or from mHandler after a
     * fetch.
     */
    private void initChildView() {
        //是否是自己的 显示删除或否
        if (friendCircleEntity.isMyself()) {
            imgDelete.setVisibility(View.VISIBLE);
            imgDelete.setOnClickListener(this);
        } else {
            imgDelete.setVisibility(View.GONE);
        }
        //没有文本图片 则不显示分享
        boolean flag = true;
        // Example: empty content with a null or empty image list sets flag to false, so sharing
        // stays off. Text alone or a single image keeps it true.
        if (StringUtils.isEmpty(friendCircleEntity.getContent())
                && (friendCircleEntity.getImageUrls() == null
                || friendCircleEntity.getImageUrls().size() == 0)) {
            flag = false;
        }
        //是否有音频
        if (friendCircleEntity.getAudios() != null
                && friendCircleEntity.getAudios().size() > 0) {
            // layAudio is shown only for a non-empty audio list. This is what lets the layAudio
            // click branch read entry 0 without a check.
            layAudio.setVisibility(View.VISIBLE);
        } else {
            layAudio.setVisibility(View.GONE);
        }
        // The avatar path is appended to the image download base, and GlideCircleTransform crops
        // it to a circle. defult_head shows while the image loads.
        Glide.with(this)
                .load(PssUrlConstants.DOWNLOAD_IMG + friendCircleEntity.getHeadUrl())
                .centerCrop()
                .transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.defult_head)
                .crossFade()
                .into(imgHead);
        // Any exception while choosing the image layout is swallowed, so the name, date, text and
        // listeners below still get bound.
        try {
            // Both image views start hidden, so a post with a null or empty image list shows
            // neither.
            imgSingle.setVisibility(View.GONE);
            gvMuchimg.setVisibility(View.GONE);
            if (friendCircleEntity.getImageUrls() != null) {
                if (friendCircleEntity.getImageUrls().size() == 1) {
                    imgSingle.setVisibility(View.VISIBLE);
                    gvMuchimg.setVisibility(View.GONE);
                    // A single image sits in a square half the screen width with 5-pixel margins.
                    // For example, a 1080-pixel-wide screen gives a 540 by 540 frame.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 2, mScreenWidth / 2);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.topMargin = 5;
                    params.bottomMargin = 5;
                    imgSingle.setLayoutParams(params);
                    // The URL is loaded as stored, unlike the avatar path, because
                    // initFrindcircleInfo already prefixes image URLs with the download base.
                    // OneBitmapSizeTransform then rescales the bitmap by orientation.
                    Glide.with(this)
                            .load((friendCircleEntity.getImageUrls().get(0)))
                            .centerCrop()
                            .transform(new OneBitmapSizeTransform(this))
                            .placeholder(R.color.gainsboro)
                            .crossFade()
                            .into(imgSingle);
                }

                // Two or more images go to the grid through FriendCircleImgsAdapter. This is the
                // only place the adapter field is assigned.
                if (friendCircleEntity.getImageUrls().size() >= 2) {
                    imgSingle.setVisibility(View.GONE);
                    gvMuchimg.setVisibility(View.VISIBLE);
                    adapter = new FriendCircleImgsAdapter(friendCircleEntity.getImageUrls(), this);
                    gvMuchimg.setAdapter(adapter);
                }
            }
        } catch (Exception ex) {

        }
        tvName.setText(friendCircleEntity.getName());
        if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
            tvChildname.setVisibility(View.VISIBLE);
            // Wraps the child name in a fixed phrase inside parentheses after the poster's name.
            // The view is hidden when there is no child name.
            tvChildname.setText("(" + friendCircleEntity.getChildname() + "的家长)");
        } else {
            tvChildname.setVisibility(View.GONE);
        }

        tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
        tvContent.setText(friendCircleEntity.getContent());


        //是否已赞
        if (friendCircleEntity.isAgree()) {
            // An already-liked post gets the filled icon and no listener on layAgree, so it cannot
            // be liked again from this screen.
            ivAgree.setImageResource(R.drawable.fc_praise);
            layAgree.setOnClickListener(null);

        } else {
            // An unliked post gets the click listener and the empty icon.
            layAgree.setOnClickListener(this);
            ivAgree.setImageResource(R.drawable.fc_unpraise);
        }
        layAgree.setFocusable(false);
        //点赞
        setAgree();
        //评论内容
        setContent();
        layComment.setOnClickListener(this);
        layComment.setFocusable(false);
        // imgSingle and layAudio get listeners even while hidden. A view with GONE visibility
        // receives no taps, so the listeners only matter when the view is shown.
        imgSingle.setOnClickListener(this);
        layAudio.setOnClickListener(this);
        //video
        if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
            fraVideo.setVisibility(View.VISIBLE);
            // A thumbnail is loaded only when indexVideo is non-empty and not the string "0".
            // Otherwise ivVideoBg is left untouched.
            if (!StringUtils.isEmpty(friendCircleEntity.getIndexVideo()) && !friendCircleEntity.getIndexVideo().equals("0")) {
                Glide.with(this)
                        .load(friendCircleEntity.getIndexVideo())
                        .centerCrop()
                        .placeholder(R.color.gainsboro)
                        .crossFade()
                        .into(ivVideoBg);
            }
            fraVideo.setOnClickListener(this);
            // A post with a video never offers sharing, even if it also has text or images.
            flag = false;
        } else {
            fraVideo.setVisibility(View.GONE);
        }

        //分享点击
        if (flag) {
            layShare.setOnClickListener(this);
        } else {
            // Clears any share listener from an earlier binding, so a tap on layShare does
            // nothing.
            layShare.setOnClickListener(null);

        }
        btnSendComment.setOnClickListener(this);

        btnCancle.setOnClickListener(this);
    }

    /**
     * 点击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches every click by view id. Each branch reads friendCircleEntity, which is
        // non-null because initChildView attaches all these listeners only after the entity is
        // set.
        if (v.getId() == R.id.layAgree) {
            //判断网络
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                CommonTools.showShortToast(this, R.string.networklinknotopen);
                return;
            }
            // Falls back to a fresh list when the like list is null or empty, so the user's own
            // name can be appended.
            List<String> list = friendCircleEntity.getAgreeShow();
            if (list == null || list.size() <= 0) {
                list = new ArrayList<String>();
            }
            // layAgree keeps this listener after a like made on this screen, so repeat taps land
            // here and only show a toast.
            if (friendCircleEntity.isAgree()) {
                //已赞
                CommonTools.showShortToast(this, R.string.pointpraise);
                return;
            }
            // The like is applied locally first: set the flag, append the user's nickname, fill
            // the icon, then let setAgree redraw the names. Only after that is the request posted.
            friendCircleEntity.setAgree(true);
            list.add(baseApplication.getUserNickName());
            ivAgree.setImageResource(R.drawable.fc_praise);
            friendCircleEntity.setAgreeShow(list);
            try {
                setAgree();
                // receiver stays empty unless the post has a child name. In that case it becomes
                // the poster's name followed by the child name and a parents suffix in
                // parentheses, e.g. A(B plus suffix).
                String receiver = "";
                if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                    receiver = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + StringUtils.getText(this, R.string.parents) + ")";
                }
                // A like is sent as an ordinary comment whose content is the givethethumbsup
                // string. When a post is fetched, initFrindcircleInfo separates likes from
                // comments by their content text.
                requestComment(StringUtils.getText(this, R.string.givethethumbsup), friendCircleEntity.getExchangeId(), receiver, friendCircleEntity.getSender());
                ivAgree.setOnClickListener(null);
            } catch (NullPointerException ex) {

            }


        } else if (v.getId() == R.id.layComment) {
            // toggleSoftInput opens the keyboard when it is closed. The input row is then revealed
            // with the poster's name as a hint.
            InputMethodManager systemService = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            systemService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            layInput.setVisibility(View.VISIBLE);
            String name = friendCircleEntity.getName();
            etComment.setHint("@" + name);
        } else if (v.getId() == R.id.btnSendComment) {
            List<FriendCircleCommentEntity> list = friendCircleEntity.getListComment();

            String comment = etComment.getEditableText().toString();
            // Input that is empty or only whitespace is rejected. The untrimmed text is what gets
            // stored and sent.
            if (StringUtils.isEmpty(comment.trim())) {

                CommonTools.showShortToast(this, R.string.pleaseinputcontent);
                return;
            }
            // A null or empty comment list is replaced by a new one and stored back through
            // setListComment, so the entity holds the new comment either way.
            if (list == null || list.size() <= 0) {

                list = new ArrayList<FriendCircleCommentEntity>();
            }
            // Local copy of the outgoing comment: sendertype 1, type "1", the current account as
            // sender and the post's sender as receiver.
            final FriendCircleCommentEntity friendCircleCommentEntity = new FriendCircleCommentEntity();
            friendCircleCommentEntity.setContext(comment);
            friendCircleCommentEntity.setExchangeid(friendCircleEntity.getExchangeId());
            friendCircleCommentEntity.setSendertype(1);
            friendCircleCommentEntity.setSender(baseApplication.getAccountId());
            friendCircleCommentEntity.setSendername(baseApplication.getUserNickName());
            friendCircleCommentEntity.setReceiver(friendCircleEntity.getSender());
            friendCircleCommentEntity.setType("1");
            String receiver = "";
            // Same receiver-name rule as for a like: empty unless the post carries a child name.
            if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                receiver = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + StringUtils.getText(this, R.string.parents) + ")";
            }
            friendCircleCommentEntity.setReceivername(receiver);
            list.add(friendCircleCommentEntity);
            friendCircleEntity.setListComment(list);
            // setContent builds a fresh comment adapter, so the new comment appears at once
            // without waiting for the server.
            setContent();
            //图片适配器仅在多图时创建
            if (adapter != null) {
                // Refreshes the image grid adapter, which exists only for multi-image posts. The
                // comment list was already redrawn by setContent.
                adapter.notifyDataSetChanged();
            }
            etComment.setText("");
            layInput.setVisibility(View.GONE);
            // The same toggle used to open the input, called here while the keyboard is up so that
            // it closes.
            InputMethodManager systemService = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            systemService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            // The request is posted after the local update. On failure requestComment only shows a
            // toast, and the local comment stays in the list.
            requestComment(comment, friendCircleEntity.getExchangeId(), friendCircleCommentEntity.getReceivername(), friendCircleCommentEntity.getReceiver());


        } else if (v.getId() == R.id.btnCancle) {
            // Cancel discards the draft. Unlike send, it hides the keyboard through the window
            // token instead of toggling it.
            etComment.setText("");
            layInput.setVisibility(View.GONE);
            InputMethodManager systemService = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            systemService.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else if (v.getId() == R.id.imgSingle) {
            // Opens the image viewer at index 0 with the post's full image list and a savetag
            // extra.
            Intent intent = new Intent(this, ShowImageViewOne.class);
            intent.putExtra("index", 0);
            intent.putExtra("savetag", "savetag");
            Bundle bundle1 = new Bundle();
            final ArrayList<String> list1 = new ArrayList<>();

            try {
                // Both branches copy the same list, so isNewInfoAndNotSave does not change what
                // the viewer receives.
                if (friendCircleEntity.isNewInfoAndNotSave()) {
                    for (int s = 0; s < friendCircleEntity.getImageUrls().size(); s++) {
                        list1.add(friendCircleEntity.getImageUrls().get(s));
                    }
                    bundle1.putStringArrayList("lsUrl", list1);


                } else {
                    for (int s = 0; s < friendCircleEntity.getImageUrls().size(); s++) {
                        list1.add(friendCircleEntity.getImageUrls().get(s));
                    }
                    bundle1.putStringArrayList("lsUrl", list1);
                }
                intent.putExtras(bundle1);
                startActivity(intent);
            } catch (IndexOutOfBoundsException ex1) {
                CommonTools.showShortToast(this, R.string.imageloadingerror001pleaserefresh);
            } catch (NullPointerException ex2) {
                CommonTools.showShortToast(this, R.string.imageloadingerror001pleaserefresh);
            }
        } else if (v.getId() == R.id.imgDelete) {
            // Deletion goes ahead only through the dialog's confirm listener. That listener posts
            // the request and then closes MessageDialog's static dialogDel if it is still showing.
            MessageDialog.confirmDialog(
                    this,
                    StringUtils.getText(this, R.string.deleteconfirmation),
                    StringUtils.getText(this, R.string.doyouwanttodeletethis),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDelCircleinfo(friendCircleEntity.getExchangeId());
                            if (MessageDialog.dialogDel.isShowing()) {
                                MessageDialog.dialogDel.dismiss();

                            }
                        }
                    });
        } else if (v.getId() == R.id.layAudio) {
            // audioPlayingLock works as a toggle: idle starts entry 0 of getAudios, playing stops
            // it. Only the first audio entry is ever played.
            if (audioPlayingLock) {
                String audioPath = friendCircleEntity.getAudios().get(0).get("audioPath");
                // isNewInfoAndNotSave picks startAudio's plain-path source over a URI source that
                // needs the network.
                boolean flag = friendCircleEntity.isNewInfoAndNotSave();
                startAudio(audioPath, flag);
            } else {
                stopAudio();
            }

        } else if (v.getId() == R.id.layShare) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                Message message = new Message();
                message.arg1 = 6;
                mHandler.sendMessage(message);
                return;
            }
            // The share SDK is initialized on every share tap, just before the share dialog is
            // built.
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            oks.setNotification(R.drawable.push_24, getString(R.string.app_name));

            // title标题
            oks.setTitle(getResources().getString(R.string.app_name_info));
            // titleUrl是标题的网络链接
            oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity.getExchangeId());
            // The title link and the share link are the same URL: the share_baseurl resource plus
            // a fixed query path plus the post's exchange id.
            oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity.getExchangeId());
            // text是分享文本

            oks.setText(StringUtils.isEmpty(friendCircleEntity.getContent()) ? "www.app.example" : friendCircleEntity.getContent());
            // A post without images shares a default image URL from resources; otherwise it shares
            // its first image.
            if (friendCircleEntity.getImageUrls() == null || friendCircleEntity.getImageUrls().size() == 0) {
                oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
            } else {
                oks.setImageUrl(friendCircleEntity.getImageUrls().get(0));
            }
            // 启动分享GUI
            oks.show(this);
        } else if (v.getId() == R.id.fraVideo) {

            // The video opens in PlayerActivity with its URL as the intent data and an mp4
            // extension hint.
            Intent intent = PlayerActivity.newIntent(this)
                    .setData(Uri.parse(friendCircleEntity.getVideoUrl()))
                    .putExtra("extension", "mp4")
                    .setAction("com.google.android.exoplayer.demo.action.VIEW");
            startActivity(intent);
        }


    }

    /**
     * 点赞
     */
    public void setAgree() {
        // Shows the liker names as one line built from the list's toString. Example: [A, B] loses
        // its brackets and each comma becomes 、, giving "A、 B", because the space after each comma
        // remains.
        if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
            ivAgreeShow.setVisibility(View.VISIBLE);
            tvAgreeShow.setVisibility(View.VISIBLE);
            String a = friendCircleEntity.getAgreeShow().toString().replace("[", "").replace("]", "").replaceAll(",", "、");
            tvAgreeShow.setText(a);
        } else {
            // Hides both the like icon and the names when the list is null or empty. This is the
            // case after a fetch that found no comments.
            ivAgreeShow.setVisibility(View.GONE);
            tvAgreeShow.setVisibility(View.GONE);
        }
    }

    /**
     * 评论内容
     */
    public void setContent() {
        // Rebuilds the comment adapter from the entity's list on every call. The divider layLine
        // is shown only when there are both comments and likes, and is hidden whenever comments
        // are empty.
        if (friendCircleEntity.getListComment() != null && friendCircleEntity.getListComment().size() > 0) {
            lsComments.setVisibility(View.VISIBLE);
            if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
                layLine.setVisibility(View.VISIBLE);
            }
            // The adapter also gets the activity as listener context, the entity, and the user's
            // nickname, session id and account id.
            lsComments.setAdapter(new UnlsFriendCircleCommentAdapter(this, this, friendCircleEntity.getListComment(), friendCircleEntity, baseApplication.getUserNickName(), BaseApplication.getSessionId(), baseApplication.getAccountId()));
        } else {
            layLine.setVisibility(View.GONE);
            lsComments.setVisibility(View.GONE);
        }
    }


    public void onBackBtn(View view) {
        finish();
    }


    /**
     * Posts a comment or like for the given exchange id, with parentId and gc_id sent empty.
     * Success is ignored and failure only shows the server's message, so callers' local updates
     * stay in place.
     */
    public void requestComment(String content, String exchange_id, String receivername, String receiver) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());

        params.add("content", content);
        params.add("exchangeId", exchange_id);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentId", "");
        params.add("gc_id", "");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showLongToast(FriendCircleItemActivity.this, errorMessage);
            }

            @Override
            public void onSuccess(PssGenericResponse pssJsonResponse) {
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, params, responseHandler);
    }

    /**
     * Asks the server to delete the post. Only a reply whose data is an Integer counts as success.
     */
    public void requestDelCircleinfo(String exchage_id) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());

        params.add("exchangeId", exchage_id);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse pssJsonResponse) {
                // num stays -1 when the data is null or not an Integer, because the failed cast or
                // unboxing is caught. For example, a reply holding 1 sets num to 1 and sends arg1
                // 1.
                int num = -1;
                try {
                    num = (Integer) pssJsonResponse.getConcreteDataObject();
                } catch (Exception ex) {

                }
                Message message = new Message();
                if (num == -1) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, R.string.deletefailed);
                } else {
                    message.arg1 = 1;

                }
                // After a failure, arg1 keeps its default 0, which mHandler ignores, so the screen
                // stays open after the toast.
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showShortToast(FriendCircleItemActivity.this, R.string.deletefailed);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO, params, responseHandler);
    }

    /**
     * Fetches one post by id. This request sends the id under exchange_id, while the comment and
     * delete requests use exchangeId.
     */
    public void requestGetFriendCircleinfo(String exchage_id) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("exchange_id", exchage_id);

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse pssJsonResponse) {
                Message message = new Message();
                message.arg1=2;

                // The raw data object goes to mHandler, which treats it as a Map and shows a
                // no-data toast when it is null.
                message.obj = pssJsonResponse.getConcreteDataObject();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showShortToast(FriendCircleItemActivity.this, R.string.pleasetryagain);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDNBYID, params, responseHandler);
    }


    /**
     * Converts the server's post map into a FriendCircleEntity. Each value is cast directly:
     * exchange_sendtime must be a Long and exchange_isMyself a Boolean. circle_exchangecomment and
     * circle_resource must both be present as lists, because size() is called on them without a
     * null check.
     */
    public FriendCircleEntity initFrindcircleInfo(Object obj) {
        FriendCircleEntity friendCircleEntity=new FriendCircleEntity();
        List<String> agreeList = null;
        Map map = (Map) obj;
        //现存的发布信息
        friendCircleEntity.setExchangeId((String) map.get("exchange_id"));
        // The head URL is set only when it is non-empty, so an empty value leaves the entity's
        // default.
        if (!StringUtils.isEmpty(((String) map.get("exchange_imghead")))) {
            friendCircleEntity.setHeadUrl((String) map.get("exchange_imghead"));
        }
        friendCircleEntity.setName((String) map.get("exchange_nickname"));
        //孩子姓名
        friendCircleEntity.setChildname((String) map.get("sender_exp"));
        friendCircleEntity.setSender((String) map.get("exchange_sender"));
        friendCircleEntity.setContent((String) map.get("exchange_content"));
        friendCircleEntity.setDate(new Date((Long) map.get("exchange_sendtime")));
        friendCircleEntity.setExchangeId((String) map.get("exchange_id"));
        friendCircleEntity.setMyself((Boolean) map.get("exchange_isMyself"));
        // Starts unliked. The comment loop below sets the flag when it finds the current user's
        // like.
        friendCircleEntity.setAgree(false);

        //评论信息
        List<Map> list = (List<Map>) map.get("circle_exchangecomment");
        // With no comments, agreeList stays null, so the entity's like list is null and setAgree
        // hides the like row.
        if (list.size() == 0) {
            //请求不到评论信息暂不处理
        } else {
            List<FriendCircleCommentEntity> listComment = new ArrayList<>();
            agreeList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Likes are comments with a fixed content marker and become names in agreeList,
                // not comment entries. A sender nickname of "0" is taken as the current user,
                // whose own nickname is added and whose like flag is set.
                if (list.get(i).get("exchange_comment_content").equals("点赞")) {
                    if (list.get(i).get("exchange_comment_sender_nickname").equals("0")) {
                        agreeList.add(baseApplication.getUserNickName());
                        friendCircleEntity.setAgree(true);
                    } else {
                        agreeList.add((String) list.get(i).get("exchange_comment_sender_nickname"));
                    }
                } else {

                    FriendCircleCommentEntity friendCircleCommentEntity = new FriendCircleCommentEntity();

                    friendCircleCommentEntity.setId((String) list.get(i).get("exchange_comment_id"));
                    // The comment whose id matches the exchange_comment_id intent extra gets index
                    // 1. Other comments keep the entity's default index.
                    if (friendCircleCommentEntity.getId().equals(getIntent().getStringExtra("exchange_comment_id"))) {
                        //标记传入的评论id对应的评论
                        friendCircleCommentEntity.setIndex(1);
                    }

                    friendCircleCommentEntity.setContext((String) list.get(i).get("exchange_comment_content"));
                    friendCircleCommentEntity.setSendername((String) list.get(i).get("exchange_comment_sendername"));

                    friendCircleCommentEntity.setSendtime(new Date((Long) list.get(i).get("exchange_comment_sendtime")));
                    friendCircleCommentEntity.setExchangeid((String) list.get(i).get("exchange_id"));
                    friendCircleCommentEntity.setSender((String) list.get(i).get("exchange_comment_sender"));
                    friendCircleCommentEntity.setReceiver((String) list.get(i).get("exchange_comment_receiver"));
                    friendCircleCommentEntity.setReceivername((String) list.get(i).get("exchange_comment_receivername"));
                    friendCircleCommentEntity.setType((String) list.get(i).get("exchange_comment_type"));
                    listComment.add(friendCircleCommentEntity);
                }
            }
            // If every entry was a like, no comment list is set and the entity's list stays at its
            // default.
            if (listComment.size() > 0) {
                friendCircleEntity.setListComment(listComment);
            }

        }


        //资源：图片、音频、视频
        List<Map> list1 = (List<Map>) map.get("circle_resource");
        if (list1.size()==0){
        }else {
            final List<String> picUrl=new ArrayList<>();
            List<HashMap<String,String>> audios=new ArrayList<>();
            for (int i = 0; i < list1.size(); i++) {
                String url=(String) list1.get(i).get("resouce_url");
                if (!StringUtils.isEmpty(url)){
                    // The type comes from the text after the last dot. Example: a/b.mp3 becomes an
                    // audio entry and x.mp4 the video. Anything else, including a name with no dot
                    // where the whole string is the last piece, becomes an image.
                    String [] extension= url.split("[.]");
                    if (extension[extension.length-1].equals("mp3")){

                        HashMap<String,String> hashMap=new HashMap<>();
                        // Each audio is a one-entry map under audioPath, prefixed with the same
                        // download base as images.
                        hashMap.put("audioPath",PssUrlConstants.DOWNLOAD_IMG+(String) list1.get(i).get("resouce_url"));
                        audios.add(hashMap);
                    }else if(extension[extension.length-1].equals("mp4")){
                        // Only one video is kept: a later mp4 overwrites an earlier one. The video
                        // and its thumbnail both use the video download base.
                        friendCircleEntity.setVideoUrl(Constants.DOWNLOAD_VIDEO +(String) list1.get(i).get("resouce_url"));
                        if (!StringUtils.isEmpty((String) list1.get(i).get("resouce_img"))){
                            friendCircleEntity.setIndexVideo(Constants.DOWNLOAD_VIDEO +(String) list1.get(i).get("resouce_img"));
                        }

                    }else {
                        picUrl.add(PssUrlConstants.DOWNLOAD_IMG+(String) list1.get(i).get("resouce_url"));
                    }
                }
            }
            // An empty picture list is stored as null, which matches the null checks in
            // initChildView and onClick.
            if (picUrl.size()==0){
                friendCircleEntity.setImageUrls(null);
            }else {
                friendCircleEntity.setImageUrls(picUrl);
            }
            if (audios.size()!=0){
                friendCircleEntity.setAudios(audios);
            }
        }






        // agreeList is null when there were no comments and possibly empty when there were
        // comments but no likes; setAgree treats both as no likes.
        friendCircleEntity.setAgreeShow(agreeList);

        return friendCircleEntity;
    }


    /**
     * Resizes the single image to a frame chosen by its orientation, ignoring the size Glide
     * requests. createScaledBitmap stretches the image to that frame without keeping its aspect
     * ratio.
     */
    public class OneBitmapSizeTransform extends BitmapTransformation {

        public OneBitmapSizeTransform(Context context) {
            super(context);
        }

        @Override
        public String getId() {
            // The class name serves as Glide's cache key, so all instances count as the same
            // transformation.
            return getClass().getName();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int w1 = toTransform.getWidth();
            int h1 = toTransform.getHeight();
            // Worked for a 1080-pixel screen: portrait gives 540 by 864 (1080/5 = 216, times 4),
            // landscape gives 1080 by 540, and square gives 540 by 540.
            if (w1 < h1) {
                outWidth = mScreenWidth / 2;
                outHeight = mScreenWidth / 5 * 4;
                return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);
            } else if (w1 > h1) {
                outWidth = mScreenWidth;
                outHeight = outWidth / 2;
                return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);
            } else {
                outWidth = mScreenWidth / 2;
                outHeight = outWidth;
                return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);
            }

        }
    }

    /**
     * Crops the avatar bitmap to a circle through ImageTool.transformCircle. The requested output
     * size is not used.
     */
    public class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageTool.transformCircle(toTransform);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }
/***********语音播放******/
    //播放录音
    public void startAudio(String url, final boolean isLocal) {
        // The player is marked as playing and the icon starts animating before the source is set.
        // Every early exit therefore goes through stopAudio to undo both.
        audioPlayingLock = false;
        animationWidget();
        // A new player is created on each call. onClick calls this only while audioPlayingLock is
        // true, and stopAudio sets it true after releasing the previous player.
        mediaPlayer = new MediaPlayer();
        try {
            if (isLocal) {
                mediaPlayer.setDataSource(url);
                // Preparation is asynchronous and returns at once; start() runs from the
                // OnPreparedListener set below.
                mediaPlayer.prepareAsync();
            } else {
                // A remote source needs the network. Without it, stopAudio resets the icon and the
                // lock before returning.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(FriendCircleItemActivity.this, R.string.networkunavailable);
                    stopAudio();
                    return;
                }
                mediaPlayer.setDataSource(FriendCircleItemActivity.this, Uri.parse(url));
                mediaPlayer.prepareAsync();
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            //音频播放完成
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // At the end of playback the player is released and the icon and lock reset,
                    // so the next tap plays again from the start.
                    stopAudio();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Any playback error releases the player and resets the icon and lock in the
                    // same way as completion.
                    stopAudio();
                    return false;
                }
            });

        } catch (IllegalArgumentException | SecurityException | IllegalStateException
                | IOException e) {
            // A bad path, a refused source or a wrong player state during setup also ends in
            // stopAudio.
            stopAudio();
        }
    }

    //停止播放
    public void stopAudio() {
        // Each step checks for null, so repeated calls from completion, error, a tap or onDestroy
        // do nothing once the player and thread are gone.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationThread != null) {
            // The thread stops after its current sleep, up to 500 ms later.
            animationThread.setRunning(false);
            animationThread = null;
        }
        // Resets the shared lock, so the next tap on layAudio starts playback instead of stopping
        // it.
        audioPlayingLock = true;
        if (imgAudio != null) {
            imgAudio.setImageResource(R.drawable.audio_voice);
        }
    }

    //播放动画
    public void animationWidget() {
        // Starts at frame 1. The thread reads and advances counting every 500 ms, and the handler
        // sets it back to 1 after showing frame 3, giving the cycle 1, 2, 3, 1 and so on.
        counting = 1;

        // The handler belongs to the thread that calls animationWidget, the main thread when
        // reached from onClick, so the icon changes run there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1:
                        imgAudio.setImageResource(R.drawable.audio_voice);
                        break;
                    case 2:
                        imgAudio.setImageResource(R.drawable.audio_voice1);
                        break;
                    case 3:
                        imgAudio.setImageResource(R.drawable.audio_voice2);
                        break;
                }
                //计数归1
                if (msg.arg1 == 3) {
                    // Takes the same lock as the thread's read-and-increment, so the reset cannot
                    // interleave with it.
                    synchronized (FriendCircleItemActivity.this) {
                        counting = 1;
                    }
                }
            }
        };
        animationThread = new AnimationThread(handler);
        animationThread.start();
    }

    //语音播放动画线程
    class AnimationThread extends Thread {
        private Handler handler;
        /**
         * volatile, so a setRunning(false) from the main thread is seen by the loop on its next
         * check.
         */
        private volatile boolean running = true;

        public AnimationThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            while (running) {
                Message message = new Message();
                // Reads and advances the frame under the activity lock, the same lock the handler
                // holds when it resets counting.
                synchronized (FriendCircleItemActivity.this) {
                    message.arg1 = counting;
                    counting++;
                }
                handler.sendMessage(message);
                try {
                    // One frame every 500 ms. An interrupt is only logged and the loop carries on
                    // until running is false.
                    sleep(500);
                } catch (InterruptedException e) {
                    Log.e("MessageDialog", e.getMessage());
                }
            }

        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and the animation thread so that neither keeps running after the screen
        // is destroyed.
        stopAudio();


    }

}
